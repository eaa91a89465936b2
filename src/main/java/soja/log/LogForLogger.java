package soja.log;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import soja.base.AbstractLogger;
import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.SojaProperties;
import soja.base.StringUtils;

/**
 * <p>Title: 使用 java.util.logging 记录日志</p>
 * <p>Description: 使用 java.util.logging 组件，将日志信息输出到指定的日志文件</p>
 */
public class LogForLogger extends AbstractLogger
{
	private static final long serialVersionUID = -9178947112643283224L;

	Logger logger;

	private FileHandler fileHandler;

	public LogForLogger(){}

	/**
	 * 构造函数
	 * @param config 配置信息
	 */
	public LogForLogger(Properties config)
	{
		setConfig(config);
	}

	/**
	 * 记录日志信息
	 * @param caller 调用者
	 * @param level 日志级别
	 * @param info 信息
	 * @param exception 例外对象
	 * @param sessionId 会话Id
	 */
	public void log(String caller, SojaLevel level, String info, Exception exception, String sessionId)
	{
		// Each call replaces the logger with a new anonymous one, with its level set from the
		// global Soja level, and writes the message to it.
		logger = Logger.getAnonymousLogger();
		setLoggerLevel(SojaLog.getLogLevel().getName());

		boolean equals = StringUtils.equals(getProperty("handlers"), "FileHandler");
		try
		{
			if(equals)
			{
				// The pattern from soja.logwriter.FileHandler.pattern is resolved under the Soja
				// home directory.
				String pattern = SojaProperties.getSojaHome() + File.separator + SojaProperties.getProperty("soja.logwriter.FileHandler.pattern");
				String ls_Limit = getProperty("limit");
				int limit;
				// If "limit" or "numLogFiles" is empty, the defaults are 1000000 bytes per file
				// and a single file. A non-numeric value throws NumberFormatException, which the
				// IOException handler below does not catch.
				if(StringUtils.isEmpty(ls_Limit)) limit = 1000000;
				else limit = Integer.parseInt(ls_Limit);

				String ls_NumLogFiles = getProperty("numLogFiles");
				int i = StringUtils.isEmpty(ls_NumLogFiles) ? 1 : Integer.parseInt(ls_NumLogFiles);

				if(fileHandler == null) fileHandler = new FileHandler(pattern, limit, i);
				logger.addHandler(fileHandler);
			}
		}
		catch(IOException e)
		{
			logger.log(Level.WARNING, "无法打开日志文件!", e);
		}
		logger.logp(parseLevel(level.getName()), caller, null, info, exception);
	}

	/**
	 * 返回 java.util.logging.Logger 实例
	 * @return java.util.logging.Logger
	 */
	public Logger getLogger()
	{
		return logger;
	}

	/**
	 * 将字符串中的 Java 日志级别字符转换成 Level 对象
	 * @param ls_Level Level 级别的名字字符串
	 * @return Level Java 中的日志级别对象
	 */
	public Level parseLevel(String ls_Level)
	{
		// A null or unknown level name falls back to INFO with a warning instead of throwing.
		Logger logger = Logger.getAnonymousLogger();
		Level level;
		try
		{
			level = Level.parse(ls_Level);
		}
		catch(NullPointerException e)
		{
			logger.log(Level.WARNING, "无法转换 Level: 空对象!");
			level = Level.INFO;
		}
		catch(IllegalArgumentException e)
		{
			logger.log(Level.WARNING, "无法转换 Level: 无效的 Level!");
			level = Level.INFO;
		}

		return level;
	}

	/**
	 * 设置使用的日志级别
	 * @param ls_Level 要使用的日志级别
	 */
	private void setLoggerLevel(String ls_Level)
	{
		logger.setLevel(parseLevel(ls_Level));
	}

	/**
	 * 刷新缓存, 将所有缓存中的日志输出
	 */
	public void flush()
	{}

	/**
	 * 销毁该日志实例
	 */
	public void destroyed()
	{
		if(fileHandler != null)
		{
			fileHandler.close();
			fileHandler = null;
		}
	}
}
