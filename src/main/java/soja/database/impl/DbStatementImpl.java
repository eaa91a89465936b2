/*
 * Wraps JDBC for callers of the DbStatement interface. Queries come back as DbResultSet windows,
 * which can be cached, while updates, callables and plain statements run after a permission check.
 * Connections come from the ConnectionCreator, and autoClose decides whether each call opens and
 * returns its own connection or reuses one held connection until close(). The setXxx methods fill
 * the shared parameters object, which the overloads that take no parameters bind and which is
 * cleared after a successful run. sql, startRow and endRow remember the last query so the
 * no-argument executeDbQuery() can page forward. setConnectionCreator must come before any
 * database call, and setPermission before the execute, executeUpdate and executeCallable methods.
 */
package soja.database.impl;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import soja.base.DateUtils;
import soja.base.LoggerManager;
import soja.base.Permission;
import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.StopWatch;
import soja.base.Stops;
import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.database.CannotGetConnectionException;
import soja.database.ConnectionCreator;
import soja.database.DbParameters;
import soja.database.DbProvider;
import soja.database.DbResultSet;
import soja.database.DbSQLExceptionTranslator;
import soja.database.DbStatement;
import soja.database.NoSuchColumnException;
import soja.database.Row;
import soja.lang.cache.DataBuilder;
import soja.lang.cache.DataCacheManager;
import soja.lang.cache.DataEntry;
import soja.lang.cache.impl.DataEntryImpl;
import soja.search.SearchFilter;

public class DbStatementImpl implements DbStatement 
{
	/**
	 * Clone of the parameters used by the last executeDbQuery. The no-argument executeDbQuery()
	 * restores it when paging past the first window, because clearParameters has emptied the live
	 * set by then.
	 */
	private DbParameters parametersForDbQuery; 	
	private String processId;
	private String sql;
	private String systemId;
	
	/**
	 * Filled lazily by getDbProvider and fetched again from the ConnectionCreator while it is null
	 * or UNKNOWN.
	 */
	private DbProvider dbProvider = null;
	private Permission permission = null;
	private ConnectionCreator connectionCreator = null;

	/**
	 * When null, queries skip the cache entirely even if enableDataCache set a positive lifetime.
	 */
	private DataCacheManager dataCacheManager = null;

	// 指定是否使用同一连结作为操作, 还是在操作的时候再去取一连结
	// true: 每次需要的时候才取一连结参加操作;
	// false:一次取得一连结, 直到本权限认证结束; 替 Authentication 中的 conn
	protected Connection connection = null;
	/**
	 * Database user name read from the metadata of the latest connection opened. It appears only
	 * in log lines.
	 */
	private String dbUserId = null;
	// 是否在每次操作后自动关闭连接
	private boolean autoClose = true; 
	
	/**
	 * The log method writes to this manager only when logLevel.compareTo(level) <= 0, so the
	 * FINEST default lets every level through.
	 */
	protected LoggerManager loggerManager;
	protected SojaLevel logLevel;
	
	// 最大笔数, 不大于0时表示不限制
	private int maxRow = 2000;
	 /** 
     * 从第几行开始便利数据,从1开始。
     */
    private int startRow = 1;
    /** 
     * 已经遍利到第几行数据
     */
    private int endRow  = 0;	
    
	/**
	 * Type and concurrency passed to every Statement and PreparedStatement this class creates.
	 * They are set by setPstmt and default to scroll-insensitive and read-only.
	 */
	private int resultSetType;
	private int resultSetConcurrency;

	/**
	 * Shared parameter set filled by the setXxx methods. Overloads without an explicit
	 * DbParameters bind this one.
	 */
	private DbParameters parameters;

	/**
	 * One-shot cache settings from enableDataCache. executeDbQuery resets both in its finally
	 * block, and clearParameters resets them too, so they apply to a single query only.
	 */
	private String preDataName = null;
	private long dataLifeTime = 0;

	/**
	 * Column-name to shift-map entries handed to each new DbResultSet. Their text also goes into
	 * the cache key, so changing the shifts yields a different key.
	 */
	private Map lm_Shifts = new HashMap(); 

	private SearchFilter searchFilter = null;//过滤器条件，传给DbResultSet，不影响parameters

	/**
	 * Defaults: at most 2000 rows per window, window 1..0 so the first executeDbQuery() starts at
	 * row 1, scroll-insensitive read-only results, and no caching.
	 */
	public DbStatementImpl(){
		loggerManager = SojaLog.getLoggerManager();	
		logLevel = SojaLevel.FINEST;
		maxRow = 2000;
		startRow = 1;
		endRow = 0;
		resultSetType = ResultSet.TYPE_SCROLL_INSENSITIVE;
		resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;
		parameters = new DbParameters();
		preDataName = null;
		dataLifeTime = 0;		
		lm_Shifts = new HashMap(); 
		searchFilter = null;
	}
	
	@Override
	public LoggerManager getLoggerManager() {
		return loggerManager;
	}
	
	@Override
	public void setLoggerManager(LoggerManager loggerManager) {
		this.loggerManager = loggerManager;
	}

	@Override
	public SojaLevel getLogLevel() {
		return logLevel;
	}
	
	/**
	 * 设置Log等级(在实现类中使用)
	 */
	@Override
	public void setLogLevel(SojaLevel logLevel) {
		this.logLevel = logLevel;
		
		// Keeps the shared parameter set logging at the same level as this statement.
		if (parameters != null) {
			parameters.setLogLevel(getLogLevel());	
		}
	}
	

	@Override
	public String getSystemId(){
		return systemId;
	}


	@Override
	public void setSystemId(String systemId){
		this.systemId = systemId;
	}
	
	@Override
	public String getProcessId(){
		return this.processId;
	}
	
	/**
	 * 设置当前的处理标识
	 * @param processId
	 */
	@Override
	public void setProcessId(String processId){
		this.processId = processId;
	}
	
	/**
	 * 将ConnectionCreator作为数据连接的建立者
	 * @param connectionCreator
	 */
	@Override
	public void setConnectionCreator(ConnectionCreator connectionCreator){
		this.connectionCreator = connectionCreator;
	}

	 /**
	 * 使用缺省的数据库缓冲管理器
	 */
	@Override
	public void setDataCacheManager(DataCacheManager dataCacheManager) {
		this.dataCacheManager = dataCacheManager;
	}

	/** 
	 * 设置权限认证信息, 在使用executeXXXX方法之前需要验证是否有相应的数据库操作权限等信息
	 * @param	permission 权限控制信息
	 */
	@Override
	public void setPermission(Permission permission){
		this.permission = permission;
	}
	
