/*
 * Checked exception, carrying no message, for a role that cannot be found.
 */
package soja.sysmanager;

/**
 * 角色不存在
 */
public class RoleNotFoundException extends Exception {
	private static final long serialVersionUID = 3626503560026945939L;

	public RoleNotFoundException() {
		super();
	}
}
