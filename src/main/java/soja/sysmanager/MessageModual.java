/*
 * Pairs a message category id with its display name. parse returns null when the id is null and
 * trims the id but keeps the name as given. The class defines no equals of its own, so compare
 * categories by getId.
 */
package soja.sysmanager;

import java.io.Serializable;

import soja.base.StringUtils;

/**
 * 消息的类别 (模块), 保存在 DfcUserMessage.modual 和 modualName
 */
public final class MessageModual implements Serializable {
	private static final long serialVersionUID = -1297353627851337213L;

	/**
	 * 用户之间的消息
	 */
	public static final MessageModual USERMSG = new MessageModual("USERMSG", "用户消息");

	private String id;
	private String name;

	public MessageModual(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public static MessageModual parse(String id, String name) {
		return id == null ? null : new MessageModual(StringUtils.trim(id), name);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
