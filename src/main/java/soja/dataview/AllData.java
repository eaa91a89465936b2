package soja.dataview;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import soja.base.StringUtils;
import soja.database.DbParameters;
import soja.database.DbStatement;
import soja.database.Row;

/**
 * 数据字典表 AllData 中的字段定义: 每笔记录定义表 tableName (不分大小写) 的一个字段, 字段 name 为其字段名,
 * 其余各字段为它的属性 (oChnName 中文名, fShow 为 n 时隐藏, fPrimary 为主键, fTotal 如 方式=求和, fDec 小数位数,
 * fSort 排序序号 ...); 键名不分大小写
 */
public class AllData implements TableDefineData {

	private List<Map> columns = new ArrayList<Map>();

	private String primaryKey = null;

	/**
	 * tableName 为 null 时没有字段定义
	 */
	public AllData(DbStatement dbs, String tableName) throws SQLException {
		if (tableName == null) {
			return;
		}
		DbParameters dbParameters = new DbParameters();
		dbParameters.setString(1, tableName.toUpperCase());
		List<Row> rows = dbs.executeDbQuery("Select * From AllData Where Upper(tableName) = ?", dbParameters).getRows();
		for (Row row : rows) {
			columns.add(row);
			if (StringUtils.toBoolean(StringUtils.getStringFromMap(row, "fPrimary"))) {
				String name = StringUtils.getStringFromMap(row, "name");
				primaryKey = primaryKey == null ? name : primaryKey + "," + name;
			}
		}
	}

	public String getPrimaryKey() {
		return primaryKey;
	}

	public String getPrimaryKeyList() {
		return primaryKey;
	}

	public List<Map> getColumns() {
		return columns;
	}
}
