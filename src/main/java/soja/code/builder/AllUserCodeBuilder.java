/*
 * Lists every user from the user manager as codes, using the user id as value and the user name as
 * name, and ignores the parameter. With no authorization or a null user list it returns an empty
 * list; on an exception it logs the failure and returns the codes built so far.
 */
package soja.code.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.code.Code;
import soja.code.CodeBuilder;
import soja.database.DbStatement;
import soja.sysmanager.Authorization;
import soja.sysmanager.SysManagerFactory;
import soja.sysmanager.User;

public class AllUserCodeBuilder implements CodeBuilder {

	@Override
	public List<Code> getCodes(Authorization authorization, DbStatement dbs, Map properties,
			String strParameter) {
		List<Code> codes = new ArrayList<Code>();
		try {
			if (authorization != null) {
				SysManagerFactory smf = SysManagerFactory.getInstance(authorization);
				List<User> users = smf.getUserManager().getUsers();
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
		} catch (Exception e) {
			SojaLog.log(SojaLevel.WARNING, e);
		}
		return codes;
	}
}
