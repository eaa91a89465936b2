/*
 * Checked exception, carrying no message, for a unit that already exists when one is created.
 */
package soja.sysmanager;

/**
 * 单位已经存在
 */
public class OfficeAlreadyExistsException extends Exception {
	private static final long serialVersionUID = -1177387675028518829L;

	public OfficeAlreadyExistsException() {
		super();
	}
}
