/*
 * Forwards each message operation to the remote SysManagerLogicalService, fetched from
 * RemoteManager on each call, with the Authorization given at construction as the first argument.
 * Unlike the menu and role proxies, results are returned exactly as the service gives them, with
 * no proxy wrapping, and this class makes no rights check of its own.
 */
package soja.sysmanager.proxy.remote;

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
import soja.sysmanager.webservice.RemoteManager;
import soja.sysmanager.webservice.SysManagerLogicalService;

public class RemoteMessageManagerProxy implements MessageManager  {

    /**
     * Sent with every call; it is separate from the User arguments, which are passed on unchanged.
     */
    private Authorization authorization;

    public RemoteMessageManagerProxy(Authorization authorization)  {
        this.authorization = authorization;
    }

    public Message createMessage(MessageModual modual, User fromUser, User toUser, String subject, String action, String text) throws UnauthorizedException  {
        SysManagerLogicalService sms = RemoteManager.getSysManagerService();
        // The created Message is returned without wrapping.
        return sms.createMessage(this.authorization, modual, fromUser, toUser, subject, action, text);
    }

    public Message createSystemMessage(User toUser, String subject, String action, String text) throws UnauthorizedException  {
        SysManagerLogicalService sms = RemoteManager.getSysManagerService();
        return sms.createSystemMessage(this.authorization, toUser, subject, action, text);
    }

    public Message getMessage(User user, String messageId) throws MessageNotFoundException, UnauthorizedException  {
        SysManagerLogicalService sms = RemoteManager.getSysManagerService();
        return sms.getMessage(this.authorization, user, messageId);
    }

    public void deleteMessage(User user, Message message) throws UnauthorizedException  {
        SysManagerLogicalService sms = RemoteManager.getSysManagerService();
        sms.deleteMessage(this.authorization, user, message);
    }

    public void deleteRecycledMessages(User user) throws UnauthorizedException  {
        SysManagerLogicalService sms = RemoteManager.getSysManagerService();
        sms.deleteRecycledMessages(this.authorization, user);
    }

    public void sendMessage(User user, Message message) throws UnauthorizedException  {
        SysManagerLogicalService sms = RemoteManager.getSysManagerService();
        sms.sendMessage(this.authorization, user, message);
    }

    /**
     * The count for the given box, module and read state comes from the service; this method adds
     * only the remote call.
     */
    public int getMessageCount(User user, MessageBox box, MessageModual modual, MessageRead read) throws UnauthorizedException  {
        SysManagerLogicalService sms = RemoteManager.getSysManagerService();
        return sms.getMessageCount(this.authorization, user, box, modual, read);
    }

    /**
     * The list is returned as the service gives it, without the per-element wrapping used for
     * menus and roles.
     */
    public List getMessages(User user, MessageBox box, MessageModual modual) throws UnauthorizedException  {
        SysManagerLogicalService sms = RemoteManager.getSysManagerService();
        return sms.getMessages(this.authorization, user, box, modual);
    }

    /**
     * Declares no UnauthorizedException, unlike the other methods, so no checked rights failure
     * can pass through here.
     */
    public String getMessageFlag() {
        SysManagerLogicalService sms = RemoteManager.getSysManagerService();
        return sms.getMessageFlag(this.authorization);
    }
}