	/**
	 * getting a connection from ConnectionCreator 
	 */
	protected Connection createConnection() throws SQLException{	
		// If autoClose is false and a connection is already held, it is returned unchanged.
		// Otherwise a new one is taken from the ConnectionCreator, and it is kept in the field
		// when autoClose is false and none is held yet.
		Connection connection;

		// 重复使用开启过的连接
		if( autoClose == false && this.connection!=null ){
			connection = this.connection;
		}else{
			String ds_ErrorMsg = "数据库连结未能建立!";

			try{
				connection = connectionCreator.createConnection();
		  		if (connection != null) {
		  			// Recorded on every new connection so later log lines show which database user
		  			// ran the statement.
		  			dbUserId = connection.getMetaData().getUserName();
		  		}
			}catch(SQLException sqlEx){
				// A driver failure is wrapped as CannotGetConnectionException, so callers see one
				// exception type whether creation threw or returned null.
				throw new CannotGetConnectionException("createConnection", sqlEx, null);				
			}
			
	        // A creator that returns null gets a warning logged and the same
	        // CannotGetConnectionException as a thrown failure.
	        if( connection==null){
				log(SojaLevel.WARNING, ds_ErrorMsg);
				throw new CannotGetConnectionException("createConnection", new SQLException(ds_ErrorMsg), null);
	        }
			
	        // 保存连接以便重复使用
	        if( autoClose == false && this.connection == null){
	   	       // Only the first connection opened after autoClose is turned off is stored, and
	   	       // every later call reuses it.
	   	       this.connection = connection;
	        }
		}
		
		return connection;
	}

	/**
	 * 在每操作一次后将连接关闭, 这样做是避免我们在操作数据库的时,未能完全释放连接
	 * @param connection
	 */
	protected void closeConnection(Connection connection){
		// Does nothing when autoClose is false, so the held connection survives until close().
		// Otherwise it restores auto-commit and commits, ignoring any failure, before returning
		// the connection to the creator.
		if(autoClose && connection != null){
			try{				
				connection.setAutoCommit(true);
				connection.commit();
			}catch(Exception ignored){}
			
			connectionCreator.closeConnection(connection);
		}
	}

	/** 
	 * 空实现
	 */
	@Override
	public void setStmt() throws SQLException{
	}

	/** 
	 * 设置SQL语句, 用于不带参数运算的方法调用
	 * @param	sql 资料库查询语句
	 */
	@Override
	public void setSql(String sql) throws SQLException{
		//清除标识,下次循环使用
		startRow = 1;
		// Resetting endRow to 0 makes the next executeDbQuery() start again at row 1. Dropping
		// parametersForDbQuery keeps a new statement from inheriting the previous query's
		// parameters.
		endRow = 0;
		this.sql = sql;
		//清空查询的参数
		parametersForDbQuery = null;
	}
	
	/**
	 * 按默认ResultSet类型设置SQL语句
	 */
	@Override
	public void setPstmt(String sql) throws SQLException{
		// Keeps the current resultSetType and resultSetConcurrency. setSql runs twice along this
		// path, which only repeats the same reset.
		setSql(sql);
		setPstmt(this.sql, resultSetType, resultSetConcurrency);
	}
	
	/**
	 * 设置SQL语句及ResultSet类型
	 * @param resultSetType		ResultSet 类型
	 * @param resultSetConcurrency 支援模式:只读/更新
	 */
	@Override
	public void setPstmt(String sql, int resultSetType, int resultSetConcurrency)  throws SQLException
	{
		setSql(sql);
		
	    this.resultSetType = resultSetType;
	    this.resultSetConcurrency = resultSetConcurrency;
	}
	
	/** 设置客户端获得的最大记录数
	 */
	@Override
	public void setMaxRow(int li_Value){
		maxRow = li_Value;
	}
	
	/**
	 * 设置缺省最大输出行数
	 */
	@Override
	public int getMaxRow(){
		// A limit of zero or below means no cap. For example, setMaxRow(0) makes this return
		// Integer.MAX_VALUE, while setMaxRow(50) returns 50.
		return (maxRow > 0) ? maxRow : Integer.MAX_VALUE;
	}
	

	/**
	 * 设置是否自动提交，在实现类中使用
	 * 
	 * 在未设置AutoClose为false的情况下,需要使用本方法执行相应的数据库提交等操作
	 * @param autoCommit	自动提交标志
	 */
	@Override
	public void setAutoCommit(boolean autoCommit) throws SQLException{
		// Reaches only the connection held after setAutoClose(false). With autoClose true no
		// connection is held and the call does nothing, just like commit and rollback below.
		if (connection != null) {
			connection.setAutoCommit(autoCommit);
		}
	}
	
	/**
	 * 提交数据库操作结果
	 */
	@Override
	public void commit() throws SQLException{
		if (connection != null) {
			connection.commit();
		}		
	}
	
	/**
	 * 数据库操作回退
	 */
	@Override
	public void rollback() throws SQLException{
		if (connection != null) {
			connection.rollback();
		}
	}
	
	/**
	 * 设置是否自动关闭链接，
	 * 在实现类中使用
	 * 
	 * AutoClose参数能够使得在一次业务逻辑操作中使用同一的链接进行数据库操作
	 * @param autoClose  自动关闭控制标识
	 */
	@Override
	public void setAutoClose(boolean autoClose) throws SQLException{
		this.autoClose = autoClose;

		// 如果不关闭，则开启连接
		if(autoClose == false && connection == null){
			// Turning autoClose off opens the shared connection right away, so setAutoCommit,
			// commit and rollback have a connection to act on before the first query runs.
			connection = createConnection();
		}
	}

	@Override
	public void enableDataCache(String preDataName, long dataLifeTime){
		this.preDataName = preDataName;
		this.dataLifeTime = dataLifeTime;
	}

	@Override
	public void enableDataCache(String preDataName, String dataLifeTime){		
		this.preDataName = preDataName;
		// The lifetime text is converted to milliseconds by DateUtils.parseMilliSecond, and a
		// result of zero or less leaves caching off.
		this.dataLifeTime = DateUtils.parseMilliSecond(dataLifeTime);
	}
	
	/**
	 * 清除数据缓存
	 * @param preDataName
	 */
	@Override
	public void clearDataCache(String preDataName){
		if (dataCacheManager != null) {
			// Cache keys are built as prefix plus "_" plus a hash. Passing the prefix to clearLike
			// targets the entries of one enableDataCache prefix, and nothing happens without a
			// cache manager.
			dataCacheManager.getDataCache().clearLike(preDataName);
		}
	}
	
