/*
 * Checked exception, carrying no message, for a role that already exists.
 */
package soja.sysmanager;

/**
 * 角色已经存在
 */
public class RoleAlreadyExistsException extends Exception {
	private static final long serialVersionUID = -1996027448979114879L;

	public RoleAlreadyExistsException() {
		super();
	}
}
