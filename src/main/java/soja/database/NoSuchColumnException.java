package soja.database;

/**
 * Row 中没有所要的字段
 */
public class NoSuchColumnException extends Exception {
	private static final long serialVersionUID = -3181769524871263527L;

	public NoSuchColumnException(String column) {
		super("字段(" + column + ")不存在");
	}
}