	/**
	 * 显示数据缓存状况
	 * @return DataCache map
	 */
	@Override
	public Map getDataCacheStatus(){
		return (dataCacheManager != null) ? dataCacheManager.getDataCache().getStatus() : null;
	}
	
	
	@Override
	public void setShifts(Map shifts) {
		if (shifts != null) {
			// Merges into the existing shifts, and a column already present gets the new map. A
			// null argument is ignored.
			lm_Shifts.putAll(shifts);	
		}
	}

	@Override
	public void setShift(String columnName, Map shift) {
		lm_Shifts.put(columnName, shift);	
	}

	@Override
	public void clearShifts() {
		lm_Shifts.clear();	
	}


	/** 清除所有设置的变量值, 重新来过 */
	@Override
	public void clearParameters() throws SQLException{
		// Also cancels any pending enableDataCache settings along with the bound values.
		dataLifeTime = 0;
		preDataName = null;
		parameters.clear();
	}
	
	@Override
	public void setString(int index, String string) throws SQLException { 
		parameters.setString(index, string); 
	}

	@Override
	public void setInt(int index, int value) throws SQLException { 
		parameters.setInt(index, value); 
	}

	@Override
	public void setByte(int index, byte value) throws SQLException { 
		parameters.setByte(index, value); 
	}
	
	@Override
	public void setShort(int index, short value) throws SQLException { 
		parameters.setShort(index, value); 
	}

	@Override
	public void setBoolean(int index, boolean value) throws SQLException { 
		parameters.setBoolean(index, value); 
	}
	@Override
	public void setDate(int index, Date value) throws SQLException { 
		parameters.setDate(index, value); 
	}	

	@Override
	public void setTime(int index, Time value) throws SQLException { 
		parameters.setTime(index, value); 
	}
	
	@Override
	public void setTimestamp(int index, Timestamp value) throws SQLException { 
		parameters.setTimestamp(index, value); 
	}
	
	@Override
	public void setLong(int index, long value) throws SQLException { 
		parameters.setLong(index, value); 
	}
	
	@Override
	public void setFloat(int index, float value) throws SQLException { 
		parameters.setFloat(index, value); 
	}
	
	@Override
	public void setDouble(int index, double value) throws SQLException { 
		parameters.setDouble(index, value); 
	}
	
	@Override
	public void setBytes(int index, byte[] value) throws SQLException { 
		parameters.setBytes(index, value); 
	}
	@Override
	public void setArray(int index, Array value) throws SQLException { 
		parameters.setArray(index, value); 
	}
	
	@Override
	public void setBigDecimal(int index, BigDecimal value) throws SQLException { 
		parameters.setBigDecimal(index, value); 
	}
	
	@Override
	public void setBlob(int index, Blob value) throws SQLException { 
		parameters.setBlob(index, value); 
	}
	
	@Override
	public void setClob(int index, Clob value) throws SQLException { 
		parameters.setClob(index, value); 
	}
	
	@Override
	public void setAsciiStream(int index, InputStream value, int len) throws SQLException { 
		parameters.setAsciiStream(index, value, len);
	}
	
	@Override
	public void setCharacterStream(int index, Reader reader, int len) throws SQLException { 
		parameters.setCharacterStream(index, reader, len); 
	}
	
	@Override
	public void setBinaryStream(int index, InputStream value, int len) throws SQLException { 
		parameters.setBinaryStream(index, value, len); 
	}

	@Override
	public void setObject(int index, Object value) throws SQLException { 
		parameters.setObject(index, value); 
	}


	@Override
	public void setBoolean(int index, Boolean value) throws SQLException { 
		// A null wrapper is stored through setObject with a type name instead of being unboxed,
		// since unboxing null would throw NullPointerException. The same pattern repeats in the
		// wrapper setters below.
		if (value == null) {
			parameters.setObject(index, "boolean", value);
		}else {
			parameters.setBoolean(index, value); 
		}
	}

	@Override
	public void setByte(int index, Byte value) throws SQLException { 
		if (value == null) {
			parameters.setObject(index, "byte", value);
		}else {
			parameters.setByte(index, value); 
		}
	}
	
	@Override
	public void setDouble(int index, Double value) throws SQLException { 
		if (value == null) {
			parameters.setObject(index, "double", value);
		}else {
			parameters.setDouble(index, value); 
		}
	}
	
	@Override
	public void setFloat(int index, Float value) throws SQLException { 
		if (value == null) {
			parameters.setObject(index, "float", value);
		}else {
			 parameters.setFloat(index, value); 
		}
	}
	
	@Override
	public void setInt(int index, Integer value) throws SQLException { 
		if (value == null) {
			parameters.setObject(index, "int", value);
		}else {
			parameters.setInt(index, value); 
		}
	}
	
	@Override
	public void setLong(int index, Long value) throws SQLException { 
		if (value == null) {
			parameters.setObject(index, "long", value);
		}else {
			parameters.setLong(index, value); 
		}
	}
	
	@Override
	public void setShort(int index, Short value) throws SQLException { 
		if (value == null) {
			parameters.setObject(index, "short", value);
		}else {
			parameters.setShort(index, value); 
		}
	}

	/** 执行改变资料库内容之SQL语句(CUD), 只有Update有权限 */
	@Override
	public boolean execute(String sql) throws SQLException, UnauthorizedException{
		// Every execute, executeUpdate and executeCallable variant checks DATA_RIGHTS first and
		// throws before any connection is opened.
		if(!permission.hasAdvanced(Permission.DATA_RIGHTS))
			throw new UnauthorizedException("没有更新数据库的权限!");

		Statement stmt = null;
		boolean db_Return;
		Connection connection = null;
		
		try{
			connection = createConnection();
			stmt = connection.createStatement();
			// Each statement passes through the provider's refreshSql before it runs, and that
			// rewritten text is what gets logged and executed.
			sql = this.getDbProvider().refreshSql(sql);
			log(SojaLevel.FINEST, "语句: " + sql);
			db_Return = stmt.execute(sql);
		}catch(SQLException sqle){
			log(SojaLevel.WARNING, "错误:" + sqle.getMessage() + "\nUserId: " + dbUserId + ", 语句: " + sql);
			throw getDbSQLExceptionTranslator().buildDbSQLException("execute", sqle, sql);
		}finally{
			if(stmt != null){
				try{
					stmt.close();
				}catch(Exception ignorRuntimeException){}
			}
			this.closeConnection(connection);
		}

		// The result of Statement.execute, which is true when the statement produced a ResultSet.
		return db_Return;
	}
	
