/*
 * Keeps instant messages in one in-memory list and hands them out by receiver and optional type,
 * removing each message as it is read. Both synchronized scans also drop every message whose valid
 * date has passed, so expiry happens only when a read or clear walks the list. The servlet
 * lifecycle callbacks do nothing.
 */
package soja.imessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.ServletContext;

import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.StringUtils;

public class DefaultMessageManagerImpl implements InstantMessageManager {
	private static final long	serialVersionUID	= 6804465042317065318L;

	/**
	 * Messages stay in insertion order, so reads always take the oldest matching messages first.
	 */
	private List				messages			= new LinkedList();

	public void destroyed(ServletContext servletContext) {
	}

	public void initialized(ServletContext servletContext) {
	}

	public synchronized void addInstantMessage(InstantMessage instantMessage) {
		messages.add(instantMessage);
		SojaLog.log(SojaLevel.FINEST, "一个即时消息被添加:" + instantMessage);
	}

	public synchronized void clear(String receiver, String type) {
		InstantMessage ld_Message;
		int li_Messages = 0;
		// The index only advances when nothing was removed, because remove shifts the next message
		// into the same slot.
		while (li_Messages < messages.size()) {
			ld_Message = (InstantMessage) messages.get(li_Messages);
			// Expired messages are dropped whatever their receiver.
			if (ld_Message.getValidDate().before(new Date()))
				messages.remove(li_Messages);
			else if (StringUtils.equals(ld_Message.getReceiver(), receiver)) {
				// A null or empty type matches every type for this receiver.
				if (StringUtils.isEmpty(type) || StringUtils.equals(ld_Message.getType(), type))
					messages.remove(li_Messages);
				else
					li_Messages++;
			} else
				li_Messages++;
		}
	}

	/**
	 * Returns null when nothing matches; a returned message has been removed from the store, like
	 * those from getInstantMessages.
	 */
	public InstantMessage getInstantMessage(String receiver, String type) {
		List result = getInstantMessages(receiver, type, 1);
		return result.isEmpty() ? null : (InstantMessage) result.get(0);
	}

	public synchronized List getInstantMessages(String receiver, String type, int maxNum) {
		List result = new ArrayList();
		int li_Messages = 0;
		InstantMessage ld_Message;
		// A maxNum of zero or less returns an empty list without purging anything. With maxNum 2
		// and three matches, the two oldest are removed and returned and the third stays.
		while (li_Messages < messages.size() && maxNum > 0) {
			ld_Message = (InstantMessage) messages.get(li_Messages);
			if (ld_Message.getValidDate().before(new Date()))
				messages.remove(li_Messages);
			else if (StringUtils.equals(ld_Message.getReceiver(), receiver)) {
				if (StringUtils.isEmpty(type) || StringUtils.equals(ld_Message.getType(), type)) {
					result.add(messages.remove(li_Messages));
					--maxNum;
				} else
					li_Messages++;
			} else
				li_Messages++;
		}
		SojaLog.log(SojaLevel.FINEST, "读取 receiver: " + receiver + " 类别:" + type + " 的消息组, 结果个数为" + result.size());
		return result;
	}
}
