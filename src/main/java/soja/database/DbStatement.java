package soja.database;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Map;

import soja.base.LoggerManager;
import soja.base.Permission;
import soja.base.SojaLevel;
import soja.base.UnauthorizedException;
import soja.lang.cache.DataCacheManager;
import soja.search.SearchFilter;

/**
 * SOJA 数据库语句 (由 DbConnection.createDbStatement 产生): 查询按 maxRow 分段读出, 更新在一个事务中执行,
 * 写操作需要 Permission.DATA_RIGHTS
 */
public interface DbStatement {
	public LoggerManager getLoggerManager();
	public void setLoggerManager(LoggerManager loggerManager);
	public SojaLevel getLogLevel();
	public void setLogLevel(SojaLevel logLevel);
	public String getSystemId();
	public void setSystemId(String systemId);
	public String getProcessId();
	public void setProcessId(String processId);
	public void setConnectionCreator(ConnectionCreator connectionCreator);
	public void setDataCacheManager(DataCacheManager dataCacheManager);

	public void setPermission(Permission permission);

	public void setStmt() throws SQLException;
	public void setSql(String sql) throws SQLException;
	public void setPstmt(String sql) throws SQLException;
	public void setPstmt(String sql, int resultSetType, int resultSetConcurrency) throws SQLException;
	public void setMaxRow(int li_Value);
	public int getMaxRow();
	public void setAutoCommit(boolean autoCommit) throws SQLException;
	public void commit() throws SQLException;
	public void rollback() throws SQLException;
	public void setAutoClose(boolean autoClose) throws SQLException;

	public void enableDataCache(String preDataName, long dataLifeTime);
	public void enableDataCache(String preDataName, String dataLifeTime);
	public void clearDataCache(String preDataName);
	public Map getDataCacheStatus();
	public void setShifts(Map shifts);
	public void setShift(String columnName, Map shift);
	public void clearShifts();

	public void clearParameters() throws SQLException;
	public void setString(int index, String string) throws SQLException;
	public void setInt(int index, int value) throws SQLException;
	public void setByte(int index, byte value) throws SQLException;
	public void setShort(int index, short value) throws SQLException;
	public void setBoolean(int index, boolean value) throws SQLException;
	public void setDate(int index, Date value) throws SQLException;
	public void setTime(int index, Time value) throws SQLException;
	public void setTimestamp(int index, Timestamp value) throws SQLException;
	public void setLong(int index, long value) throws SQLException;
	public void setFloat(int index, float value) throws SQLException;
	public void setDouble(int index, double value) throws SQLException;
	public void setBytes(int index, byte[] value) throws SQLException;
	public void setArray(int index, Array value) throws SQLException;
	public void setBigDecimal(int index, BigDecimal value) throws SQLException;
	public void setBlob(int index, Blob value) throws SQLException;
	public void setClob(int index, Clob value) throws SQLException;
	public void setAsciiStream(int index, InputStream value, int len) throws SQLException;
	public void setCharacterStream(int index, Reader reader, int len) throws SQLException;
	public void setBinaryStream(int index, InputStream value, int len) throws SQLException;
	public void setObject(int index, Object value) throws SQLException;
	public void setBoolean(int index, Boolean value) throws SQLException;
	public void setByte(int index, Byte value) throws SQLException;
	public void setDouble(int index, Double value) throws SQLException;
	public void setFloat(int index, Float value) throws SQLException;
	public void setInt(int index, Integer value) throws SQLException;
	public void setLong(int index, Long value) throws SQLException;
	public void setShort(int index, Short value) throws SQLException;

	public boolean execute(String sql) throws SQLException, UnauthorizedException;
	public boolean execute(String[] sql) throws SQLException, UnauthorizedException;
	public boolean execute(Collection sql) throws SQLException, UnauthorizedException;

	public void setQueryFilter(SearchFilter searchFilter);
	public DbResultSet executeDbQuery() throws SQLException;
	public DbResultSet executeDbQuery(String sql) throws SQLException;
	public DbResultSet executeDbQuery(String sql, DbParameters dbParameters) throws SQLException;
	public DbResultSet executeDbQuery(String sql, int startRow, int endRow) throws SQLException;
	public DbResultSet executeDbQuery(String sql, int startRow, int endRow, DbParameters dbParameters) throws SQLException;

	public int executeUpdate(String sql) throws SQLException, UnauthorizedException;
	public int executeUpdate(String sql, DbParameters dbParameters) throws SQLException, UnauthorizedException;
	public int executeUpdate(String sql, Collection cParameters) throws SQLException, UnauthorizedException;
	public int executeUpdate(String[] sql) throws SQLException, UnauthorizedException;
	public int executeUpdate(String[] sql, DbParameters[] dbParameters) throws SQLException, UnauthorizedException;
	public int executeUpdate(Collection sql) throws SQLException, UnauthorizedException;
	public int executeUpdate() throws SQLException, UnauthorizedException;

	public int executeCallable(String sql) throws SQLException, UnauthorizedException;
	public int executeCallable(String sql, DbParameters dbParameters) throws SQLException, UnauthorizedException;
	public int executeCallable(String sql, Collection cParameters) throws SQLException, UnauthorizedException;
	public int executeCallable(String[] sql) throws SQLException, UnauthorizedException;
	public int executeCallable(Collection sql) throws SQLException, UnauthorizedException;
	public int executeCallable() throws SQLException, UnauthorizedException;

	public Row executeRowQuery(String ls_Sql) throws SQLException;
	public String executeValueQuery(String ls_Sql) throws SQLException;
	public String executeValueQuery(String ls_Sql, int i) throws SQLException;
	public String executeValueQuery(String ls_Sql, String ls_ColumnName) throws SQLException;

	public void close();
	public DbProvider getDbProvider();
	public DatabaseMetaData getMetaData() throws SQLException;
}