	/** 执行改变资料库内容之SQL语句(CUD), 只有Update有权限 */
	@Override
	public boolean execute(String[] sql) throws SQLException, UnauthorizedException{
		if(!permission.hasAdvanced(Permission.DATA_RIGHTS))
			throw new UnauthorizedException("没有更新数据库的权限!");
	
		boolean db_Return = false;
		Statement stmt = null;
		String ls_Sql = null;
		Connection connection = null;
		
		try{
			connection = createConnection();
			stmt = connection.createStatement();

			// All statements share one Statement object and run under the connection's current
			// auto-commit, with no commit or rollback here. The return value comes from the last
			// statement, and an empty array returns false.
			for(int i=0;i < sql.length;i++){
				ls_Sql = this.getDbProvider().refreshSql(sql[i]);
				log(SojaLevel.FINEST, "语句: " + ls_Sql);
				db_Return = stmt.execute(ls_Sql);				
            }
		}catch(SQLException sqle){
			log(SojaLevel.WARNING, "错误:" + sqle.getMessage() + "\nUserId: " + dbUserId + ", 语句: " + ls_Sql);
			throw getDbSQLExceptionTranslator().buildDbSQLException("execute String[]", sqle, sql);		
		}finally{
			if(stmt != null){
				try{
					stmt.close();
				}catch(Exception ignorRuntimeException){}
			}
			this.closeConnection(connection);
		}
		return db_Return;
	}
	
	/** 执行改变资料库内容之SQL语句(CUD), 只有Update有权限 */
	@Override
	public boolean execute(Collection sql) throws SQLException, UnauthorizedException{
		if(!permission.hasAdvanced(Permission.DATA_RIGHTS))
			throw new UnauthorizedException("没有更新数据库的权限!");
	
		boolean db_Return = false;
		Statement stmt = null;
		String ls_Sql = null;
		Connection connection = null;
		
		try{
			connection = createConnection();
			stmt = connection.createStatement();
			
			Iterator iSql = sql.iterator();
			while( iSql.hasNext() ){						
				Object lo_Sql = iSql.next();
				
				// A null element aborts the remaining statements with an SQLException. A
				// StringBuffer or any other object is executed as its toString text.
				if( lo_Sql==null ){
					throw new SQLException("SQL语句为NULL");
				}else if( lo_Sql instanceof String ){
					ls_Sql = this.getDbProvider().refreshSql((String)lo_Sql);
				}else if(lo_Sql instanceof StringBuffer) {
					ls_Sql = this.getDbProvider().refreshSql(((StringBuffer)lo_Sql).toString());
				}else {
					ls_Sql = this.getDbProvider().refreshSql("" + lo_Sql);
				}
				
				log(SojaLevel.FINEST, "语句: " + ls_Sql);
				db_Return = stmt.execute(ls_Sql);				
            }
		}catch(SQLException sqle){
			log(SojaLevel.WARNING, "错误:" + sqle.getMessage() + "\nUserId: " + dbUserId + ", 语句: " + ls_Sql);
			throw getDbSQLExceptionTranslator().buildDbSQLException("execute collection", sqle, sql);		
		}finally{
			if(stmt != null){
				try{	
					stmt.close();
				}catch(Exception ignorRuntimeException){}
			}
			this.closeConnection(connection);
		}
		return db_Return;
	}
	
	/**
	 * 产生ResultSet
	 * @param sql 相关SQL语句
	 * @return 返回ResultSet
	 */
	private ResultSet executeQuery(Statement pstmt, String sql) throws SQLException{		
		ResultSet rs = null;
		try{
			if( pstmt != null ){
                // A PreparedStatement has its SQL and bound parameters already, so it runs with no
                // argument. A plain Statement is given the SQL text.
                if( pstmt instanceof PreparedStatement ){
                	rs = ((PreparedStatement)pstmt).executeQuery();
                }else{
                	rs = pstmt.executeQuery(sql);
                }
			
                if( rs==null ){
				     log(SojaLevel.FINEST, "executeQuery: Result is null!");
                }
                
                // isBeforeFirst is false for a result with no rows, which is logged at FINEST only
                // and does not stop the call.
                if(!rs.isBeforeFirst()){
                	 log(SojaLevel.FINEST, "executeQuery: ResultSet is blank!");
                }
        	}else{
				log(SojaLevel.WARNING, "executeQuery: pstmt is null!");
        	}
		}catch(SQLException sqle){
			log(SojaLevel.WARNING, "systemId=" + systemId + ", UserId: " + dbUserId + ", 错误: " + sqle.getMessage() + "\n语句: " + sql);
			throw getDbSQLExceptionTranslator().buildDbSQLException("executeDbQuery", sqle, sql);
		}
		
		return rs;
	}

	@Override
	public void setQueryFilter(SearchFilter searchFilter) {
		this.searchFilter = searchFilter;
	}
	
	/**
	 * 执行最后 setSql/setPstmt 所指定的SQL语句, 每次调用返回下一段数据
	 * @return 数据记录列表
	 */
	@Override
	public DbResultSet executeDbQuery() throws SQLException{
		// Each call moves the window forward by getMaxRow rows. With maxRow 2000, the first call
		// after setSql reads rows 1..2000, the next 2001..4000, and so on.
		startRow = endRow + 1;
		
		// From the second window on, the parameters cloned by the previous call replace the live
		// set, which clearParameters emptied after that call.
		if (startRow > 1 && parametersForDbQuery != null) {
			parameters = parametersForDbQuery;	
		}
		    
		endRow = startRow + getMaxRow() - 1;

		DbResultSet dbrs = executeDbQuery(sql, startRow, endRow, parameters);

		return dbrs;
	}

	/**
	 * 执行指定的SQL语句, 可以把 sql 当参数直接执行
	 * @param sql SQL语句
	 * @return 数据记录列表
	 */
	@Override
	public DbResultSet executeDbQuery(String sql) throws SQLException{
		return executeDbQuery(sql,1,getMaxRow(),parameters);
	}
	@Override
	public DbResultSet executeDbQuery(String sql, DbParameters dbParameters) throws SQLException{
		return executeDbQuery(sql,1,getMaxRow(),dbParameters);
	}	

	/**
	 * 执行指定的SQL语句, 可以把 sql 当参数直接执行
	 * @param sql SQL语句
	 * @param startRow	返回输出之开始笔数
	 * @param endRow	返回输出之结束笔数
	 * @return 数据记录列表
	 */
	@Override
	public DbResultSet executeDbQuery(String sql, int startRow, int endRow) throws SQLException {
		return executeDbQuery(sql, startRow, endRow, parameters);
	}	
	
