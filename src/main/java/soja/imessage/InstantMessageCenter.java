/*
 * Static entry point that forwards every call to one shared manager, fetched from
 * SojaManagerFactory by the DefaultMessageManagerImpl class when this class is first initialized.
 */
package soja.imessage;

import java.util.List;

import soja.base.SojaManagerFactory;

public abstract class InstantMessageCenter {
	private static InstantMessageManager messageManager = (InstantMessageManager) SojaManagerFactory.getInstance().getSojaManager(DefaultMessageManagerImpl.class);

	public static void addInstantMessage(InstantMessage instantMessage) {
		messageManager.addInstantMessage(instantMessage);
	}

	public static List getInstantMessages(String receiver, String type, int maxNum) {
		return messageManager.getInstantMessages(receiver, type, maxNum);
	}

	public static void clear(String receiver, String type) {
		messageManager.clear(receiver, type);
	}

	/**
	 * A null type makes clear remove all of this receiver's messages.
	 */
	public static void clearAll(String receiver) {
		messageManager.clear(receiver, null);
	}
}
