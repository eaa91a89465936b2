package soja.database;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Date;

import soja.base.LoggerManager;
import soja.base.SojaLevel;
import soja.base.UnauthorizedException;
import soja.lang.cache.DataCacheManager;

/**
 * SOJA Data Connection Interface.
 * 
 */
public interface DbConnection
{

    /**
     * Creates a database statement
     * 
     * @return DbStatement
     * @throws SQLException
     * @throws UnauthorizedException
     */
    public DbStatement createDbStatement() throws SQLException, UnauthorizedException;

    /**
     * Creates a database statement
     * 
     * @param type
     * @return DbStatement
     * @throws SQLException
     * @throws UnauthorizedException
     */
    public DbStatement createDbStatement(Class type) throws SQLException, UnauthorizedException;

    /**
     * get the system id
     * 
     * @return String
     */
    public String getSystemId();

    /**
     * set the system id
     * 
     * @param systemId
     */
    public void setSystemId(String systemId);

    /**
     * get the process id
     * 
     * @return String
     */
    public String getProcessId();

    /**
     * set the process id
     * 
     * @param processId
     */
    public void setProcessId(String processId);

    /**
     * get the connection id
     * 
     * @return String
     */
    public String getConnectionId();

    /**
     * set the connection id
     * 
     * @param connectionId
     */
    public void setConnectionId(String connectionId);

    /**
     * Get the jdbc connection's catalog
     * 
     * @return catalog
     * @exception SQLException
     *                if a data access error occurs.
     */
    public String getCatalog() throws SQLException;

    /**
     * Get the jdbc connection's meta data
     * 
     * @return DatabaseMetaData
     * @exception SQLException
     *                if a data access error occurs.
     */
    public DatabaseMetaData getMetaData() throws SQLException;

    /**
     * Get the number of active DbConnection
     * 
     * @return int
     */
    public int getNumActive();

    /**
     * Get the number of idle DbConnection
     * 
     * @return int
     */
    public int getNumIdle();

    /**
     * Sets the level which this Loggable cares to log.
     * 
     * @param level
     *                a given log level.
     */
    public void setLogLevel(SojaLevel level);

    /**
     * Get the level which this Loggable cares to log.
     * 
     * @return SojaLevel
     */
    public SojaLevel getLogLevel();

    /**
     * Gets the caller of this connection.
     * 
     * @return a caller
     */
    public String getCaller();

    /**
     * Sets the caller of this connection.
     * 
     * @param caller
     */
    public void setCaller(String caller);

    /**
     * Logging collaborator paired with setLoggerManager. The level is set separately through
     * setLogLevel.
     */
    public LoggerManager getLoggerManager();

    public void setLoggerManager(LoggerManager loggerManager);

    /**
     * Only a setter is declared; this interface exposes no getter for the creator.
     */
    public void setConnectionCreator(ConnectionCreator connectionCreator);

    public DbProvider getDbProvider();

    public void setDbProvider(DbProvider dataSource);

    /**
     * This is a java.util.Date, paired with setBuildDate.
     */
    public Date getBuildDate();

    public void setBuildDate(Date buildDate);

    /**
     * Like setConnectionCreator, this is write-only in this interface.
     */
    public void setDataCacheManager(DataCacheManager dataCacheManager);

}
