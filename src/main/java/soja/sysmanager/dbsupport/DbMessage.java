/*
 * Keeps one row of the DfcUserMessage table in memory as a message. Two constructors build a new
 * outgoing message, one from a sending user and one from the system, and insert it at once through
 * insertIntoDb. The other two rebuild a message, either by scanning a result set the caller
 * already fetched or by querying the table through loadFromDb. After construction the getters
 * return the cached fields, and set changes the editable fields in memory before writing them back
 * through saveToDb. Each database helper opens its own statement on the system connection and
 * closes it in finally.
 */
package soja.sysmanager.dbsupport;

import java.sql.Date;
import java.sql.SQLException;

import soja.base.RandomStrg;
import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.database.DbProvider;
import soja.database.DbResource;
import soja.database.DbResultSet;
import soja.database.DbStatement;
import soja.database.NoSuchColumnException;
import soja.database.UnsupportedConversionException;
import soja.sysmanager.Message;
import soja.sysmanager.MessageBox;
import soja.sysmanager.MessageModual;
import soja.sysmanager.MessageNotFoundException;
import soja.sysmanager.MessageRead;
import soja.sysmanager.SysManagerFactory;
import soja.sysmanager.User;

/**
 * 消息邮件类
 */
public class DbMessage implements Message {

	private static final long serialVersionUID = 7187288136240265576L;

	/**
	 * Starts empty, so the no-argument constructor and toString give an empty string rather than
	 * null. The inserting constructors replace it with a fresh GUID, and the loading constructors
	 * replace it with the upper-cased, trimmed id.
	 */
	private String messageId = "";

	private SysManagerFactory factory;

	/**
	 * Owner of the row. For sent messages it is the sender's id or "SYSTEM". loadFromDb filters by
	 * it together with Id.
	 */
	private String userId;

	private String systemId;

	private String systemName;

	private MessageModual modual;

	private String fromUserId;

	private String fromUserName;

	private String toUserId;

	private String toUserName;

	private MessageBox box;

	private String subject;

	private String action;

	private String text;

	private Date buildDate;

	/**
	 * Set only when a message is loaded from a row, so a newly inserted message leaves it null
	 * even though its row stores 'Y'.
	 */
	private MessageRead read;

	public DbMessage() {

	}

	/**
	 * 从用户发消息，建立远程消息时使用
	 * 
	 * @param modual
	 *            消息分类
	 * @param fromUser
	 *            发送方
	 * @param toUser
	 *            收信方
	 * @param subject
	 *            消息主题
	 * @param action
	 *            动作信息
	 * @param text
	 *            消息内容
	 * @param factory
	 *            工厂环境
	 */
	protected DbMessage(MessageModual modual, User fromUser, User toUser,
			String subject, String action, String text,
			SysManagerFactory factory) throws UnauthorizedException {
		// The factory must be non-null and expose system info, because systemId is read from it.
		// systemName receives the same system id value.
		this.factory = factory;
		this.userId = fromUser.getUserId();
		this.systemId = this.factory.getSystemInfo().getSystemId();
		this.systemName = this.factory.getSystemInfo().getSystemId();
		this.modual = modual;
		this.fromUserId = fromUser.getUserId();
		this.fromUserName = fromUser.getUserName();
		this.toUserId = toUser.getUserId();
		this.toUserName = toUser.getUserName();
		// New messages always start in the SEND box, and insertIntoDb writes the box from this
		// field.
		this.box = MessageBox.SEND;
		this.subject = subject;
		this.action = action;
		this.text = text;
		// The insert comes last so that every bound field is already assigned. If it fails,
		// UnauthorizedException propagates and no object is returned.
		this.insertIntoDb();
	}

	/**
	 * 系统用户发消息，建立远程消息时使用
	 * 
	 * @param toUser
	 *            收信方
	 * @param subject
	 *            消息主题
	 * @param action
	 *            动作信息
	 * @param text
	 *            消息内容
	 * @param factory
	 *            工厂环境
	 */
	protected DbMessage(User toUser, String subject, String action,
			String text, SysManagerFactory factory)
			throws UnauthorizedException {
		this.factory = factory;
		// System-sent messages use "SYSTEM" as both owner and sender id and are always filed under
		// MessageModual.USERMSG.
		this.userId = "SYSTEM";
		this.systemId = this.factory.getSystemInfo().getSystemId();
		this.systemName = this.factory.getSystemInfo().getSystemId();
		this.modual = MessageModual.USERMSG;
		this.fromUserId = "SYSTEM";
		this.fromUserName = "系统";
		this.toUserId = toUser.getUserId();
		this.toUserName = toUser.getUserName();
		this.box = MessageBox.SEND;
		this.subject = subject;
		this.action = action;
		this.text = text;
		this.insertIntoDb();
	}

