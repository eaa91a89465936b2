/*
 * Checked exception that carries only a message and no cause.
 */
package soja.database;

/**
 * 字段的值不能转换为所要的类型
 */
public class UnsupportedConversionException extends Exception {
	private static final long serialVersionUID = 6390281713346203515L;

	public UnsupportedConversionException(String message) {
		super(message);
	}
}
