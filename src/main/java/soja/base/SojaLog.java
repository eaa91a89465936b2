/*
 * Static facade that forwards every log call to one ConfigLoggerManager created when the class
 * loads. getLoggerManager exposes that same shared instance, so changing its level affects all
 * callers.
 */
package soja.base;

import soja.log.ConfigLoggerManager;

/**
 * 系统日志入口, 日志由配置文件 (soja.log.*) 决定的 ConfigLoggerManager 记录
 */
public final class SojaLog {

	private static LoggerManager loggerManager = new ConfigLoggerManager();

	private SojaLog() {
	}

	public static LoggerManager getLoggerManager() {
		return loggerManager;
	}

	public static SojaLevel getLogLevel() {
		return loggerManager.getLogLevel();
	}

	public static void log(SojaLevel level, String info) {
		loggerManager.log(level, info);
	}

	public static void log(SojaLevel level, Exception exception) {
		loggerManager.log(level, exception);
	}

	public static void log(SojaLevel level, String info, Exception exception) {
		loggerManager.log(level, info, exception);
	}

	public static void log(SojaLevel level, String info, String sessionId) {
		loggerManager.log(level, info, sessionId);
	}

	public static void log(SojaLevel level, String info, Exception exception, String sessionId) {
		loggerManager.log(level, info, exception, sessionId);
	}

	/**
	 * 对象自己的日志级别 objectLevel 不高于 level 时才记录
	 */
	public static void log(SojaLevel objectLevel, SojaLevel level, String info) {
		// Logs only when objectLevel is at or below level. With objectLevel FINE and level INFO it
		// logs (500 ≤ 800); with WARNING and INFO it does not.
		if (objectLevel.compareTo(level) <= 0) loggerManager.log(level, info);
	}
}