	/**
	 * 从数据库结果集中建立远程消息时使用
	 * 
	 * @param messageId
	 *            消息标识
	 * @param dbrsMessage
	 *            数据库结果集
	 * @param factory
	 *            工厂环境
	 * @throws UnauthorizedException
	 *             无权操作
	 * @throws MessageNotFoundException
	 *             没有找到sms信息.
	 */
	protected DbMessage(User user, String messageId, DbResultSet dbrsMessage,
			SysManagerFactory factory) throws UnauthorizedException,
			MessageNotFoundException {
		try {
			if (messageId == null)
				throw new MessageNotFoundException();
			this.messageId = messageId.toUpperCase().trim();
			this.factory = factory;
			this.userId = user.getUserId();

			// Rewinds the cursor so the scan covers every row, even if the caller has already
			// iterated the result set.
			dbrsMessage.beforeFirst();
			while (dbrsMessage.next()) {
				// The match uses the messageId argument as passed, not the upper-cased, trimmed
				// copy. A row is therefore found only when its id equals the argument exactly.
				if (!StringUtils.equals(dbrsMessage.getRow().getString("id"),
						messageId))
					continue;
				this.userId = dbrsMessage.getRow().getString("userId");
				this.systemId = dbrsMessage.getRow().getString("system");
				this.systemName = dbrsMessage.getRow().getString("systemName");
				this.modual = MessageModual.parse(dbrsMessage.getRow()
						.getString("modual"), dbrsMessage.getRow().getString(
						"modualName"));
				this.fromUserId = dbrsMessage.getRow()
						.getString("fromUserId");
				this.fromUserName = dbrsMessage.getRow().getString(
						"fromUserName");
				this.toUserId = dbrsMessage.getRow().getString("toUserId");
				this.toUserName = dbrsMessage.getRow()
						.getString("toUserName");
				this.buildDate = dbrsMessage.getRow().getDate("buildDate");
				this.box = MessageBox.parse(dbrsMessage.getRow().getString(
						"box"));
				this.read = MessageRead.parse(dbrsMessage.getRow().getString(
						"isRead"));
				this.subject = dbrsMessage.getRow().getString("subject");
				this.action = dbrsMessage.getRow().getString("action");
				// The text column is not read here, so getText returns null for messages built
				// this way. The loadFromDb path does read it.
				this.text = null;
				// Stops at the first matching row. If no row matches, every field except
				// messageId, factory and userId stays null, and no exception is thrown.
				break;
			}
		} catch (NoSuchColumnException e) {
			// Column and conversion errors are both reported as MessageNotFoundException, so
			// callers deal with a single failure type.
			throw new MessageNotFoundException(e.getMessage());
		} catch (UnsupportedConversionException e) {
			throw new MessageNotFoundException(e.getMessage());
		}
	}

	/**
	 * 从数据库中建立远程消息时使用
	 * 
	 * @param messageId
	 *            消息标识
	 * @param factory
	 *            工厂环境
	 * @throws MessageNotFoundException
	 *             没有找到sms信息.
	 */
	protected DbMessage(User user, String messageId,
			SysManagerFactory factory) throws UnauthorizedException,
			MessageNotFoundException {
		if (messageId == null)
			throw new MessageNotFoundException();
		this.messageId = messageId.toUpperCase().trim();
		this.factory = factory;
		this.userId = user.getUserId();
		// The query filters by the given user's id, and loadFromDb then overwrites userId with the
		// value from the row.
		this.loadFromDb();
	}

	public String getMessageId() {
		return messageId;
	}

	public String getUserId() {
		return userId;
	}

	public String getSystemId() {
		return systemId;
	}

	public String getSystemName() {
		return systemName;
	}

