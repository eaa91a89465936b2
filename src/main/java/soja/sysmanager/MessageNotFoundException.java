/*
 * Checked exception for a message that cannot be found, built with or without a message.
 */
package soja.sysmanager;

/**
 * 消息不存在
 */
public class MessageNotFoundException extends Exception {
	private static final long serialVersionUID = 3744594290865233336L;

	public MessageNotFoundException() {
		super();
	}

	public MessageNotFoundException(String message) {
		super(message);
	}
}
