/*
 * Checked exception, carrying a message, for a user that cannot be found.
 */
package soja.sysmanager;

/**
 * 用户不存在
 */
public class UserNotFoundException extends Exception {
	private static final long serialVersionUID = 3723149190595139521L;

	public UserNotFoundException(String message) {
		super(message);
	}
}
