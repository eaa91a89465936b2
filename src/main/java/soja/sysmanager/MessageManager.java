package soja.sysmanager;

import java.util.List;

import soja.base.UnauthorizedException;

/**
 * 消息管理器
 */
public interface MessageManager
{
  /**
   * 创建消息
   */
  Message createMessage(MessageModual modual, User sender, User receiver, String title, String content, String attachment)
    throws UnauthorizedException;

  /**
   * 创建系统消息
   */
  Message createSystemMessage(User user, String title, String content, String attachment)
    throws UnauthorizedException;

  /**
   * 删除指定消息
   */
  void deleteMessage(User user, Message message) throws UnauthorizedException;

  /**
   * 删除指定用户的回收站消息
   */
  void deleteRecycledMessages(User user) throws UnauthorizedException;

  /**
   * 获取指定 ID 的消息。
   *
   * @throws UnauthorizedException 表示无权查看消息
   * @throws MessageNotFoundException 表示消息不存在
   */
  Message getMessage(User user, String messageId)
    throws MessageNotFoundException, UnauthorizedException;

  /**
   * 获取指定用户的指定条件的消息数目。
   */
  int getMessageCount(User user, MessageBox box, MessageModual modual, MessageRead read)
    throws UnauthorizedException;

  /**
   * 获取消息标记。
   */
  String getMessageFlag();

  /**
   * 获取指定用户指定条件的消息表。
   */
  List getMessages(User user, MessageBox box, MessageModual modual) throws UnauthorizedException;

  /**
   * 发送信息
   */
  void sendMessage(User user, Message message) throws UnauthorizedException;
}
