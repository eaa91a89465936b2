/*
 * Implements MessageManager without any message store: creating returns null, deleting and sending
 * do nothing, counts are zero and listings are null. Because createMessage and createSystemMessage
 * return null, a create-then-send sequence passes null to sendMessage, which ignores it.
 */
package soja.sysmanager.blank;

import java.util.List;

import soja.base.UnauthorizedException;
import soja.sysmanager.Message;
import soja.sysmanager.MessageBox;
import soja.sysmanager.MessageManager;
import soja.sysmanager.MessageModual;
import soja.sysmanager.MessageNotFoundException;
import soja.sysmanager.MessageRead;
import soja.sysmanager.User;

public class BlankMessageManager implements MessageManager {
	
	public Message createMessage(MessageModual modual, User fromUser,
			User toUser, String subject, String action, String text)
			throws UnauthorizedException {
		return null;	
	}
	
	public void deleteMessage(User user, Message message)
			throws UnauthorizedException {
	}
	
	public void deleteRecycledMessages(User user)
			throws UnauthorizedException {
	}
	
	public Message getMessage(User user, String messageId)
			throws MessageNotFoundException, UnauthorizedException {
		return null;
	}
	
	/**
	 * Zero for every combination of box, modual and read filter, which agrees with getMessages
	 * having nothing to list.
	 */
	public int getMessageCount(User user, MessageBox box,
			MessageModual modual, MessageRead read)
			throws UnauthorizedException {
		return 0;
	}
	
	/**
	 * Null rather than an empty list, so callers must check for null before iterating.
	 */
	public List getMessages(User user, MessageBox box, MessageModual modual)
			throws UnauthorizedException {
		return null;
	}
	
	/**
	 * Null, so callers that compare or concatenate the flag must handle a missing value.
	 */
	public String getMessageFlag() {
		return null;
	}
	
	public void sendMessage(User user, Message message)
			throws UnauthorizedException {		
	}
	
	public Message createSystemMessage(User toUser, String subject,
			String action, String text) throws UnauthorizedException {
		return null;
	}
}
