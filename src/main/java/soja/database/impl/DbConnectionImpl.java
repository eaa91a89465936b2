/*
 * Opens and closes JDBC connections from one DataSource, and creates DbStatements that copy this
 * connection's settings. createDbStatement builds the statement by reflection and then sets its
 * connection creator, logger manager, log level, system and process ids, data cache manager and
 * permission. The statement keeps the values it was given, so changes made through the setters
 * here reach only statements created later. Each metadata method borrows its own connection and
 * closes it in a finally block.
 */
package soja.database.impl;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Date;

import javax.sql.DataSource;

import org.apache.commons.dbcp2.BasicDataSource;

import soja.base.LoggerManager;
import soja.base.Permission;
import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.UnauthorizedException;
import soja.database.ConnectionCreator;
import soja.database.DbConnection;
import soja.database.DbProvider;
import soja.database.DbStatement;
import soja.lang.cache.DataCacheManager;

/**
 * DbConnection over a DataSource (the pool DbResource builds from the config, or one found through JNDI).
 * It is its statements' ConnectionCreator unless another one is set.
 */
public class DbConnectionImpl implements DbConnection, ConnectionCreator {
	private DataSource dataSource;
	/**
	 * Statements ask this object for connections unless setConnectionCreator replaces it, and a
	 * replacement affects only statements created afterwards.
	 */
	private ConnectionCreator connectionCreator = this;
	private DataCacheManager dataCacheManager;
	private DbProvider dbProvider;
	/**
	 * Statements get the process-wide logger manager unless setLoggerManager replaces it.
	 */
	private LoggerManager loggerManager = SojaLog.getLoggerManager();
	/**
	 * Default level passed to every new statement.
	 */
	private SojaLevel logLevel = SojaLevel.FINEST;
	private String systemId;
	private String processId;
	private String connectionId;
	private String caller;
	/**
	 * Time this object was constructed, unless setBuildDate overrides it.
	 */
	private Date buildDate = new Date();

	public DbConnectionImpl(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public DbStatement createDbStatement() throws SQLException, UnauthorizedException {
		return createDbStatement(DbStatementImpl.class);
	}

	/**
	 * Statements may write (DATA_RIGHTS); a caller narrows that with setPermission.
	 */
	public DbStatement createDbStatement(Class type) throws SQLException, UnauthorizedException {
		DbStatement dbs;
		try {
			// Needs a no-argument constructor that can be reached. A missing constructor, a
			// failing constructor or a type that is not a DbStatement each fail inside the try
			// block and become the SQLException below.
			dbs = (DbStatement) type.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new SQLException("不能产生 " + type.getName() + ": " + e);
		}
		dbs.setConnectionCreator(connectionCreator);
		dbs.setLoggerManager(loggerManager);
		dbs.setLogLevel(logLevel);
		dbs.setSystemId(systemId);
		dbs.setProcessId(processId);
		dbs.setDataCacheManager(dataCacheManager);
		// Every new statement starts with DATA_RIGHTS, whatever the caller's permission is.
		dbs.setPermission(Permission.DATA_RIGHTS);
		return dbs;
	}

	public Connection createConnection() throws SQLException {
		return dataSource.getConnection();
	}

	public void closeConnection(Connection connection) {
		try {
			// A failed close is logged as a warning rather than thrown, so the finally blocks of
			// callers do not replace their result or exception with a close error.
			connection.close();
		} catch (SQLException e) {
			SojaLog.log(SojaLevel.WARNING, e);
		}
	}

	/**
	 * Read once from the database's product name; UNKNOWN while it cannot be reached.
	 */
	public DbProvider getDbProvider() {
		// The provider is cached only after a successful read. On SQLException nothing is stored,
		// so the next call tries the database again.
		if (dbProvider == null) {
			try {
				Connection connection = createConnection();
				try {
					dbProvider = DbProvider.parse(connection.getMetaData().getDatabaseProductName());
				} finally {
					// The connection used only to read the product name goes back to the pool at
					// once.
					closeConnection(connection);
				}
			} catch (SQLException e) {
				SojaLog.log(SojaLevel.WARNING, e);
				return DbProvider.UNKNOWN;
			}
		}
		return dbProvider;
	}

	/**
	 * Setting a provider bypasses the metadata lookup in getDbProvider.
	 */
	public void setDbProvider(DbProvider dbProvider) {
		this.dbProvider = dbProvider;
	}

	public String getCatalog() throws SQLException {
		Connection connection = createConnection();
		try {
			return connection.getCatalog();
		} finally {
			closeConnection(connection);
		}
	}

	public DatabaseMetaData getMetaData() throws SQLException {
		Connection connection = createConnection();
		try {
			return connection.getMetaData();
		} finally {
			closeConnection(connection);
		}
	}

	public int getNumActive() {
		// Pool counts are only available from a BasicDataSource. Any other DataSource, such as one
		// found through JNDI, reports 0.
		return dataSource instanceof BasicDataSource ? ((BasicDataSource) dataSource).getNumActive() : 0;
	}

	public int getNumIdle() {
		// Same rule as getNumActive: any other DataSource reports 0.
		return dataSource instanceof BasicDataSource ? ((BasicDataSource) dataSource).getNumIdle() : 0;
	}

	public void setConnectionCreator(ConnectionCreator connectionCreator) {
		this.connectionCreator = connectionCreator;
	}

	public void setDataCacheManager(DataCacheManager dataCacheManager) {
		this.dataCacheManager = dataCacheManager;
	}

	public String getSystemId() {
		return systemId;
	}

	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}

	public String getProcessId() {
		return processId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public String getConnectionId() {
		return connectionId;
	}

	public void setConnectionId(String connectionId) {
		this.connectionId = connectionId;
	}

	public SojaLevel getLogLevel() {
		return logLevel;
	}

	public void setLogLevel(SojaLevel logLevel) {
		this.logLevel = logLevel;
	}

	public String getCaller() {
		return caller;
	}

	public void setCaller(String caller) {
		this.caller = caller;
	}

	public LoggerManager getLoggerManager() {
		return loggerManager;
	}

	public void setLoggerManager(LoggerManager loggerManager) {
		this.loggerManager = loggerManager;
	}

	public Date getBuildDate() {
		return buildDate;
	}

	public void setBuildDate(Date buildDate) {
		this.buildDate = buildDate;
	}
}
