/*
 * Wraps the database user and office managers in local proxies, once for a reader and once for a
 * system administrator, with one work-record manager obtained for the administrator. Each create
 * or delete the reader tries must throw UnauthorizedException and leave no record. Each of the
 * administrator's three changes must leave one record.
 */
package soja.sysmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static soja.sysmanager.DbBackEnd.factory;
import static soja.sysmanager.DbBackEnd.user;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;

import soja.base.Permission;
import soja.base.UnauthorizedException;
import soja.sysmanager.proxy.local.LocalOfficeManagerProxy;
import soja.sysmanager.proxy.local.LocalUserManagerProxy;

/**
 * The local proxies around the database back end check the rights of the authorized user and write a work-record
 * line (DfcWorkRecord) for each change they let through.
 */
public class LocalProxiesTest {

	@Rule
	public DbBackEnd db = new DbBackEnd();

	@Test
	public void proxiesRefuseAReaderAndRecordTheAdministratorsChanges() throws Exception {
		Office top = factory().getOfficeManager().getOffice("00");
		Office branch = factory().getOfficeManager().createOffice("00", "01", "一分部");
		User admin = user("admin", top, Permission.SYSTEM_RIGHTS);
		Authorization reader = DbBackEnd.authorize(user("reader", top, Permission.READ_RIGHTS));
		Authorization administrator = DbBackEnd.authorize(admin);
		// The same record manager is given to every proxy, so its list shows what all of them
		// wrote.
		WorkRecordManager records = SysManagerFactory.getInstance(administrator).getWorkRecordManager();

		OfficeManager offices = new LocalOfficeManagerProxy(factory().getOfficeManager(), reader, records);
		UserManager users = new LocalUserManagerProxy(factory().getUserManager(), reader, records);
		// Each lambda is one change the reader tries; the loop fails the test if any of them
		// returns normally.
		for (Callable<?> call : Arrays.<Callable<?>>asList(() -> users.createUser("u1", "User One", "pw", branch),
				() -> { users.deleteUser(admin); return null; }, () -> { offices.deleteOffice(branch); return null; })) {
			try {
				call.call();
				fail("a reader may not change offices or users");
			} catch (UnauthorizedException expected) {
			}
		}
		assertEquals(0, records.getWorkRecords(null, null, null).size());

		UserManager adminUsers = new LocalUserManagerProxy(factory().getUserManager(), administrator, records);
		adminUsers.createUser("u1", "User One", "pw", top);
		adminUsers.deleteUser(factory().getUserManager().getUser("u1"));
		new LocalOfficeManagerProxy(factory().getOfficeManager(), administrator, records).deleteOffice(branch);
		List<String> lines = new ArrayList<String>();
		for (WorkRecord record : records.getWorkRecords(admin, "系统管理", null))
			lines.add(record.getUserId() + " " + record.getWorkRecordFlag().getValue() + " " + record.getInfo());
		// Sorted because the order in which records come back is not asserted; the create line
		// keeps the id as typed, the delete lines show it upper case.
		Collections.sort(lines);
		assertEquals(List.of("ADMIN S 删除单位 01/一分部", "ADMIN S 删除用户 U1/User One", "ADMIN S 建立用户 u1/User One"), lines);
	}
}
