/*
 * Points the factory class key in the in-memory config at BlankSysManagerFactory, then checks that
 * each manager the test asks for answers with null, an empty list, zero or false. The cached
 * config is cleared after each test, so the changed class name does not reach later tests.
 */
package soja.sysmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import soja.base.SojaProperties;
import soja.sysmanager.blank.BlankSysManagerFactory;

/**
 * The blank back end, chosen by the config key that names the back end.
 */
public class BlankBackEndTest {

	@After
	public void reloadConfig() {
		// Drops the cached properties so the next test reads the config files again without the
		// changed key.
		SojaProperties.clear();
	}

	@Test
	public void everyManagerAnswersEmpty() throws Exception {
		SojaProperties.setProperties("propertiesFromFile=true");
		SojaProperties.getXMLParser(SojaProperties.getSojaConfigFileName("soja"))
				.setProperty("config.className.sysManagerFactory", BlankSysManagerFactory.class.getName());
		// With no authorization, getInstance builds the factory from the changed key; the
		// instanceof check proves the key was read.
		SysManagerFactory factory = SysManagerFactory.getInstance(null);
		assertTrue(factory instanceof BlankSysManagerFactory);

		assertNull(factory.getUserManager().getUser("admin"));
		assertNull(factory.getUserManager().getUsers());
		assertNull(factory.getOfficeManager().getOffice("00"));
		assertTrue(factory.getOfficeManager().getOffices().isEmpty());
		assertNull(factory.getMenuManager().getMainMenu());
		assertTrue(factory.getMenuManager().getSubMenus(null).isEmpty());
		assertNull(factory.getRoleManager().getRole("r1"));
		assertTrue(factory.getRoleManager().getRoles().isEmpty());
		assertNull(factory.getPermissionsManager().getUserMenus(null));
		assertNull(factory.getPropertiesManager().getUserProperty(null, "p"));
		assertNull(factory.getMessageManager().getMessages(null, MessageBox.SEND, MessageModual.USERMSG));
		assertEquals(0, factory.getMessageManager().getMessageCount(null, null, null, null));
		assertTrue(factory.getAlertManager().getAlerts(null).isEmpty());
		assertNull(factory.getBroadcastManager().getBroadcasts());
		assertNull(factory.getLayoutManager().getLayouts());
		// Creating a work record is refused by returning false, not by throwing.
		assertFalse(factory.getWorkRecordManager().createWorkRecord(null, null, WorkRecordFlag.SPECIAL, "t", "i"));
		assertTrue(factory.getWorkRecordManager().getWorkRecords(null, null, null).isEmpty());
	}
}
