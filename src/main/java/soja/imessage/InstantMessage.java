/*
 * Serializable message with receiver, type, content and valid date, all set only in the
 * constructor.
 */
package soja.imessage;

import java.io.Serializable;
import java.util.Date;

/**
 * 即时消息: 接收者, 类别, 内容, 有效期
 */
public class InstantMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	private String receiver;
	private String type;
	/**
	 * Serializing the message also serializes this object, so the content must itself be
	 * serializable for that to succeed.
	 */
	private Object content;
	/**
	 * May be null; toString then prints "null".
	 */
	private Date validDate;

	public InstantMessage(String receiver, String type, Object content, Date validDate) {
		this.receiver = receiver;
		this.type = type;
		this.content = content;
		this.validDate = validDate;
	}

	public String getReceiver() {
		return receiver;
	}

	public String getType() {
		return type;
	}

	public Object getContent() {
		return content;
	}

	/**
	 * 过了这个时间消息即失效
	 */
	public Date getValidDate() {
		return validDate;
	}

	public String toString() {
		// Example output: "[notice] alice: hi (有效期至 " followed by the date and ")".
		return "[" + type + "] " + receiver + ": " + content + " (有效期至 " + validDate + ")";
	}
}