	/**
	 * 执行指定的SQL语句, 可以把 sql 当参数直接执行
	 * @param sql SQL语句
	 * @param startRow	返回输出之开始笔数
	 * @param endRow	返回输出之结束笔数
	 * @return 数据记录列表
	 */
	@Override
	public DbResultSet executeDbQuery(String sql, int startRow, int endRow, DbParameters dbParameters) throws SQLException{
		PreparedStatement pstmt = null;
		Statement stmt = null;
		ResultSet rs = null;
		DbResultSet dbrs;
		Connection connection = null;
		StopWatch stopWatch = new StopWatch();
		try{
			
			// Stores the SQL and the window so a following executeDbQuery() continues from endRow
			// + 1 of this call.
			this.sql = sql;
			this.startRow = startRow;
			this.endRow = endRow;
			dbrs = null;
  
			// 是否从数据缓冲区中取得
			String hashCode = null;
			// The cache is consulted only while enableDataCache has set a positive lifetime for
			// this call.
			if(dataLifeTime > 0){
				// The cache key is the prefix, "_", and the int sum of two hash codes: one for the
				// SQL, one for the window, parameter, filter and shift text. If the hashes were 5 and 7 with
				// prefix "A", the key would be "A_12". Different queries can therefore map to the
				// same key.
				hashCode = StringUtils.nullToString(preDataName) + "_" + 
						(sql.hashCode() + (("startRow=" + startRow + ", endRow=" + endRow + ",parameters=" + dbParameters.toString() + ",searchFilter=" + searchFilter + ",shifts=" + lm_Shifts).hashCode())); 
		
				if (dataCacheManager != null) {
					dbrs = (DbResultSet) dataCacheManager.getDataCache().get(hashCode);
				}
			}

			if(dbrs != null){

				log(SojaLevel.FINEST, "从缓冲池中获取数据!" + "CacheName=" + dataCacheManager.getCacheName() +
											", Id=" + dataCacheManager.getDataCache().getCacheId() + 
											", 数据数量=" + dbrs.getRowCount() + 
											", key=" + hashCode + ", 语句: " + sql);

                // 将数据指标指向开始
				dbrs.beforeFirst();
			}else{
				connection = createConnection();

				log(SojaLevel.FINER, "语句: " + sql + ", 过滤器(searchFilter): " + searchFilter);

				// Non-empty parameters are bound into a PreparedStatement created with the
				// configured result-set type. Without parameters a plain Statement runs the SQL
				// text.
				if(!dbParameters.isEmpty()){
					// 动态参数
					pstmt = connection.prepareStatement(sql, resultSetType, resultSetConcurrency);				
					dbParameters.setLoggerManager(loggerManager);
					dbParameters.setSql(sql);
					dbParameters.bind(getDbProvider(), pstmt);
				    rs = executeQuery(pstmt, sql);					
				}else{
					stmt = connection.createStatement(resultSetType, resultSetConcurrency);
				    rs = executeQuery(stmt, sql);  
				}

				if(rs == null){
					log(SojaLevel.FINER, "executeDbQuery: Result is null!");
				}

				// The DbResultSet receives the window, filter and shifts along with rs. rs itself
				// is closed in the finally block below, before the caller ever uses the returned
				// object.
				dbrs = new DbResultSet(getLogLevel(), getDbProvider(), lm_Shifts, rs, searchFilter, startRow, endRow);

				if (dataLifeTime > 0 && (dataCacheManager != null)) {
					// 将结果集存入缓冲池内
					DataBuilder dataBuilder = new DataBuilderForDbResultSet(dbrs);
					DataEntry dataEntry = new DataEntryImpl();
					// The entry's own key and database type are left empty, and the entry is
					// stored in the cache under the computed hashCode key.
					dataEntry.setKey("");
					dataEntry.setDbType("");
					dataEntry.setDataBuilder(dataBuilder);
					dataEntry.setLifeTime(dataLifeTime);

					dataCacheManager.getDataCache().assign(hashCode, dataEntry);
					dataCacheManager.getDataCache().get(hashCode);
					
					log(SojaLevel.FINER, 
							"数据写入缓冲池(" + dataCacheManager.getCacheName() + ":" + dataCacheManager.getDataCache().getCacheId() + ") , 记录数: " + dbrs.getRowCount() + 
							", key: " + hashCode + ", dataLifeTime: " + dataLifeTime / 1000 + "s");
				}
			}
			// The clone must be taken before clearParameters empties the live set, because
			// dbParameters is often that same shared object. Cloning afterwards would save an
			// empty set for paging.
			if(dbParameters != null){
				parametersForDbQuery = (DbParameters)dbParameters.clone();
			}else{
				parametersForDbQuery = null;
			}
			//标记已使用
			clearParameters();
		}finally{
			Stops.addStop("[DbStatement] " + sql, stopWatch);
			// Cache settings are cleared even when the query fails, so a failed call never leaves
			// caching switched on for the next query.
			dataLifeTime = 0;
			preDataName = null;
			if(rs != null){
				try{
					rs.close();
				}catch(Exception ignored){}
			}
			if(pstmt != null){
				try{	
					pstmt.close();
				}catch(Exception ignored){}		
			}
			if(stmt != null){
				try{
					stmt.close();
				}catch(Exception ignored){}
			}
			// With autoClose true this commits and returns the connection. With autoClose false
			// the held connection stays open.
			this.closeConnection(connection);
		}
		return dbrs;
	}
	
	/**
	 * 执行数据库更新语句
	 * @param sql SQL语句
	 * @return  影响数据库的记录数
	 */
	@Override
	public int executeUpdate(String sql) throws SQLException, UnauthorizedException{
		return executeUpdate(sql,parameters);
	}
	@Override
	public int executeUpdate(String sql, DbParameters dbParameters) throws SQLException, UnauthorizedException{
		// A single parameter set is wrapped in a one-element collection so it goes through the
		// batch path below.
		Vector vector = new Vector();
		dbParameters.setLoggerManager(loggerManager);
		vector.add(dbParameters);
		return executeUpdate(sql,vector);
	}
	
