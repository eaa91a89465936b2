package soja.console;

import java.util.Map;

import soja.base.SojaLog;

/**
 * use for maintenance log at runtime
 * 
 */
public class Log {
	
	/**
	 * get command note
	 * @return StringBuffer
	 */
	public StringBuffer note() {
		return new StringBuffer("manager log file and config");
	}
	

	/**
	 * show log usage information
	 * 
	 * @return StringBuffer
	 */
	public StringBuffer show() {
		return new StringBuffer("show log information");
	}
	
	/**
	 * get log info about Soja current level and LoggerManager class
	 * use SojaLog.getLogLevel() method obtain level
	 * @param properties Map
	 * @return StringBuffer
	 */
	public StringBuffer show(Map properties) {
		String lf = Center.getLf(properties);
		StringBuffer lsb = new StringBuffer();
		lsb.append("Soja LogLevel: " + SojaLog.getLogLevel().getName() + lf);
		lsb.append("Soja LoggerManager Class: " + SojaLog.getLoggerManager().getClass().getName() + lf);
		return lsb;
	}
	
	/**
	 * usage for flush method
	 * @return StringBuffer
	 */
	public StringBuffer flush() {
		return new StringBuffer("flush log info in memory");
	}
 
	/**
	 * flush log file
	 * 
	 * @param properties Map
	 * @return StringBuffer
	 */
	public StringBuffer flush(Map properties) {
		SojaLog.getLoggerManager().flush();
		return new StringBuffer("flush ok.");
	}
	
	/**
	 * usage for reload method
	 * @return StringBuffer
	 */
	public StringBuffer reload() {
		return new StringBuffer("reload log config");
	}
 
	/**
	 * reload log config
	 * 
	 * @param properties Map
	 * @return StringBuffer
	 */
	public StringBuffer reload(Map properties) {
		SojaLog.getLoggerManager().reload();
		return new StringBuffer("reload ok.");
	}
}
