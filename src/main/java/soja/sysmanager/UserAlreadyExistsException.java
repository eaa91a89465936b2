/*
 * Checked exception, carrying no message, for creating a user whose id already exists.
 */
package soja.sysmanager;

/**
 * 用户已经存在
 */
public class UserAlreadyExistsException extends Exception {
	private static final long serialVersionUID = -1108611763305260494L;

	public UserAlreadyExistsException() {
		super();
	}
}