	public MessageModual getModual() {
		return modual;
	}

	public String getFromUserId() {
		return fromUserId;
	}

	public String getFromUserName() {
		return fromUserName;
	}

	public String getToUserId() {
		return toUserId;
	}

	public String getToUserName() {
		return toUserName;
	}

	public Date getBuildDate() {
		return buildDate;
	}

	public MessageBox getBox() {
		return box;
	}

	public MessageRead getRead() {
		return read;
	}

	public String getSubject() {
		return subject;
	}

	public String getAction() {
		return action;
	}

	public String getText() {
		return text;
	}

	public boolean set(MessageModual modual, User toUser, String subject,
			String action, String text) throws UnauthorizedException {
		this.modual = modual;
		this.toUserId = toUser.getUserId();
		this.toUserName = toUser.getUserName();
		this.subject = subject;
		this.action = action;
		this.text = text;
		// Fields change in memory before the save. If saveToDb throws, the object keeps the new
		// values while the row stays unchanged.
		return saveToDb();
	}

	public String toString() {
		return messageId;
	}

	/*
	 * 从数据库加载
	 */
	private void loadFromDb() throws MessageNotFoundException {
		DbStatement dbs = null;
		try {
			dbs = DbResource.createSysDbConnection().createDbStatement();
			final String LOAD_Message_BY_ID = "Select * From DfcUserMessage Where userId = ? And Id = ?";
			// 更新为 已读 (只更新isRead字段)
			String dsUpdateRead = "Update DfcUserMessage Set isRead = 'N' Where userId = ? And Id = ?";
			// The update runs before the select, so the isRead value parsed below is the 'N' just
			// written.
			dbs.setPstmt(dsUpdateRead);
			dbs.setString(1, this.userId);
			dbs.setString(2, this.messageId);
			dbs.executeUpdate();
			
			dbs.setPstmt(LOAD_Message_BY_ID);
			dbs.setString(1, this.userId);
			dbs.setString(2, this.messageId);
			DbResultSet dbrs = dbs.executeDbQuery();
			// Only the first row is read. When no row exists for this userId and id pair,
			// MessageNotFoundException is thrown.
			if (!dbrs.next())
				throw new MessageNotFoundException("无法从数据库中获取用户信息.");
			this.userId = dbrs.getRow().getString("userId");
			this.systemId = dbrs.getRow().getString("system");
			this.systemName = dbrs.getRow().getString("systemName");
			this.modual = MessageModual.parse(dbrs.getRow().getString("modual"),
					dbrs.getRow().getString("modualName"));
			this.fromUserId = dbrs.getRow().getString("fromUserId");
			this.fromUserName = dbrs.getRow().getString("fromUserName");
			this.toUserId = dbrs.getRow().getString("toUserId");
			this.toUserName = dbrs.getRow().getString("toUserName");
			this.buildDate = dbrs.getRow().getDate("buildDate");
			this.box = MessageBox.parse(dbrs.getRow().getString("box"));
			this.read = MessageRead.parse(dbrs.getRow().getString("isRead"));
			this.subject = dbrs.getRow().getString("subject");
			this.action = dbrs.getRow().getString("action");
			this.text = dbrs.getRow().getString("text");

		} catch (SQLException sqle) {
			// Each failure is logged at WARNING and rethrown as MessageNotFoundException, the
			// exception type the loading constructor declares.
			SojaLog.log(SojaLevel.WARNING, "执行语句出错(loadFromDb)!", sqle);
			throw new MessageNotFoundException(sqle.getMessage());
		} catch (NoSuchColumnException e) {
			SojaLog.log(SojaLevel.WARNING, "执行语句出错(loadFromDb): 不可知的列类型!", e);
			throw new MessageNotFoundException("不可知的列类型! " + e.getMessage());
		} catch (UnsupportedConversionException e) {
			SojaLog.log(SojaLevel.WARNING, "执行语句出错(loadFromDb): 不可知的列类型!", e);
			throw new MessageNotFoundException("无法转换类型! " + e.getMessage());
		} catch (UnauthorizedException e) {
			SojaLog.log(SojaLevel.WARNING, "无法产生数据库连接(loadFromDb)!", e);
			throw new MessageNotFoundException("无法转换类型! " + e.getMessage());
		} finally {
			// The statement is closed whether the load succeeds or throws.
			if (dbs != null)
				dbs.close();
		}
	}

