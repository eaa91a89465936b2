/*
 * Checked exception signalling a missing menu; it carries only a message.
 */
package soja.sysmanager;

/**
 * 菜单不存在
 */
public class MenuNotFoundException extends Exception {
	private static final long serialVersionUID = 2696175628477073204L;

	public MenuNotFoundException(String message) {
		super(message);
	}
}
