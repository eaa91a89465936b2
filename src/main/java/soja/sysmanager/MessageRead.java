/*
 * Wraps the read mark of a message. parse maps null to null and otherwise trims the value, so a
 * database value padded with blanks reads back without them through getValue.
 */
package soja.sysmanager;

import java.io.Serializable;

import soja.base.StringUtils;

/**
 * 消息的阅读标记 (保存在 DfcUserMessage.isRead: 新消息为 'Y', 打开后为 'N')
 */
public final class MessageRead implements Serializable {
	private static final long serialVersionUID = -5968032425366880218L;

	private String value;

	public MessageRead(String value) {
		this.value = value;
	}

	public static MessageRead parse(String value) {
		return value == null ? null : new MessageRead(StringUtils.trim(value));
	}

	public String getValue() {
		return value;
	}
}