	/**
	 * 执行数据库更新语句
	 * @param sql SQL语句
	 * @param cParameters PreparedStatement参数集
	 * @return  影响数据库的记录数
	 */
	@Override
	public int executeUpdate(String sql, Collection cParameters) throws SQLException, UnauthorizedException{
		// One statement is prepared once and executed once per parameter set, all in one
		// transaction, and the row counts are summed. For example, three sets that each update 2
		// rows return 6.
		if(!permission.hasAdvanced(Permission.DATA_RIGHTS)){
			throw new UnauthorizedException("没有更新数据库的权限!");			
		}
		
		int li_return = 0;
		int li_Update;
		Connection conn = null;
		PreparedStatement pstmt = null;
		Connection connection = null;
		StopWatch stopWatch = new StopWatch();
		
		try{		
			DbParameters dbParameters = null;
			try{
				connection = createConnection();
				conn = connection;
				// Auto-commit is turned off so that the commit below or the rollback on failure
				// covers every parameter set together.
				conn.setAutoCommit(false);
							
				String ls_Sql = this.getDbProvider().refreshSql(sql);
				log(SojaLevel.FINE, "语句: " + ls_Sql + ", 参数个数: " + cParameters.size());
				
				pstmt = createPreparedStatement(connection, ls_Sql);
				Iterator iParameters = cParameters.iterator();
				while( iParameters.hasNext() ){
					dbParameters = (DbParameters)iParameters.next();					
					dbParameters.setLoggerManager(loggerManager);
					dbParameters.setSql(ls_Sql);
					dbParameters.bind(getDbProvider(), pstmt);

					li_Update = pstmt.executeUpdate();
					
					log(SojaLevel.FINE, "执行Update成功, 返回值: " + li_Update);
					
					li_return = li_return + li_Update;
				}
				conn.commit();
				
				//标记已使用
				clearParameters();
			}catch(SQLException sqle){
				if(conn != null){
					// Any SQLException undoes all executions of this batch, and the translated
					// exception is then thrown.
					conn.rollback();
				}

				log(SojaLevel.WARNING, "错误: " + sqle.getMessage() + "\nUserId: " + dbUserId + ", 语句: " + sql + "dbParameters: " + dbParameters);
				throw getDbSQLExceptionTranslator().buildDbSQLException("executeDbQuery with collection parameters", sqle, sql);
			}
		}finally{
			Stops.addStop("[DbStatement] " + sql, stopWatch);
			if(pstmt != null){
				try{
					pstmt.close();
				}catch(Exception ignored){}
			}
			this.closeConnection(connection);			
		}

		return li_return;
	}
	
	/**
	 * 执行数据库更新语句
	 * @param sql SQL语句
	 * @return  影响数据库的记录数
	 */
	@Override
	public int executeUpdate(String[] sql) throws SQLException, UnauthorizedException{
		// Each element is prepared and run without parameters, all in one transaction, and the row
		// counts are summed.
		if(!permission.hasAdvanced(Permission.DATA_RIGHTS))
			throw new UnauthorizedException("没有更新数据库的权限!");
			
		int li_return = 0;
		Connection conn = null;
		PreparedStatement pstmt = null;
		String ls_Sql = null; 
		Connection connection = null;
		StopWatch stopWatch = new StopWatch();
		
		try{
			connection = createConnection();
			conn = connection;
			conn.setAutoCommit(false);
			log(SojaLevel.FINE, "开始执行 " + sql.length + " 个语句");
			
			for(int i=0;i < sql.length;i++){
				ls_Sql = this.getDbProvider().refreshSql(sql[i]);
				
				log(SojaLevel.FINEST, "语句: " + ls_Sql);
				
				pstmt = createPreparedStatement(connection, ls_Sql);
				li_return = li_return + pstmt.executeUpdate();
				// Each statement is closed before the next one is prepared. The finally block may
				// close the last one again, and any error from that is ignored.
				pstmt.close();
            }
			conn.commit();
			//标记已使用
			clearParameters();
		}catch(SQLException sqle){
			if(conn != null){
				conn.rollback();
			}
			log(SojaLevel.WARNING, "错误: " + sqle.getMessage() + "\nUserId: " + dbUserId + ", 语句: " + ls_Sql);
			throw getDbSQLExceptionTranslator().buildDbSQLException("executeUpdate String[]", sqle, sql);
		}finally{
			Stops.addStop("[DbStatement] " + sql, stopWatch);
			if(pstmt != null){
				try{
					pstmt.close();
				}catch(Exception ignored){}
			}
			this.closeConnection(connection);
		}

		return li_return;
	}
	
	/**
	 * 执行数据库更新语句
	 */
	@Override
	public int executeUpdate(String[] sql, DbParameters[] dbParameters) throws SQLException, UnauthorizedException{
		if(!permission.hasAdvanced(Permission.DATA_RIGHTS)){
			throw new UnauthorizedException("没有更新数据库的权限!");
		}
		
		// This check runs before any connection is opened. Null arrays or unequal lengths throw
		// UnauthorizedException; for example, two statements with three parameter sets are
		// refused.
		if(sql == null || dbParameters == null || (sql.length != dbParameters.length) ){
			throw new UnauthorizedException("语句(SQL)的个数和参数(DbParemeter)的个数必须相同");
		}
		
		StopWatch stopWatch = new StopWatch();
		int li_return = 0;
		Connection conn = null;
		PreparedStatement pstmt = null;
		String ls_Sql = null; 
		Connection connection = null;
		try{
			connection = createConnection();
			conn = connection;
			conn.setAutoCommit(false);
			log(SojaLevel.FINE, "开始执行 " + sql.length + " 个语句");
	
			for(int i=0;i < sql.length;i++){
				ls_Sql = this.getDbProvider().refreshSql(sql[i]);
				log(SojaLevel.FINEST, "语句: " + ls_Sql);
				pstmt = createPreparedStatement(connection, ls_Sql);
				// A null entry runs its statement with no parameters bound, and sql[i] is paired
				// with dbParameters[i].
				if(dbParameters[i] != null){
					dbParameters[i].setSql(ls_Sql);
					dbParameters[i].bind(getDbProvider(), pstmt);
				}
				li_return = li_return + pstmt.executeUpdate();
				pstmt.close();
            }
			conn.commit();
			//标记已使用
			clearParameters();
		}catch(SQLException sqle){
			if(conn != null){
				conn.rollback();
			}
			log(SojaLevel.WARNING, "错误: " + sqle.getMessage() + "\nUserId: " + dbUserId + ", 语句: " + ls_Sql);
			throw getDbSQLExceptionTranslator().buildDbSQLException("executeUpdate String[]", sqle, sql);
		}finally{
			Stops.addStop("[DbStatement] " + sql, stopWatch);
			if(pstmt != null){
				try{	
					pstmt.close();
				}catch(Exception ignored){}
			}
			this.closeConnection(connection);
		}
		return li_return;
	}
	
