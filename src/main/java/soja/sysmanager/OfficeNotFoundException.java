/*
 * Checked exception for a missing unit. The three constructors give no detail, a message, or a
 * message together with the underlying cause, which is kept for the stack trace.
 */
package soja.sysmanager;

/**
 * 单位不存在
 */
public class OfficeNotFoundException extends Exception {
	private static final long serialVersionUID = 4164596580995592642L;

	public OfficeNotFoundException() {
		super();
	}

	public OfficeNotFoundException(String message) {
		super(message);
	}

	public OfficeNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
}
