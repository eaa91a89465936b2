/*
 * Restricts a MessageManager so one authorized user can act only on their own messages. Each
 * per-user call compares the bound authorization's user with the user argument through equals. On
 * a mismatch it throws UnauthorizedException before the delegate is reached, and createMessage
 * applies the same test to the sender. createSystemMessage and getMessageFlag skip the test. A
 * single fetched message is wrapped in a LocalMessageProxy sharing this authorization, whereas
 * getMessages returns the delegate's list as is.
 */
package soja.sysmanager.proxy.local;

import java.util.List;

import soja.base.UnauthorizedException;
import soja.sysmanager.Authorization;
import soja.sysmanager.Message;
import soja.sysmanager.MessageBox;
import soja.sysmanager.MessageManager;
import soja.sysmanager.MessageModual;
import soja.sysmanager.MessageNotFoundException;
import soja.sysmanager.MessageRead;
import soja.sysmanager.User;
import soja.sysmanager.util.AuthCheck;

public class LocalMessageManagerProxy implements MessageManager {

    private MessageManager messageManager;
    private Authorization authorization;

    public LocalMessageManagerProxy(MessageManager messageManager, Authorization authorization) {
        this.messageManager = messageManager;
        this.authorization = authorization;
    }

    public Message createMessage(MessageModual modual, User fromUser, User toUser, String subject, String action, String text)
            throws UnauthorizedException {
        AuthCheck.checkNotNull(authorization);
        // Only the sender is checked, so an authorized user may address a message to any recipient
        // but cannot send as someone else.
        if (!authorization.getUser().equals(fromUser)) {
            throw new UnauthorizedException("只能访问本人的消息");
        }
        return messageManager.createMessage(modual, fromUser, toUser, subject, action, text);
    }

    public Message createSystemMessage(User toUser, String subject, String action, String text)
            throws UnauthorizedException {
        // No ownership test here: the signature carries no sender to compare, and the call goes
        // straight through.
        return messageManager.createSystemMessage(toUser, subject, action, text);
    }

    public Message getMessage(User user, String messageId) throws MessageNotFoundException, UnauthorizedException {
        AuthCheck.checkNotNull(authorization);
        if (!authorization.getUser().equals(user)) {
            throw new UnauthorizedException("只能访问本人的消息");
        }
        Message message = messageManager.getMessage(user, messageId);
        // The returned message is wrapped with the same authorization, unlike the entries returned
        // by getMessages.
        return new LocalMessageProxy(message, authorization);
    }

    public void deleteMessage(User user, Message message) throws UnauthorizedException {
        AuthCheck.checkNotNull(authorization);
        if (!authorization.getUser().equals(user)) {
            throw new UnauthorizedException("只能访问本人的消息");
        }
        messageManager.deleteMessage(user, message);
    }

    public void deleteRecycledMessages(User user) throws UnauthorizedException {
        AuthCheck.checkNotNull(authorization);
        if (!authorization.getUser().equals(user)) {
            throw new UnauthorizedException("只能访问本人的消息");
        }
        messageManager.deleteRecycledMessages(user);
    }

    public void sendMessage(User user, Message message) throws UnauthorizedException {
        AuthCheck.checkNotNull(authorization);
        if (!authorization.getUser().equals(user)) {
            throw new UnauthorizedException("只能访问本人的消息");
        }
        messageManager.sendMessage(user, message);
    }

    /**
     * box, modual and read are passed through unchanged; only the user is checked.
     */
    public int getMessageCount(User user, MessageBox box, MessageModual modual, MessageRead read)
            throws UnauthorizedException {
        AuthCheck.checkNotNull(authorization);
        if (!authorization.getUser().equals(user)) {
            throw new UnauthorizedException("只能访问本人的消息");
        }
        return messageManager.getMessageCount(user, box, modual, read);
    }

    public List getMessages(User user, MessageBox box, MessageModual modual) throws UnauthorizedException {
        AuthCheck.checkNotNull(authorization);
        if (!authorization.getUser().equals(user)) {
            throw new UnauthorizedException("只能访问本人的消息");
        }
        return messageManager.getMessages(user, box, modual);
    }

    public String getMessageFlag() {
        return messageManager.getMessageFlag();
    }

}
