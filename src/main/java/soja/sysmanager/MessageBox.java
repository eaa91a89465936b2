/*
 * Wraps the mailbox code of a message. parse returns null for null input and otherwise a new
 * instance holding the trimmed code, so compare boxes by getValue rather than by identity with
 * SEND.
 */
package soja.sysmanager;

import java.io.Serializable;

import soja.base.StringUtils;

/**
 * 消息所在的信箱 (保存在 DfcUserMessage.box)
 */
public final class MessageBox implements Serializable {
	private static final long serialVersionUID = 2290166318604718343L;

	/**
	 * 已发送
	 */
	public static final MessageBox SEND = new MessageBox("S");

	private String value;

	public MessageBox(String value) {
		this.value = value;
	}

	public static MessageBox parse(String value) {
		return value == null ? null : new MessageBox(StringUtils.trim(value));
	}

	public String getValue() {
		return value;
	}
}
