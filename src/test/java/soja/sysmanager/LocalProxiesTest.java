package soja.sysmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

import soja.base.Permission;
import soja.base.SojaProperties;
import soja.base.UnauthorizedException;
import soja.sysmanager.blank.BlankUserManager;
import soja.sysmanager.impl.UserImpl;
import soja.sysmanager.proxy.local.LocalOfficeManagerProxy;
import soja.sysmanager.proxy.local.LocalUserManagerProxy;

/**
 * Job 3: the local proxies around the configured (XML) back end check the rights of the authorized user
 * and write a work-record line for each change they let through.
 */
public class LocalProxiesTest {

	@Test
	public void proxiesRefuseAReaderAndRecordTheAdministratorsChanges() throws Exception {
		SojaProperties.setProperties("propertiesFromFile=true");
		SystemInfo system = SysManagerConfig.getSystemInfoFactory().getSystemInfo();
		Authorization admin = Authorizations.of(PassportFactory.getPassport((HttpServletRequest) null, system, "admin", "manager", null, "s1"), system);
		Authorization reader = Authorizations.of(new UserImpl("reader", "Reader", Permission.READ_RIGHTS, null), system, null);
		SysManagerFactory factory = SysManagerFactory.getInstance(admin);
		Office branch = factory.getOfficeManager().getOffice("0001");
		List<String> lines = new ArrayList<String>();
		WorkRecordManager records = (WorkRecordManager) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { WorkRecordManager.class }, (proxy, method, args) -> {
					lines.add(((User) args[1]).getUserId() + " " + ((WorkRecordFlag) args[2]).getValue() + " " + args[3] + " " + args[4]);
					return true;
				});

		User u1 = new UserImpl("u1", "User One", Permission.READ_RIGHTS, null);
		OfficeManager offices = new LocalOfficeManagerProxy(factory.getOfficeManager(), reader, records);
		UserManager users = new LocalUserManagerProxy(new BlankUserManager(), reader, records);
		for (Callable<?> call : Arrays.<Callable<?>>asList(() -> users.createUser("u1", "User One", "pw", branch),
				() -> { users.deleteUser(u1); return null; }, () -> { offices.deleteOffice(branch); return null; })) {
			try {
				call.call();
				fail("a reader may not change offices or users");
			} catch (UnauthorizedException expected) {
			}
		}
		assertTrue(lines.isEmpty());

		new LocalOfficeManagerProxy(factory.getOfficeManager(), admin, records).deleteOffice(branch);
		new LocalUserManagerProxy(new BlankUserManager(), admin, records).createUser("u1", "User One", "pw", branch);
		new LocalUserManagerProxy(new BlankUserManager(), admin, records).deleteUser(u1);
		assertEquals(Arrays.asList("admin S 系统管理 删除单位 01/一分部", "admin S 系统管理 建立用户 u1/User One",
				"admin S 系统管理 删除用户 U1/User One"), lines);
	}
}
