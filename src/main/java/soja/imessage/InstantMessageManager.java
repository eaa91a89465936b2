/*
 * Declares how instant messages are added, and how they are fetched or cleared by receiver and
 * type, either one at a time or up to maxNum.
 */
package soja.imessage;

import java.io.Serializable;
import java.util.List;

import soja.base.SojaManager;

/**
 * 即时消息管理: 读取即取走
 */
public interface InstantMessageManager extends SojaManager, Serializable {
	public void addInstantMessage(InstantMessage instantMessage);

	public InstantMessage getInstantMessage(String receiver, String type);

	public List getInstantMessages(String receiver, String type, int maxNum);

	public void clear(String receiver, String type);
}
