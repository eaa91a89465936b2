/*
 * Returns the list stored in properties under the key given by the parameter, as the same
 * reference, or an empty list when that entry is not a List. Its elements are not checked to be
 * Code objects.
 */
package soja.code.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import soja.code.Code;
import soja.code.CodeBuilder;
import soja.database.DbStatement;
import soja.sysmanager.Authorization;

public class ObjectCodeBuilder implements CodeBuilder {

	@Override
	public List<Code> getCodes(Authorization authorization, DbStatement dbs, Map properties,
			String strParameter) {
		List<Code> codes = new ArrayList<Code>();
		// 从ColumnProperties上按照参数名，取值后赋予列表值.
		Object objCodes = properties.get(strParameter);
		if (objCodes instanceof List) {
			codes = (List) objCodes;
		}
		return codes;
	}
}
