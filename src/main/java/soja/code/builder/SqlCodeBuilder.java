/*
 * Turns the rows of a SQL query into codes, reading column 1 as value and column 2 as name, both
 * trimmed and with the name HTML-escaped for display. A parameter not starting with select,
 * ignoring case, is treated as a table name.
 */
package soja.code.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.StringUtils;
import soja.code.Code;
import soja.code.CodeBuilder;
import soja.database.DbResultSet;
import soja.database.DbStatement;
import soja.database.Row;
import soja.sysmanager.Authorization;

public class SqlCodeBuilder implements CodeBuilder {

	// SQL语句第一列为代码，第二列为名称；不以select开头时视为表名
	@Override
	public List<Code> getCodes(Authorization authorization, DbStatement dbs, Map properties,
			String strSqlParameter) {
		List<Code> codes = new ArrayList<Code>();
		// A blank parameter yields one ERROR code instead of running a query.
		if (StringUtils.isEmpty(StringUtils.trim(strSqlParameter))) {
			Code code = new Code();
			code.setValue("ERROR");
			code.setName("错误-未设置SQL语句");
			codes.add(code);
		} else {
			try {
				String s = StringUtils.trim(strSqlParameter);
				// Example: "dept" runs "Select * From dept", so that table's first two columns
				// become value and name.
				DbResultSet dbrs = dbs.executeDbQuery((!StringUtils.startsWithIgnoreCase(s, "select") ? "Select * From "
						+ s
						: s));
				while (dbrs.next()) {
					Row row = dbrs.getRow();
					Code code = new Code();

					String ls_Code = StringUtils.trim(row.getString(1));
					String ls_Name = StringUtils.trim(row.getString(2));
					if (StringUtils.isEmpty(ls_Name)) {
						ls_Name = ls_Code; // 确保名称位置不空
					}
					code.setValue(ls_Code);
					code.setName(ls_Name);
					String showName = ls_Name;
					// 转义HTML字符。
					showName = StringUtils.replaceAll(showName, ">", "&gt;");
					showName = StringUtils.replaceAll(showName, "<", "&lt;");
					code.setShowName(showName);
					codes.add(code);
				}
			} catch (Exception e) {
				// A failing query or row read appends one ERROR code after any rows already
				// converted.
				SojaLog.log(SojaLevel.WARNING, e);
				// 错误抛出
				Code code = new Code();
				code.setValue("ERROR");
				code.setName(e.getMessage());
				codes.add(code);
			}
		}
		return codes;
	}

}
