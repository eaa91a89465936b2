package soja.log;

import javax.servlet.ServletContext;

import soja.base.Logger;
import soja.base.LoggerManager;
import soja.base.SojaLevel;
import soja.base.SojaProperties;
import soja.base.StackTrace;
import soja.base.StringUtils;
import soja.tools.CopierUtils;

/**
 * <p>Title: 简单日志管理器</p>
 * <p>Description: 将不同的日志组装在一起，统一进行管理。</p>
 */
public class SimpleLoggerManager implements LoggerManager
{
	private static final long serialVersionUID = 5788286272918202769L;

	private Logger[] loggers = null;
	private SojaLevel llevel_LogLevel = null;   //日志级别
	private Boolean lb_Caller = null;

	public SimpleLoggerManager(final Logger logger)
	{
		// A single logger is wrapped in an array so that every method loops the same way.
		loggers = new Logger[]{logger};
	}

	public SimpleLoggerManager(final Logger[] loggers)
	{
		this.loggers = loggers;
	}

	public Object copy()
	{
		return CopierUtils.copy(this);
	}

	/**
	 * 记录日志信息
	 * @param level 要记录的日志级别
	 * @param info 信息
	 * @param exception 异常对象
	 * @param sessionId 会话Id
	 */
	public void log(SojaLevel level, String info, Exception exception, String sessionId)
	{
		//检查日志级别是否有效
		if(level.getValue() <= SojaLevel.ALL.getValue() || level.getValue() >= SojaLevel.OFF.getValue())
		{
			// ALL and OFF, and anything beyond them, are bounds rather than message levels. Such a
			// level is reported to the console and logged as INFO.
			System.out.println("调用 SojaLog.log 函数时, 日志级别出错: " + level);
			level = SojaLevel.INFO;
		}

		// soja.log.caller is read once and cached until reload(). Unless it is true, the caller is
		// left empty.
		if(lb_Caller == null)
		{
			String ls_Caller = SojaProperties.getProperty("soja.log.caller");
			lb_Caller = new Boolean(StringUtils.toBoolean(ls_Caller, false));
		}

		String ls_CallerInfo = "";
		if(lb_Caller) ls_CallerInfo = StackTrace.getCaller();

		//比较当前日志记录日志的级别和设置的日志级别，当前日志级别大于等于设置的日志级别记录日志
		if (level.compareTo(llevel_LogLevel) >= 0)
		{
			// Every logger gets the same message, in array order. If one logger throws, the ones
			// after it are skipped.
			for(int i = 0; i < loggers.length; i++)
			{
				loggers[i].log(ls_CallerInfo, level, info, exception, sessionId);
			}
		}
	}

	/**
	 * 记录日志信息
	 * @param level 要记录的日志级别
	 * @param info 信息
	 * @param sessionId 会话Id
	 */
	public void log(SojaLevel level, String info, String sessionId)
	{
		log(level, info, null, sessionId);
	}

	/**
	 * 记录日志信息
	 * @param level 要记录的日志级别
	 * @param info 信息
	 * @param exception 异常对象
	 */
	public void log(SojaLevel level, String info, Exception exception)
	{
		log(level, info, exception, null);
	}

	/**
	 * 记录异常对象
	 * @param level 要记录的日志级别
	 * @param exception 要记录的异常对象
	 */
	public void log(SojaLevel level, Exception exception)
	{
		log(level, "", exception, null);
	}

	/**
	 * 记录日志信息, 不指定会话Id
	 * @param level 要记录的日志级别
	 * @param info 信息
	 */
	public void log(SojaLevel level, String info)
	{
		log(level, info, null, null);
	}

	/**
	 * 获取当前要使用的日志级别
	 * @return SojaLevel 当前使用的日志级别
	 */
	public SojaLevel getLogLevel()
	{
		return llevel_LogLevel;
	}

	/**
	 * 设置日志级别
	 * @param level 要设置的日志级别
	 */
	public void setLogLevel(SojaLevel level)
	{
		llevel_LogLevel = level;
	}

	/**
	 * 重新装载日志
	 */
	public void reload()
	{
		// Clearing the cached flag makes the next log call read soja.log.caller again.
		lb_Caller = null;
	}

	/**
	 * 刷新缓存, 将所有缓存中的日志输出
	 */
	public void flush()
	{
		// Flushing is done through destroyed(), which for SimpleLogWriter writes out its buffer.
		for(int i = 0; i < loggers.length; i++)
		{
			loggers[i].destroyed();
		}
	}

	/**
	 * 系统初始化一开始就调用该日志管理器
	 * @param servletContext javax.servlet.ServletContext
	 */
	public void initialized(ServletContext servletContext)
	{}

	/**
	 * 销毁该日志管理器
	 * @param servletContext javax.servlet.ServletContext
	 */
	public void destroyed(ServletContext servletContext)
	{
		for(int i = 0; i < loggers.length; i++)
		{
			loggers[i].destroyed();
		}
	}
}
