/*
 * Implements MessageManager with no storage: creating or fetching a message returns null, deleting
 * and sending do nothing, and counts are zero.
 */
package soja.sysmanager.xmlsupport;

import java.util.List;

import soja.base.UnauthorizedException;
import soja.sysmanager.Message;
import soja.sysmanager.MessageBox;
import soja.sysmanager.MessageManager;
import soja.sysmanager.MessageModual;
import soja.sysmanager.MessageNotFoundException;
import soja.sysmanager.MessageRead;
import soja.sysmanager.User;

public class XmlMessageManager implements MessageManager
{
	public Message createMessage(MessageModual modual, User fromUser, User toUser,
			String subject, String action, String text)
			throws UnauthorizedException 
	{
		return null;
	}

	public Message createSystemMessage(User toUser, String subject, String action,
			String text) throws UnauthorizedException 
	{
		return null;
	}

	public void deleteMessage(User user, Message message) throws UnauthorizedException 
	{
	}

	public void deleteRecycledMessages(User user) throws UnauthorizedException 
	{
	}

	/**
	 * Returns null for any id instead of throwing MessageNotFoundException.
	 */
	public Message getMessage(User user, String messageId)
			throws MessageNotFoundException, UnauthorizedException 
	{
		return null;
	}

	/**
	 * Always zero, whatever box, modual or read filter is given.
	 */
	public int getMessageCount(User user, MessageBox box, MessageModual modual,
			MessageRead read) throws UnauthorizedException 
	{
		return 0;
	}

	public String getMessageFlag()
	{
		return null;
	}

	/**
	 * Returns null rather than an empty list.
	 */
	public List getMessages(User user, MessageBox box, MessageModual modual)
			throws UnauthorizedException
	{
		return null;
	}

	/**
	 * sendMessage and both delete methods accept their arguments and change nothing.
	 */
	public void sendMessage(User user, Message message) throws UnauthorizedException 
	{
	}
}