	/**
	 * 执行数据库更新语句
	 */
	@Override
	public int executeUpdate(Collection sql) throws SQLException, UnauthorizedException{
		if(!permission.hasAdvanced(Permission.DATA_RIGHTS))
			throw new UnauthorizedException("没有更新数据库的权限!");
		
		StopWatch stopWatch = new StopWatch();
		int li_return = 0;
		Connection conn = null;
		PreparedStatement pstmt = null;
		String ls_Sql = null; 
		Connection connection = null;
		try{
			connection = createConnection();
			conn = connection;
			conn.setAutoCommit(false);

			log(SojaLevel.FINE, "开始执行 " + sql.size() + " 个语句");
			
			Iterator iSql = sql.iterator();
			while( iSql.hasNext() ){
				// Every element must be a String; other types fail the cast with a
				// ClassCastException, which rolls the batch back. This variant does not clear
				// the parameters afterwards.
				ls_Sql = this.getDbProvider().refreshSql((String)iSql.next());
				
				log(SojaLevel.FINEST, "语句: " + ls_Sql);
				
				pstmt = createPreparedStatement(connection, ls_Sql);
				li_return = li_return + pstmt.executeUpdate();
				pstmt.close();
            }
			conn.commit();
		}catch(SQLException sqle){
			if(conn != null){
				conn.rollback();
			}
			log(SojaLevel.WARNING, "错误: " + sqle.getMessage() + "\nUserId: " + dbUserId + ", 语句: " + ls_Sql);
			throw getDbSQLExceptionTranslator().buildDbSQLException("executeUpdate collection", sqle, ls_Sql);
		}catch(RuntimeException rex){
			if(conn != null){
				conn.rollback();
			}
			throw rex;
		}finally{
			Stops.addStop("[DbStatement] " + sql, stopWatch);
			if(pstmt != null){
				try{	
					pstmt.close();
				}catch(Exception ignored){}
			}
			this.closeConnection(connection);
		}
		return li_return;
	}
	
	/**
	 * 执行数据库更新语句
	 * @return  影响数据库的记录数
	 */
	@Override
	public int executeUpdate() throws SQLException, UnauthorizedException{
		// Runs the SQL set by setSql or setPstmt, bound with the shared parameters.
		return executeUpdate(sql);
	}	
	
	/**
	 * 执行存储过程语句
	 * @param sql CallableStatement 语句
	 * @return  影响数据库的记录数
	 */
	@Override
	public int executeCallable(String sql) throws SQLException, UnauthorizedException{
		return executeCallable(sql,parameters);
	}
	@Override
	public int executeCallable(String sql, DbParameters dbParameters) throws SQLException, UnauthorizedException{
		// Wraps one parameter set so it goes through the collection overload, which sets the
		// logger and binds it.
		Vector vector = new Vector();
		vector.add(dbParameters);
		return executeCallable(sql,vector);
	}
	
	/**
	 * 执行存储过程语句
	 * @param sql SQL语句
	 * @param cParameters CallableStatement 参数集
	 * @return  影响数据库的记录数
	 */
	@Override
	public int executeCallable(String sql, Collection cParameters) throws SQLException, UnauthorizedException{
		if(!permission.hasAdvanced(Permission.DATA_RIGHTS)){
			throw new UnauthorizedException("没有更新数据库的权限!");			
		}

		int li_return = 0;
		StopWatch stopWatch = new StopWatch();
		Connection conn = null;
		CallableStatement cstmt = null;
		Connection connection = null;
		try{
			connection = createConnection();
			conn = connection;
			conn.setAutoCommit(false);
			String ls_Sql = this.getDbProvider().refreshSql(sql);
			log(SojaLevel.FINEST, "语句: " + ls_Sql + ", 参数个数: " + cParameters.size());
			cstmt = this.createCallableStatement(connection, ls_Sql);
			Iterator iParameters = cParameters.iterator();
			while(iParameters.hasNext()){
				DbParameters dbParameters = (DbParameters)iParameters.next();
				dbParameters.setLoggerManager(loggerManager);
				dbParameters.setSql(ls_Sql);
				dbParameters.bind(getDbProvider(), cstmt);				
				// Each parameter set calls the procedure once inside one transaction, and the
				// update counts from executeUpdate are added up.
				li_return = li_return + cstmt.executeUpdate();
			}
			conn.commit();
			//标记已使用
			clearParameters();
		}catch(SQLException sqle){
			if(conn != null){
				conn.rollback();
			}
			log(SojaLevel.WARNING, "错误: " + sqle.getMessage() + "\n语句: " + sql);
			throw getDbSQLExceptionTranslator().buildDbSQLException("executeCallable sql with collection parameter", sqle, sql);
		}finally{
			Stops.addStop("[DbStatement] " + sql, stopWatch);
			if(cstmt != null){
				try{
					cstmt.close();
				}catch(Exception ignored){}
			}
			this.closeConnection(connection);
		}

		return li_return;
	}
	
	/**
	 * 执行存储过程语句
	 * @param sql CallableStatement 语句
	 * @return  影响数据库的记录数
	 */	
	@Override
	public int executeCallable(String[] sql) throws SQLException, UnauthorizedException{
		if(!permission.hasAdvanced(Permission.DATA_RIGHTS))
			throw new UnauthorizedException("没有更新数据库的权限!");
		
		int li_return = 0;
		StopWatch stopWatch = new StopWatch();
		Connection conn = null;
		CallableStatement cstmt = null;
		String ls_Sql = null; 
		Connection connection = null;
		try{
			connection = createConnection();
			conn = connection;
			conn.setAutoCommit(false);
			log(SojaLevel.FINE, "开始执行 " + sql.length + " 个语句");
	
			for(int i=0;i < sql.length;i++){
				ls_Sql = this.getDbProvider().refreshSql(sql[i]);

				log(SojaLevel.FINEST, "语句: " + ls_Sql);
				
				cstmt = createCallableStatement(connection, ls_Sql);
				li_return = li_return + cstmt.executeUpdate();
				// Each callable is closed before the next is prepared, and all of them commit
				// together below.
				cstmt.close();
            }
			conn.commit();
			//标记已使用
			clearParameters();
		}catch(SQLException sqle){
			if(conn != null){
				conn.rollback();
			}
			log(SojaLevel.WARNING, "错误: " + sqle.getMessage() + "\nUserId: " + dbUserId + ", 语句: " + ls_Sql);
			throw getDbSQLExceptionTranslator().buildDbSQLException("executeCallable String[]", sqle, sql);
		}finally{
			Stops.addStop("[DbStatement] " + sql, stopWatch);
			if(cstmt != null){
				try{
					cstmt.close();
				}catch(Exception ignored){}
			}
			this.closeConnection(connection);
		}
		
		return li_return;
	}

