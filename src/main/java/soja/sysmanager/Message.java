/*
 * Read view of one message: its owning user, system, category, sender, receiver, build date,
 * mailbox, read mark and content. set is the only mutator; it replaces category, receiver,
 * subject, action and text together and returns a boolean.
 */
package soja.sysmanager;

import java.io.Serializable;
import java.util.Date;

import soja.base.UnauthorizedException;

/**
 * 用户之间 (或系统发给用户) 的消息
 */
public interface Message extends Serializable {
	String getMessageId();

	/**
	 * 消息所属的用户
	 */
	String getUserId();

	String getSystemId();

	String getSystemName();

	MessageModual getModual();

	String getFromUserId();

	String getFromUserName();

	String getToUserId();

	String getToUserName();

	Date getBuildDate();

	MessageBox getBox();

	MessageRead getRead();

	String getSubject();

	String getAction();

	String getText();

	/**
	 * 修改消息的类别、接收人、主题、动作和正文
	 */
	boolean set(MessageModual modual, User toUser, String subject, String action, String text)
			throws UnauthorizedException;
}
