/*
 * Runs the SqlCodeBuilder query on a newly created application-wide connection, so the caller's
 * dbs is not used. A failure to create that connection or statement becomes a single ERROR code
 * carrying the exception message.
 */
package soja.code.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.code.Code;
import soja.database.DbResource;
import soja.database.DbStatement;
import soja.sysmanager.Authorization;

public class SqlAppCodeBuilder extends SqlCodeBuilder {

	public SqlAppCodeBuilder() {
	}

	@Override
	public List<Code> getCodes(Authorization authorization, DbStatement dbs, Map properties,
			String strSqlParameter) {
		List<Code> codes = new ArrayList<Code>();
		try {
			// 产生独立的数据库全局（APP） Connection, DbStatement.
			DbStatement dbsApp = DbResource.createDbConnection().createDbStatement();
			codes = super.getCodes(authorization, dbsApp, properties, strSqlParameter);
		} catch (Exception e) {
			SojaLog.log(SojaLevel.WARNING, e);
			// 错误抛出
			Code code = new Code();
			code.setValue("ERROR");
			code.setName(e.getMessage());
			codes.add(code);
		}
		return codes;
	}

}