	/**
	 * 执行存储过程语句
	 * @param sql CallableStatement 语句
	 * @return  影响数据库的记录数
	 */			
	@Override
	public int executeCallable(Collection sql) throws SQLException, UnauthorizedException{
		if(!permission.hasAdvanced(Permission.DATA_RIGHTS))
			throw new UnauthorizedException("没有更新数据库的权限!");
		
		int li_return = 0;
		StopWatch stopWatch = new StopWatch();
		Connection conn = null;
		CallableStatement cstmt = null;
		String ls_Sql = null;
		Connection connection = null;
		try{
			connection = createConnection();
			conn = connection;
			conn.setAutoCommit(false);

			log(SojaLevel.FINE, "开始执行 " + sql.size() + " 个语句");
			
			Iterator iSql = sql.iterator();
			while(iSql.hasNext()){
				// Elements are cast to String, so any other type throws ClassCastException, which
				// is rolled back below. This variant does not clear the parameters afterwards.
				ls_Sql = this.getDbProvider().refreshSql((String)iSql.next());
				
            	log(SojaLevel.FINEST, "语句: " + ls_Sql);
            	
            	cstmt = createCallableStatement(connection, ls_Sql);
				li_return = li_return + cstmt.executeUpdate();
				cstmt.close();
            }
			conn.commit();
		}catch(SQLException sqle){
			if(conn != null){
				conn.rollback();
			}
			log(SojaLevel.WARNING, "错误: " + sqle.getMessage() + "\nUserId: " + dbUserId + ", 语句: " + ls_Sql);
			throw getDbSQLExceptionTranslator().buildDbSQLException("executeUpdate collection", sqle, sql);
		}catch(RuntimeException rex){
			if(conn != null){
				conn.rollback();
			}
			throw rex;
		}finally{
			Stops.addStop("[DbStatement] " + sql, stopWatch);
			if(cstmt != null){
				try{
					cstmt.close();
				}catch(Exception ignored){}
			}
			this.closeConnection(connection);
		}
		
		return li_return;
	}
	
	/**
	 * 执行CallableStatement
	 * @return  影响数据库的记录数
	 */	
	@Override
	public int executeCallable() throws SQLException, UnauthorizedException{
		// Calls the SQL set by setSql or setPstmt, bound with the shared parameters.
		return executeCallable(sql);
	}

	/**
	 * 执行SQL语句, 并返回 Row 格式的单一数据记录
	 */
	@Override
	public Row executeRowQuery(String ls_Sql) throws SQLException{
		DbResultSet dbrs = this.executeDbQuery(ls_Sql);

		// Runs through executeDbQuery with the window 1..getMaxRow and returns only the first row,
		// or null when the query returns no rows.
		return (dbrs.next())? dbrs.getRow() : null;
	}

	/**
	 * 执行SQL语句, 并返回本语句在第一字段所查询出来之值
	 */	
	@Override
	public String executeValueQuery(String ls_Sql) throws SQLException{
		return this.executeValueQuery(ls_Sql, 1);
	}

	/**
	 * 执行SQL语句, 并返回指定字段所查询出来之值
	 */	
	@Override
	public String executeValueQuery(String ls_Sql, int i) throws SQLException{
		try{
			DbResultSet dbrs = this.executeDbQuery(ls_Sql);

			// The column index is handed to Row.getString unchanged. A missing column becomes a
			// plain SQLException, and a query with no rows returns null.
			return (dbrs.next())? dbrs.getRow().getString(i) : null;
		}catch(NoSuchColumnException nscex){
			throw new SQLException("该字段不存在(NoSuchColumnException)!");
		}
	}	

	/**
	 * 执行SQL语句, 并返回指定字段所查询出来之值
	 */	
	@Override
	public String executeValueQuery(String ls_Sql, String ls_ColumnName) throws SQLException{
		try{
			DbResultSet dbrs = this.executeDbQuery(ls_Sql);

			// Same as the index form but looks the column up by name, and the name is included in
			// the error message.
			return (dbrs.next())? dbrs.getRow().getString(ls_ColumnName) : null;
		}catch(NoSuchColumnException nscex){
			throw new SQLException("该字段(" + ls_ColumnName + ")不存在(NoSuchColumnException)!");
		}
	}	

	/**
	 * 关闭使用中之连结 
	 */
	@Override
	public void close(){
		// Commits and returns the held connection whatever autoClose is, ignoring commit errors.
		// It then clears the field so a later call opens a fresh connection.
		if(connection != null){
			try{
				connection.commit();
			}catch(Exception ignored){}

			connectionCreator.closeConnection(connection);
			connection = null;
		}
	}
	
	/**
	 * 数据库产品名称
	 */
	@Override
	public DbProvider getDbProvider(){
		// An UNKNOWN provider is asked for again on every call rather than cached, so a provider
		// that is only known later still gets picked up.
		if(dbProvider == null || DbProvider.UNKNOWN.equals(dbProvider)){
			dbProvider = connectionCreator.getDbProvider();
		}

		return dbProvider;
	}	
	
	/**
	 * 获取元数据
	 * 如果需要返回空对象，调用出需要try-catch SQLException
	 */
	@Override
	public DatabaseMetaData getMetaData() throws SQLException{
		DatabaseMetaData metaData;
		Connection connection = null;
		try{
			connection = createConnection();
			metaData = connection.getMetaData();
		}finally{
			this.closeConnection(connection);
		}

		return metaData;
	}
	
	/**
	 * 将日志记录到日志器中
	 * 
	 * log根据配置的LogManager确定日志的存放方式
	 */
	private void log(SojaLevel level, String info){
		// Lower levels compare as smaller here, so with logLevel FINE, FINE and WARNING messages
		// are written while FINEST ones are dropped.
		if( logLevel.compareTo(level) <= 0 ){
			loggerManager.log(level, "[DbStatementImpl] userId="+dbUserId+", " + info );
		}
	}
	
	/**
	 * 对象回收时关闭仍在使用的连接
	 */
	@Override
	protected void finalize() throws Throwable{
		// If the object is collected without close(), a connection still held after
		// setAutoClose(false) is committed and returned here.
		super.finalize();
		close();
	}

	/**
	 * 在已经建立的连接上创建PreparedStatement
	 */
	private PreparedStatement createPreparedStatement(Connection connection, String sql) throws SQLException{
		// Uses the same result-set type and concurrency as queries, which setPstmt can change.
		return connection.prepareStatement(sql, resultSetType, resultSetConcurrency); 
	}

	/**
	 * 在已经建立的连接上创建CallableStatement
	 */
	private CallableStatement createCallableStatement(Connection connection, String sql) throws SQLException{
		// Callables use the driver's default result-set type and concurrency.
		return connection.prepareCall(sql);
	}

	/**
	 * get corresponding DbSQLExceptionTranslator
	 */
	private DbSQLExceptionTranslator getDbSQLExceptionTranslator(){
		// NOTE: 请根据使用的不同数据库进行处理
		DbProvider dbProvider = getDbProvider();
		// Oracle connections get the Oracle translator, SQL Server connections get the SQL Server
		// one, and every other provider also falls back to the Oracle translator.
		return (dbProvider.equals(DbProvider.ORACLE))     ? new DbSQLExceptionTranslatorOracle() : 
			   (dbProvider.equals(DbProvider.SQLSERVER))  ? new DbSQLExceptionTranslatorSqlServer() : 
				   new DbSQLExceptionTranslatorOracle();
	}
}
