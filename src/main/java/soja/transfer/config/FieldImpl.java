/*
 * Abstract base for fields that adds a database field type, null until setFieldType is called;
 * name and properties are left to subclasses.
 */
package soja.transfer.config;

import soja.database.DbFieldType;
import soja.transfer.Field;

/**
 * 字段的基础实现: 保存字段的数据类型
 */
public abstract class FieldImpl implements Field {

	private DbFieldType fieldType = null;

	public DbFieldType getFieldType() {
		return fieldType;
	}

	public void setFieldType(DbFieldType fieldType) {
		this.fieldType = fieldType;
	}
}
