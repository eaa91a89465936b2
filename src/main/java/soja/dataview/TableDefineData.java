package soja.dataview;

import java.util.List;
import java.util.Map;

/**
 * 表的字段定义: DataView 按字段名把每个定义的各键 (oTrueName 或 name, oChnName, fShow, fPrimary, fTotal, fDec, fSort ...)
 * 设为结果字段的属性
 */
public interface TableDefineData {

	/**
	 * 主键字段, 多个时以逗号分隔; 没有时为 null
	 */
	public String getPrimaryKey();

	/**
	 * 主键字段列表 (SQL Server 分页用), 以逗号分隔
	 */
	public String getPrimaryKeyList();

	/**
	 * 各字段的定义, 每个为 键 - 值 的 Map
	 */
	public List<Map> getColumns();
}
