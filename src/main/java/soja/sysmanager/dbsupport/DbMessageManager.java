/*
 * Creates, reads, counts and deletes user messages stored in DfcUserMessage through the system
 * database connection. It extends BlankMessageManager and builds DbMessage objects with the
 * factory it was given. getMessages and getMessageCount both go through query, which always limits
 * rows to the given user and to the factory's current system. query adds box, category and read
 * conditions only for non-null arguments. Query errors are logged as warnings and rethrown as
 * UnauthorizedException carrying the original message.
 */
package soja.sysmanager.dbsupport;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.UnauthorizedException;
import soja.database.DbResource;
import soja.database.DbResultSet;
import soja.database.DbStatement;
import soja.sysmanager.Message;
import soja.sysmanager.MessageBox;
import soja.sysmanager.MessageModual;
import soja.sysmanager.MessageNotFoundException;
import soja.sysmanager.MessageRead;
import soja.sysmanager.SysManagerFactory;
import soja.sysmanager.User;
import soja.sysmanager.blank.BlankMessageManager;

/**
 * 用户的消息 (DbMessage, 保存在 DfcUserMessage); 信箱、类别和阅读标记为空时不作条件
 */
public class DbMessageManager extends BlankMessageManager {
	private SysManagerFactory factory;

	public DbMessageManager(SysManagerFactory factory) {
		this.factory = factory;
	}

	public Message createMessage(MessageModual modual, User fromUser, User toUser, String subject, String action,
			String text) throws UnauthorizedException {
		return new DbMessage(modual, fromUser, toUser, subject, action, text, factory);
	}

	public Message createSystemMessage(User toUser, String subject, String action, String text)
			throws UnauthorizedException {
		return new DbMessage(toUser, subject, action, text, factory);
	}

	public Message getMessage(User user, String messageId) throws MessageNotFoundException, UnauthorizedException {
		// The DbMessage is built straight from the id; that constructor can report a missing
		// message as MessageNotFoundException.
		return new DbMessage(user, messageId, factory);
	}

	public List getMessages(User user, MessageBox box, MessageModual modual) throws UnauthorizedException {
		List messages = new ArrayList();
		try {
			// Rows come back ordered by build date, with no read-mark condition. Each row's id and
			// the open result set are passed to a new DbMessage.
			DbResultSet dbrs = query("Select *", user, box, modual, null, " Order By buildDate");
			while (dbrs.next()) {
				messages.add(new DbMessage(user, dbrs.getRow().getString("id"), dbrs, factory));
			}
		} catch (Exception e) {
			SojaLog.log(SojaLevel.WARNING, "执行语句出错(getMessages)!", e);
			throw new UnauthorizedException(e.getMessage());
		}
		return messages;
	}

	public int getMessageCount(User user, MessageBox box, MessageModual modual, MessageRead read)
			throws UnauthorizedException {
		try {
			DbResultSet dbrs = query("Select Count(*)", user, box, modual, read, "");
			// An empty result gives 0 rather than an error.
			return dbrs.next() ? dbrs.getRow().getInt(1) : 0;
		} catch (Exception e) {
			SojaLog.log(SojaLevel.WARNING, "执行语句出错(getMessageCount)!", e);
			throw new UnauthorizedException(e.getMessage());
		}
	}

	public void deleteMessage(User user, Message message) throws UnauthorizedException {
		DbStatement dbs = null;
		try {
			dbs = DbResource.createSysDbConnection().createDbStatement();
			// Both userId and Id must match, so an id that belongs to another user deletes
			// nothing. Only SQLException is converted to UnauthorizedException; other exceptions
			// propagate.
			dbs.setPstmt("Delete From DfcUserMessage Where userId = ? And Id = ?");
			dbs.setString(1, user.getUserId());
			dbs.setString(2, message.getMessageId());
			dbs.executeUpdate();
		} catch (SQLException e) {
			throw new UnauthorizedException("无法写信息表!(" + e.getMessage() + ")");
		} finally {
			if (dbs != null)
				dbs.close();
		}
	}

	private DbResultSet query(String select, User user, MessageBox box, MessageModual modual, MessageRead read,
			String orderBy) throws SQLException, UnauthorizedException {
		DbStatement dbs = DbResource.createSysDbConnection().createDbStatement();
		try {
			// The user id and the current system id are always bound first. Example: box SEND with
			// no category and no read mark gives "... Where userId = ? And system = ? And box =
			// ?", bound in order to the user id, the system id and "S" as parameters 1 to 3.
			// orderBy is appended last, so it must begin with a space.
			String sql = select + " From DfcUserMessage Where userId = ? And system = ?";
			List values = new ArrayList();
			values.add(user.getUserId());
			values.add(factory.getSystemInfo().getSystemId());
			if (box != null) {
				sql += " And box = ?";
				values.add(box.getValue());
			}
			if (modual != null) {
				sql += " And modual = ?";
				values.add(modual.getId());
			}
			if (read != null) {
				sql += " And isRead = ?";
				values.add(read.getValue());
			}
			dbs.setPstmt(sql + orderBy);
			for (int i = 0; i < values.size(); i++) {
				dbs.setString(i + 1, (String) values.get(i));
			}
			dbs.setMaxRow(0);
			return dbs.executeDbQuery();
		} finally {
			dbs.close();
		}
	}
}
