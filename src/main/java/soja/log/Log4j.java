package soja.log;

import java.util.Properties;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.xml.DOMConfigurator;

import soja.base.AbstractLogger;
import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.SojaProperties;
import soja.base.StringUtils;

/**
 * <p>Title: Soja框架工具 </p>
 *
 * <p>第三方日志工具Log4j的实现类</p>
 *
 * <p>Properties 日志控制文件格式</p>
 * <pre>
### direct log messages to stdout ###
log4j.appender.stdout=org.apache.log4j.ConsoleAppender
log4j.appender.stdout.Target=System.out
log4j.appender.stdout.layout=org.apache.log4j.PatternLayout
log4j.appender.stdout.layout.ConversionPattern=%d{ABSOLUTE} %5p %c{1}:%L - %m%n

### direct messages to file hibernate.log ###
log4j.appender.file=org.apache.log4j.FileAppender
log4j.appender.file.File=hibernate.log
log4j.appender.file.layout=org.apache.log4j.PatternLayout
log4j.appender.file.layout.ConversionPattern=%d{ABSOLUTE} %5p %c{1}:%L - %m%n

### set log levels - for more verbose logging change 'info' to 'debug' ###
log4j.rootLogger=warn, stdout, file

log4j.logger.org.hibernate=info

### log just the SQL
log4j.logger.org.hibernate.SQL=info

### info just the JDBC bind parameters ###
log4j.logger.org.hibernate.type=info

### log schema export/update ###
log4j.logger.org.hibernate.tool.hbm2ddl=info

### enable the following line if you want to track down connection ###
### leaks in your application
log4j.logger.org.hibernate.connection.DriverManagerConnectionProvider=trace
</pre>
 *
 */
public class Log4j extends AbstractLogger {

	private static final long serialVersionUID = 950710234617402993L;

	/**
	 * Static, so the paths resolved by the first call apply to every Log4j instance.
	 */
	private static String ls_PropertyConfigurator = null;

	private static String ls_DOMConfigurator = null;

	String logFile = null; // 配置xml属性文件

	String ls_DateFormat = null; // 日志的时间格式

	/**
	 * 构造函数
	 */
	public Log4j() {
	}

	/**
	 * 构造函数
	 */
	public Log4j(Properties config) {
		super();

		setConfig(config);
	}

	/**
	 * 记录系统运行日志
	 * @param caller 调用者
	 * @param level 日志级别
	 * @param info 日志内容
	 * @param exception 异常
	 * @param sessionId 会话关键字
	 */
	public void log(String caller, SojaLevel level, String info, Exception exception,
		            String sessionId) {
		String ls_SessionId = sessionId;   // 会话关键字
		String ls_Info = "";               // 日志信息

		// Resolved once. While the property is unset, a null result is looked up again on each
		// call.
		if( ls_PropertyConfigurator == null ) {
			ls_PropertyConfigurator = getProperty("propertiesConfigFile");

			// 获得绝对路径
			if( ls_PropertyConfigurator != null ) {
				ls_PropertyConfigurator = SojaProperties.getFileNameWithPath(ls_PropertyConfigurator);
			}
		}

		if( ls_DOMConfigurator == null ) {
			ls_DOMConfigurator = getProperty("xmlConfigFile");

			// 获得绝对路径
			if( ls_DOMConfigurator != null ) {
				ls_DOMConfigurator = SojaProperties.getFileNameWithPath(ls_DOMConfigurator);
			}
		}

		// 组织日志信息
		if( ls_SessionId != null ) ls_Info += "进程: " + ls_SessionId;
		// Without a session ID, the text starts with a space. A null info adds "null".
		ls_Info += " " + info;

		// 写Exception错误信息
		if( exception != null ) {
			ls_Info += getException(exception, "\r\n");
		}

		// 获得调用者对应的日志对象
		Logger logger = Logger.getLogger(caller);

		// 初始化, 配置文件
		if( !StringUtils.isEmpty(ls_PropertyConfigurator) ) {
			// Runs on every message, not once. The properties file wins over the XML file, and
			// BasicConfigurator is used only when neither is set.
			PropertyConfigurator.configure(ls_PropertyConfigurator);
		}
		else if( !StringUtils.isEmpty(ls_DOMConfigurator) ) {
			DOMConfigurator.configure(ls_DOMConfigurator);
		}
		else if( !Logger.getRootLogger().getAllAppenders().hasMoreElements() ) {
			BasicConfigurator.configure();
		}

		// 根据日志的级别, 设定日志记录的级别
		if( SojaLog.getLogLevel().equals(SojaLevel.SEVERE) ) {
			// This first test uses the global SojaLog level, while the later ones use this
			// message's level. Otherwise the logger level follows the message level, so the
			// message always passes.
			logger.setLevel(Level.FATAL);
		}
		else if( level.equals(SojaLevel.WARNING) ) {
			logger.setLevel(Level.WARN);
		}
		else if( level.equals(SojaLevel.INFO) ) {
			logger.setLevel(Level.INFO);
		}
		else {
			logger.setLevel(Level.DEBUG);
		}

		// 输出日志
		if( level.equals(SojaLevel.SEVERE) ) {
			logger.fatal(ls_Info);
		}
		else if( level.equals(SojaLevel.WARNING) ) {
			// WARNING messages are written at log4j ERROR. Every level below INFO is written at
			// DEBUG.
			logger.error(ls_Info);
		}
		else if( level.equals(SojaLevel.INFO) ) {
			logger.info(ls_Info);
		}
		else {
			logger.debug(ls_Info);
		}
	}

  /**
   * 刷出日志, 无需处理
   */
  public void flush() {
  }

  /**
   * 当系统关闭时, 运行此函数
   */
  public void destroyed() {
  }

}
