/*
 * Checked exception for a missing permission or failed authentication, built with no details, a
 * message or a cause.
 */
package soja.base;

/**
 * 没有权限或认证失败
 */
public class UnauthorizedException extends Exception {

	private static final long serialVersionUID = -1453380813591282245L;

	public UnauthorizedException() {
		super();
	}

	public UnauthorizedException(String message) {
		super(message);
	}

	public UnauthorizedException(Throwable cause) {
		super(cause);
	}
}
