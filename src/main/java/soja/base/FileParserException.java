/*
 * Checked exception for a configuration file that cannot be read or parsed, with an optional
 * underlying cause.
 */
package soja.base;

/**
 * 配置文件无法读取或分析
 */
public class FileParserException extends Exception {

	private static final long serialVersionUID = 3409921938563318236L;

	public FileParserException(String message) {
		super(message);
	}

	public FileParserException(String message, Throwable cause) {
		super(message, cause);
	}
}
