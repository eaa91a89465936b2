package soja.log;

import javax.servlet.ServletContext;

import soja.base.Logger;
import soja.base.LoggerManager;
import soja.base.SojaLevel;
import soja.base.SojaProperties;
import soja.tools.CopierUtils;

/**
 * <p>Title: Soja框架工具</p>
 *
 * <p>Description: 日志的内部管理器, 在出现资源文件丢失, 或者其它错重要错误时, 由这个对象来记录</p>
 */
public class InnerLoggerManager implements LoggerManager  {

	private static final long serialVersionUID = -6254134137249074610L;
	
	/**
	 * Static, so every InnerLoggerManager writes through this one InnerLogger, which uses the
	 * default file and no config.
	 */
	private static Logger loggers = new InnerLogger(); // 内部使用的日志记录对象, 对于资源文件不齐全时, 使用
	
	private SojaLevel llevel_LogLevel = null; // 日志级别, 可以通过配置文件来调整, 优先度低于soja.log.debug

	/**
	 * Nothing here assigns it, so the caller passed to the logger is null.
	 */
	private String ls_Caller = null; // 调用者信息
	
	/**
	 * 复制对象
	 */	
	public Object copy() {
		return CopierUtils.copy(this);
	}

	/**
	 * 记录系统运行日志
	 * @param level 日志级别
	 * @param info 日志内容
	 * @param exception 异常
	 * @param sessionId 会话关键字
	 */
	public void log(SojaLevel level, String info, Exception exception,
					String sessionId) {
		// 日志级别应该是ALL与OFF之间, 否则报错
		if( level.getValue() <= SojaLevel.ALL.getValue()
			|| level.getValue() >= SojaLevel.OFF.getValue() ) {
			System.out.println("调用 SojaLog.log 函数时, 日志级别出错: " + level);
			level = SojaLevel.INFO; // 使用INFO级别
		}
		
		// No level filter is applied here, and llevel_LogLevel is not consulted. InnerLogger
		// itself drops anything below WARNING.
		loggers.log(ls_Caller, level, info, exception, sessionId);
	}

	/**
	 * 记录系统运行日志
	 * @param level 日志级别
	 * @param info 日志内容
	 * @param sessionId 会话关键字
	 */
	public void log(SojaLevel level, String info, String sessionId) {
		log(level, info, null, sessionId);
	}

	/**
	 * 记录系统运行日志
	 * @param level 日志级别
	 * @param info 日志内容
	 * @param exception 异常
	 */
	public void log(SojaLevel level, String info, Exception exception) {
		log(level, info, exception, null);
	}

	/**
	 * 记录系统异常日志
	 * @param level 日志级别
	 * @param exception 异常
	 */
	public void log(SojaLevel level, Exception exception) {
		log(level, "", exception, null);
	}

	/**
	 * 记录系统运行日志
	 * @param level 日志级别
	 * @param info 日志内容
	 */
	public void log(SojaLevel level, String info) {
		log(level, info, null, null);
	}

	/**
	 * 得到日志的级别
	 * @return 日志级别
	 */
	public SojaLevel getLogLevel() {
		if( llevel_LogLevel == null ) {
			// Same normalisation as the configured manager: OFF becomes INFO, and anything below
			// FINEST becomes FINEST.
			llevel_LogLevel = SojaLevel.parse(SojaProperties.getProperty("soja.log.level"));
			if( llevel_LogLevel.compareTo(SojaLevel.OFF) == 0) {
				llevel_LogLevel = SojaLevel.INFO;
			}
			if( llevel_LogLevel.compareTo(SojaLevel.FINEST) < 0) {
				llevel_LogLevel = SojaLevel.FINEST;
			}
		}

		return llevel_LogLevel;
	}

	/**
	 * 设置日志级别, 同时写入属性 soja.log.level
	 * @param level 日志级别
	 */
	public void setLogLevel(SojaLevel level) {
		if( level != null ) {
			// Writes through to soja.log.level, so other readers of that property see the change.
			// A null level only clears the cached value.
			SojaProperties.setProperty("soja.log.level", level.getName());
		}
		llevel_LogLevel = level;
	}

	/**
	 * 当系统运行过程中, 对属性进行过重新加载后, 需要调用此函数
	 */
	public void reload() {
		// Only flushes the shared logger, and InnerLogger.flush does nothing.
		loggers.flush();
	}

	/**
	 * 刷出日志, 内部日志无需刷出
	 */
	public void flush() {
	}

	/**
	 * 当系统开启时, 运行此函数
	 * @param servletContext 应用上下文
	 */
	public void initialized(ServletContext servletContext) {
	}

	/**
	 * 当系统关闭时, 运行此函数, 释放占用的资源
	 * @param servletContext 应用上下文
	 */
	public void destroyed(ServletContext servletContext) {
		// The logger is static, so this affects every instance of the manager.
		loggers.destroyed();
	}

}
