/*
 * Checked exception for a bad schedule parameter; it carries either a message or an underlying
 * cause.
 */
package soja.timer;

/**
 * 运行计划的参数错误
 */
public class ScheduleErrorException extends Exception {
	private static final long serialVersionUID = 1L;

	public ScheduleErrorException(String message) {
		super(message);
	}

	public ScheduleErrorException(Throwable cause) {
		super(cause);
	}
}