	/*
	 * 插入到数据库
	 */
	private void insertIntoDb() throws UnauthorizedException {
		DbStatement dbs = null;
		try {
			dbs = DbResource.createSysDbConnection().createDbStatement();

			String dsInsertSql = "Insert Into DfcUserMessage(id, userId, system, systemName, modual, modualName, fromUserId, fromUserName, toUserId, toUserName, buildDate, box, isRead, subject, action, text)Values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ";
			// The date expression is chosen per provider, so buildDate is filled by the database.
			// The literal 'Y' fills isRead. As a result, the 16 columns take only 14 placeholders,
			// bound 1 to 14 below.
			if (DbProvider.ORACLE.equals(dbs.getDbProvider()))
				dsInsertSql += DbProvider.ORACLE.getDefaultDate();
			else if (DbProvider.SQLSERVER.equals(dbs.getDbProvider()))
				dsInsertSql += DbProvider.SQLSERVER.getDefaultDate();
			else if (DbProvider.POSTGRE.equals(dbs.getDbProvider()))
				dsInsertSql += DbProvider.POSTGRE.getDefaultDate();
			dsInsertSql += ", ?, 'Y', ?, ?, ?)";
			dbs.setPstmt(dsInsertSql);

			// The id is assigned before the statement runs.
			this.messageId = RandomStrg.getGUID();
			dbs.setString(1, this.messageId);
			dbs.setString(2, this.userId);
			dbs.setString(3, this.systemId);
			dbs.setString(4, this.systemName);

			// modual must be non-null. Both its id and its name are stored so that
			// MessageModual.parse can rebuild it on load.
			dbs.setString(5, this.modual.getId());
			dbs.setString(6, this.modual.getName());

			dbs.setString(7, this.fromUserId);
			dbs.setString(8, this.fromUserName);

			dbs.setString(9, this.toUserId);
			dbs.setString(10, this.toUserName);

			dbs.setString(11, this.box.getValue());

			dbs.setString(12, this.subject);
			dbs.setString(13, this.action);
			dbs.setString(14, this.text);

			dbs.executeUpdate();
		} catch (SQLException sqle) {
			SojaLog.log(SojaLevel.WARNING, "执行语句出错(insertIntoDb)!", sqle);
			// SQL errors are turned into UnauthorizedException, the only checked exception the
			// inserting constructors declare.
			throw new UnauthorizedException("无法写信息表!(" + sqle.getMessage() + ")");
		} catch (UnauthorizedException e) {
			SojaLog.log(SojaLevel.WARNING, "无法产生数据库连接(insertIntoDb)!", e);
			throw e;
		} finally {
			if (dbs != null)
				dbs.close();
		}
	}

	/*
	 * 写到数据库
	 */
	private boolean saveToDb() throws UnauthorizedException {
		boolean ok = true;

		// The update matches on Id only. Owner, sender, box, build date and read status stay
		// unchanged.
		String ls_Sql = "Update DfcUserMessage Set modual = ?, modualName = ?, ";
		ls_Sql += "toUserId = ?, toUserName = ?, ";
		ls_Sql += "subject = ?, action = ?, text = ? ";
		ls_Sql += "Where Id = ?";

		DbStatement dbs = null;
		try {
			dbs = DbResource.createSysDbConnection().createDbStatement();
			dbs.setPstmt(ls_Sql);

			dbs.setString(1, this.modual.getId());
			dbs.setString(2, this.modual.getName());
			dbs.setString(3, this.toUserId);
			dbs.setString(4, this.toUserName);
			dbs.setString(5, this.subject);
			dbs.setString(6, this.action);
			dbs.setString(7, this.text);
			dbs.setString(8, this.messageId);

			int li_UP = dbs.executeUpdate();
			// Only a negative count counts as failure. An update that matches zero rows still
			// returns true.
			if (li_UP < 0)
				ok = false;
		} catch (SQLException e) {
			// Unlike the other helpers, this path rethrows without logging.
			throw new UnauthorizedException("无法写信息表!(" + e.getMessage() + ")");
		} finally {
			if (dbs != null)
				dbs.close();
		}
		return ok;
	}

}
