/*
 * Turns a comma-separated parameter into codes in the given order. Each trimmed item is either
 * VALUE:NAME or a single token used as both value and name.
 */
package soja.code.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import soja.base.StringUtils;
import soja.code.Code;
import soja.code.CodeBuilder;
import soja.database.DbStatement;
import soja.sysmanager.Authorization;

public class LineCodeBuilder implements CodeBuilder {

	@Override
	public List<Code> getCodes(Authorization authorization, DbStatement dbs, Map properties,
			String strParameter) {
		List<Code> codes = new ArrayList<Code>();
		// 语句：a,b,c,d
		String[] ls_Codes = StringUtils.split(strParameter, ",");
		for (int j = 0; j < ls_Codes.length; j++) {
			Code code = new Code();
			String ls_Code = StringUtils.trim(ls_Codes[j]);
			// Example: "1:Yes, 0:No" gives value 1 with name Yes and value 0 with name No; "a"
			// gives value a and name a.
			if (StringUtils.contains(ls_Code, ":")) { // 如果包含分隔符，则VALUE:NAME
				code.setValue(StringUtils.trim(StringUtils.before(ls_Code, ":")));
				code.setName(StringUtils.trim(StringUtils.after(ls_Code, ":")));
			} else {
				code.setValue(ls_Code);
				code.setName(ls_Code);
			}
			// 转义HTML字符。
			String showName = StringUtils.replaceAll(code.getName(), ">", "&gt;");
			showName = StringUtils.replaceAll(showName, "<", "&lt;");
			code.setShowName(showName);
			codes.add(code);
		}
		return codes;
	}
}
