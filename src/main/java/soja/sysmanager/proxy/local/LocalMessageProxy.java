/*
 * Wraps a Message together with the caller's Authorization so that reading passes straight through
 * while changing is restricted to the message's owner. Every getter and toString delegate to the
 * wrapped message. set first requires an authenticated user, then compares that user's id with the
 * message's user id, and forwards only when they match.
 */
package soja.sysmanager.proxy.local;

import java.util.Date;

import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.sysmanager.Authorization;
import soja.sysmanager.Message;
import soja.sysmanager.MessageBox;
import soja.sysmanager.MessageModual;
import soja.sysmanager.MessageRead;
import soja.sysmanager.User;
import soja.sysmanager.util.AuthCheck;

/**
 * 消息的本地代理: 只能修改本人的消息
 */
public class LocalMessageProxy implements Message {

	private static final long serialVersionUID = 5154496300977312958L;

	/**
	 * The underlying message that receives every delegated call; the proxy adds no message state
	 * of its own.
	 */
	private Message message;
	private Authorization authorization;

	public LocalMessageProxy(Message message, Authorization authorization) {
		this.message = message;
		this.authorization = authorization;
	}

	public String getMessageId() {
		return message.getMessageId();
	}

	public String getUserId() {
		return message.getUserId();
	}

	public String getSystemId() {
		return message.getSystemId();
	}

	public String getSystemName() {
		return message.getSystemName();
	}

	public MessageModual getModual() {
		return message.getModual();
	}

	public String getFromUserId() {
		return message.getFromUserId();
	}

	public String getFromUserName() {
		return message.getFromUserName();
	}

	public String getToUserId() {
		return message.getToUserId();
	}

	public String getToUserName() {
		return message.getToUserName();
	}

	public Date getBuildDate() {
		return message.getBuildDate();
	}

	public MessageBox getBox() {
		return message.getBox();
	}

	public MessageRead getRead() {
		return message.getRead();
	}

	public String getSubject() {
		return message.getSubject();
	}

	public String getAction() {
		return message.getAction();
	}

	public String getText() {
		return message.getText();
	}

	public boolean set(MessageModual modual, User toUser, String subject, String action, String text)
			throws UnauthorizedException {
		// Runs before the user id is read on the next line, so a missing authorization or user is
		// reported as unauthenticated instead of failing on null.
		AuthCheck.checkNotNull(authorization);
		// Ids are compared through StringUtils.equalsIgnoreCase. A mismatch throws before anything
		// is forwarded, so the wrapped message stays unchanged.
		if (!StringUtils.equalsIgnoreCase(authorization.getUser().getUserId(), message.getUserId())) {
			throw new UnauthorizedException("只能访问本人的消息");
		}
		return message.set(modual, toUser, subject, action, text);
	}

	public String toString() {
		return message.toString();
	}
}
