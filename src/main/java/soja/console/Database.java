/*
 * Lists and clears the database connection pools held by DbResource, as a console object that
 * Center creates from the name "database" and calls through reflection. Each command has a
 * no-argument form returning the usage text shown by help, and a Map form that does the work; the
 * Map carries the line feed and the session key that Center.hasRights checks before clear runs.
 */
package soja.console;

import java.util.Iterator;
import java.util.Map;

import soja.database.DbConnection;
import soja.database.DbResource;

/**
 * Database, maintain databases used by this application
 * 
 */
public class Database {

	/**
	 * get command note
	 * @return StringBuffer
	 */
	public StringBuffer note() {
		return new StringBuffer("manager database connection pool");
	}
	
	/**
	 * usage for show method
	 * 
	 * @return StringBuffer
	 */
	public StringBuffer show() {
		return new StringBuffer("show database connection pool information");
	}
	
	/**
	 * get database connection information
	 * 
	 * @param properties Map
	 * @return StringBuffer
	 */
	public StringBuffer show(Map properties) {
		String lf = Center.getLf(properties);
		StringBuffer lsb = new StringBuffer();
		Map lm_DbConnections = DbResource.getDbConnections();
		// An empty pool map gives an empty result, not a message.
		boolean empty = lm_DbConnections.isEmpty();
		try {
			if( !empty ) {
				int i = 0;
				Iterator lit_DbConnections = lm_DbConnections.keySet().iterator();
				while( lit_DbConnections.hasNext() ) {
					String ls_Key = (String) lit_DbConnections.next();
					DbConnection dbConnection = (DbConnection) lm_DbConnections.get(ls_Key);
					// An exception here ends the listing, keeps the lines already written and
					// appends the error message after them.
					lsb.append((++i) + ") key=" + ls_Key + ", userName=" + dbConnection.getMetaData().getUserName() +
								", numActive=" + dbConnection.getNumActive() + ", numIdle=" + dbConnection.getNumIdle() + lf);
				}
			}
		} catch( Exception e ) {
			lsb.append("访问应用数据库出现错误" + e.getMessage());
		}
		return lsb;
	}
	
	/**
	 * usage for clear method
	 * 
	 * @return StringBuffer
	 */
	public StringBuffer clear() {
		return new StringBuffer("show database connection pool information");
	}

	/**
	 * clear database query datacache
	 * 
	 * @param properties Map
	 * @return StringBuffer
	 */
	public StringBuffer clear(Map properties) {
		StringBuffer lsb = new StringBuffer();
		if( Center.hasRights(properties) ) {
			Map lm_DbConnections = DbResource.getDbConnections();
			Iterator lit_DbConnections = lm_DbConnections.keySet().iterator();
			String lf = Center.getLf(properties);
			while( lit_DbConnections.hasNext() ) {
				String ls_Key = (String) lit_DbConnections.next();
				DbConnection dbConnection = (DbConnection) lm_DbConnections.get(ls_Key);
				// A failure on one connection is recorded and the loop goes on, so the finished
				// line is still appended after failures.
				try {
					dbConnection.createDbStatement().clearDataCache(null);
				} catch( Exception e  ) {
					lsb.append("clear database failure: " + e.getMessage() + lf);
				}
			}
			lsb.append("clear database datacache finished!" + lf);
		} else {
			// Without login no cache is touched and only this message is returned.
			lsb = new StringBuffer("please login at first!");
		}
		return lsb;
	}
}
