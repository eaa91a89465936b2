/*
 * Named field whose setProperty returns a Field rather than void.
 */
package soja.transfer;

/**
 * 数据字段: 名称和以名称保存的属性
 */
public interface Field {
	public String getName();

	public String getProperty(String keyName);

	public Field setProperty(String keyName, String keyValue);
}
