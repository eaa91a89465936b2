/*
 * Checks the static InstantMessageCenter against the manager it uses, which is taken from
 * SojaManagerFactory. Messages are added per receiver and type with an expiry date; fetching
 * removes them, and expired ones never come back.
 */
package soja.imessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import soja.base.SojaManagerFactory;
import soja.base.SojaProperties;

/**
 * InstantMessageCenter over the DefaultMessageManagerImpl it takes from SojaManagerFactory.
 */
public class InstantMessageCenterTest {

	@BeforeClass
	public static void readFiles() {
		SojaProperties.setProperties("propertiesFromFile=true");
	}

	/**
	 * A negative validMillis makes a message expired when added.
	 */
	static InstantMessage message(String receiver, String type, String content, long validMillis) {
		return new InstantMessage(receiver, type, content, new Date(System.currentTimeMillis() + validMillis));
	}

	@Test
	public void messagesAreTakenOnceClearedAndDropWhenExpired() {
		InstantMessage first = message("u1", "alert", "路面破损待审核", 60000);
		InstantMessageCenter.addInstantMessage(message("u1", "alert", "已过期", -1000));
		InstantMessageCenter.addInstantMessage(first);
		InstantMessageCenter.addInstantMessage(message("u2", "alert", "给别人", 60000));
		InstantMessageCenter.addInstantMessage(message("u1", "mail", "信件1", 60000));
		InstantMessageCenter.addInstantMessage(message("u1", "mail", "信件2", 60000));
		InstantMessageCenter.addInstantMessage(message("u1", "mail", "信件3", 60000));

		List alerts = InstantMessageCenter.getInstantMessages("u1", "alert", 5);
		// Only the unexpired alert for u1 is returned; the expired one and u2's alert are skipped.
		assertEquals(1, alerts.size());
		assertSame(first, alerts.get(0));
		// Fetched messages are removed, so a second fetch finds none.
		assertEquals(0, InstantMessageCenter.getInstantMessages("u1", "alert", 5).size());
		// A null type matches any type. The limit of 2 returns the first two of the three mails in
		// the order added.
		List mails = InstantMessageCenter.getInstantMessages("u1", null, 2);
		assertEquals("信件1", ((InstantMessage) mails.get(0)).getContent());
		assertEquals(2, mails.size());

		// Looked up by class to check that clear and clearAll empty the store.
		InstantMessageManager manager = (InstantMessageManager) SojaManagerFactory.getInstance().getSojaManager(DefaultMessageManagerImpl.class);
		InstantMessageCenter.clear("u1", "mail");
		assertNull(manager.getInstantMessage("u1", "mail"));
		InstantMessageCenter.clearAll("u2");
		assertNull(manager.getInstantMessage("u2", "alert"));
	}
}
