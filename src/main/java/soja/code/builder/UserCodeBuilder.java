/*
 * Lists the users of one office as codes, using the user id as value and the user name as name.
 * The office defaults to the current user's own office, may be replaced via officeId=, and is then
 * replaced again via officeCode=, so officeCode wins when both appear. Without authorization, with
 * a null office or with a null user list it returns an empty list, and any exception is logged.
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
import soja.database.DbStatement;
import soja.sysmanager.Authorization;
import soja.sysmanager.Office;
import soja.sysmanager.SysManagerFactory;
import soja.sysmanager.User;

public class UserCodeBuilder implements CodeBuilder {

	@Override
	public List<Code> getCodes(Authorization authorization, DbStatement dbs, Map properties,
			String strParameter) {
		List<Code> codes = new ArrayList<Code>();
		try {
			if (authorization != null) {
				SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
				// 缺省为当前用户所在的单位, parameter 如：officeId=10000001 或 officeCode=00001
				Office office = authorization.getUser().getOffice();

				// officeId
				if (StringUtils.contains(strParameter, "officeId=")) {
					// The id is all text after officeId=, so it must be the last term; for
					// example, "officeId=10000001" gives 10000001.
					String officeId = StringUtils.after(strParameter, "officeId=");
					if (!StringUtils.isEmpty(officeId)) {
						office = smf.getOfficeManager().getOffice(officeId);
					}
				}

				// officeCode
				if (StringUtils.contains(strParameter, "officeCode=")) {
					// As with officeId, the code is everything after officeCode=; for example,
					// "officeCode=00001" looks up office code 00001.
					String officeCode = StringUtils.after(strParameter, "officeCode=");
					if (!StringUtils.isEmpty(officeCode)) {
						office = smf.getOfficeManager().getOfficeByCode(officeCode);
					}
				}

				if (office != null) {
					List<User> users = smf.getUserManager().getUsers(office);
					if (users != null) {
						for (User user : users) {
							Code code = new Code();
							code.setName(user.getUserName());
							code.setValue(user.getUserId());
							codes.add(code);
						}
						return codes;
					}
				}
			}
		} catch (Exception e) {
			SojaLog.log(SojaLevel.WARNING, e);
		}
		return codes;
	}
}
