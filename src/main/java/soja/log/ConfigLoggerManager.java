package soja.log;

import java.util.Properties;

import javax.servlet.ServletContext;

import soja.base.AbstractLogger;
import soja.base.Logger;
import soja.base.LoggerManager;
import soja.base.SojaLevel;
import soja.base.SojaProperties;
import soja.base.SojaVersion;
import soja.base.StackTrace;
import soja.base.StringUtils;
import soja.tools.CopierUtils;

/**
 * <p>Title: 日志文件的管理者, 根据项目配置, 生成成相应的日志</p>
 */
public class ConfigLoggerManager implements LoggerManager {

	private static final long serialVersionUID = -2714052120410087201L;

	/**
	 * Built on the first log call from soja.log.type. It is null until then and again after
	 * reload.
	 */
	private Logger[] loggers = null;

	private String ls_LogTypes = null; // 所呈现的日志类型

	private SojaLevel llevel_LogLevel = null; // 日志级别, 可以通过配置文件来调整, 优先度低于soja.log.debug

	private String ls_Refresh = null; // 日志是否刷新

	private String ls_Debug = null; // 是否调试的配置值

	private boolean lb_Debug = false; // 是否调试, 调试时忽略日志级别

	/**
	 * A Boolean rather than a boolean, so that null means the setting has not been read yet.
	 */
	private Boolean lb_Caller = null; // 是否记录调用函数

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
	public void log(SojaLevel level, String info, Exception exception, String sessionId) {
		/////////////////////////////////////////////////////////////////////////////
		// 设置日志选项
		/////////////////////////////////////////////////////////////////////////////
		// 只在第一次检测刷新属性
		if( ls_Refresh == null ) {
			// An unset soja.log.refresh becomes "LOADING", which only stops it being read again.
			// Any value other than "ALWAYS" reads the settings below only once.
			ls_Refresh = SojaProperties.getProperty("soja.log.refresh");
			if( ls_Refresh == null ) ls_Refresh = "LOADING"; // 第一次需要读取
		}

		// 日志级别应该是ALL与OFF之间, 否则报错
		if( level.getValue() <= SojaLevel.ALL.getValue()
			|| level.getValue() >= SojaLevel.OFF.getValue() ) {
			// Levels at or beyond ALL or OFF are reported on the console and then logged as INFO.
			System.out.println("调用 SojaLog.log 函数时, 日志级别出错: " + level);
			level = SojaLevel.INFO; // 使用INFO级别
		}

		// 根据配置文件的刷新, 是否允许刷新, 如果允许刷新, 记录
		if( ls_Refresh.equals("ALWAYS") || ls_LogTypes == null ) {
			ls_LogTypes = SojaProperties.getProperty("soja.log.type");
		}
		if( ls_Refresh.equals("ALWAYS") || ls_Debug == null ) {
			ls_Debug = SojaProperties.getProperty("soja.log.debug");
			if( StringUtils.equalsIgnoreCase(ls_Debug, "yes")
				|| StringUtils.equalsIgnoreCase(ls_Debug, "true")
				|| StringUtils.equalsIgnoreCase(ls_Debug, "on") ) {
				// Only ever set to true. Neither a later soja.log.debug value nor reload turns it
				// back off.
				lb_Debug = true;
			}
		}
		if( ls_Refresh.equals("ALWAYS") || lb_Caller == null ) {
			String ls_Caller = SojaProperties.getProperty("soja.log.caller");

			// An unset soja.log.caller counts as false.
			lb_Caller = new Boolean(StringUtils.toBoolean(ls_Caller, false));
		}

		// 首次日志, 需要加载日志级别, 日志版本等
		if( llevel_LogLevel == null ) {
			// 日志要记录的级别
			llevel_LogLevel = getLogLevel();

			// 记录日志版本, 和当前的日志级别
			log(SojaLevel.INFO, "Soja.Version=" + SojaVersion.getVersion()
				+ ", SystemId=" + SojaProperties.getSystemId()
				+ ", LocalName=" + SojaProperties.getLocalName()
				+ ", LogLevel=" + llevel_LogLevel.toString(), null, sessionId);
		}

		// 得到调用者
		String ls_CallerInfo = "";
		// On the very first call, the version line was written by the recursive call above. That
		// call found llevel_LogLevel already set, so it did not recurse again. The stack lookup
		// runs even for messages that are filtered out below.
		if( lb_Caller ) ls_CallerInfo = StackTrace.getCaller();

		/////////////////////////////////////////////////////////////////////////////
		// 加载日志记录对象
		/////////////////////////////////////////////////////////////////////////////
		// 如果所需的日志记录类型准备被初始化
		int i;
		// Loggers are built only once. A changed soja.log.type under "ALWAYS" takes effect only
		// after reload.
		if( loggers == null && ls_LogTypes != null ) {
			// For example, "file,console" builds two loggers, configured from soja.log.file.* and
			// soja.log.console.*.
			String[] ls_LogType = ls_LogTypes.split(",");

			loggers = new Logger[ls_LogType.length];

			for (i=0; i < ls_LogType.length; i++) {
				// 如果类型出现错误, ClassName不存在, 则记录警告
				String ls_ClassName = StringUtils.trim(SojaProperties.getProperty("soja.log." + ls_LogType[i].trim() + ".className"));
				if( ls_ClassName == null ) {
					// A missing class name is only warned about. The null name is still passed to
					// getInstance below.
					new InnerLoggerManager().log(SojaLevel.WARNING, "日志 " + ls_LogType[i].trim() + " 设置失败, 没有 className!");
				}

				// 得到某类型对应的日志记录对象
				Logger logger = AbstractLogger.getInstance(ls_ClassName);

				// 设置各个 soja.log.TYPE 开头的属性集合
				Properties config = new Properties();
				// Each child property, such as soja.log.file.className, is copied into config
				// under its short name, such as className.
				String[] ls_PropertiesName = SojaProperties.getChildrenProperties("soja.log." + ls_LogType[i].trim());
				for (int j=0; j < ls_PropertiesName.length; j++) {
					String ls_Property = SojaProperties.getProperty("soja.log." + ls_LogType[i].trim() + "." + ls_PropertiesName[j]);
					if( ls_Property != null ) {
						config.put(ls_PropertiesName[j], ls_Property);
					}
				}
				logger.setConfig(config);

				// 设置记录对象
				loggers[i] = logger;
			}
		}

		/////////////////////////////////////////////////////////////////////////////
		// 开始根据请求输出日志
		/////////////////////////////////////////////////////////////////////////////
		// 按照日志级别, 将日志记录, 输出到不同的日志对象上
		if( (level.getValue() >= llevel_LogLevel.getValue() || lb_Debug)
			&& loggers != null ) {
			// Reached for levels at or above llevel_LogLevel, or for any level in debug mode.
			// Nothing is written while soja.log.type is unset. An entry is null if getInstance
			// returned null for it.
			for (i=0; i < loggers.length; i++) {
				if( loggers[i] != null ) {
					loggers[i].log(ls_CallerInfo, level, info, exception, sessionId);
				}
			}
		}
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
	public void log( SojaLevel level, Exception exception ) {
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
			// OFF is mapped to INFO, so soja.log.level cannot switch logging off. Anything below
			// FINEST is raised to FINEST.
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
	 * 设置日志级别.
	 * @param level 日志级别
	 */
	public void setLogLevel(SojaLevel level) {
		// Passing null makes the next log call read soja.log.level again.
		llevel_LogLevel = level;
	}

	/**
	 * 当系统运行过程中, 对属性进行过重新加载后, 需要调用此函数, 日志文件将会取系统最新的配置属性
	 */
	public void reload() {
		// Clears the cached settings so the next log call rereads the properties and rebuilds the
		// loggers. Old loggers are flushed and destroyed first.
		flush();
		destroyed(null);
		loggers = null;
		ls_LogTypes = null; // 所呈现的日志类型
		llevel_LogLevel = null; // 日志级别, 可以通过配置文件来调整, 优先度低于soja.log.debug
		ls_Refresh = null;
		ls_Debug = null;
		lb_Caller = null;
	}

	/**
	 * 刷出各个日志记录对象
	 */
	public void flush() {
		if( loggers != null ) {
			for (int i=0; i < loggers.length; i++) {
				if( loggers[i] != null ) {
					loggers[i].flush();
				}
			}
		}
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
		if( loggers != null ) {
			for (int i=0; i < loggers.length; i++) {
				if( loggers[i] != null ) {
					loggers[i].destroyed();
				}
			}
		}
	}

}
