/*
 * Checked exception for parse or evaluation failures; it always carries a cause argument.
 */
package soja.lang.el;

/**
 * 表达式解析或求值出错
 */
public class ELException extends Exception {
	private static final long serialVersionUID = 1L;

	public ELException(String message, Throwable cause) {
		super(message, cause);
	}
}
