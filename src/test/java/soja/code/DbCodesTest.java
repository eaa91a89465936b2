/*
 * Builds a parent office with one sub-team, puts a user in each, and authorizes zhao in the
 * parent. It then runs five builder strings and writes a "|" before each resulting list of
 * value:showName pairs, so one assertion checks them all in order.
 */
package soja.code;

import static org.junit.Assert.assertEquals;
import static soja.sysmanager.DbBackEnd.factory;
import static soja.sysmanager.DbBackEnd.user;

import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;

import soja.base.Permission;
import soja.sysmanager.Authorization;
import soja.sysmanager.DbBackEnd;
import soja.sysmanager.Office;

/**
 * The parameters of the office and user code lists, on the database back end (its offices have levels, its users
 * come from DbUserExtractor).
 */
public class DbCodesTest {
	@Rule
	public DbBackEnd dbBackEnd = new DbBackEnd();

	@Test
	public void officeLevelsAndUsersByOffice() throws Exception {
		Office east = factory().getOfficeManager().createOffice("00", "E", "东区");
		Office team = factory().getOfficeManager().createOffice(east.getOfficeId(), "E1", "东一队");
		user("li", team, Permission.DATA_RIGHTS);
		Authorization authorization = DbBackEnd.authorize(user("zhao", east, Permission.DATA_RIGHTS));
		String s = "";
		for (String builder : new String[] { "OfficeCodeBuilder:level3", "UserCodeBuilder", "UserCodeBuilder:officeCode=E1",
				"UserCodeBuilder:officeId=" + east.getOfficeId(), "AllUserCodeBuilder" }) {
			s += "|";
			for (Code code : CodeUtils.getCodes(authorization, null, new HashMap(), builder))
				s += code.getValue() + ":" + code.getShowName() + " ";
		}
		// level3 lists only E1, indented by four &nbsp;. Plain UserCodeBuilder lists only ZHAO,
		// the one user in the authorized user's office. The officeCode and officeId forms select
		// their office's users, and AllUserCodeBuilder lists both users with upper-cased ids.
		assertEquals("|E1:&nbsp;&nbsp;&nbsp;&nbsp;东一队 |ZHAO:zhao 名 |LI:li 名 |ZHAO:zhao 名 |LI:li 名 ZHAO:zhao 名 ", s);
	}
}
