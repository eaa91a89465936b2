/*
 * Contract for the manager that routes log entries to loggers by level. As a SojaManager it also
 * gets application start and stop hooks. The five log overloads differ only in which of exception
 * and session id they take.
 */
package soja.base;

import java.io.Serializable;

/**
 * 日志管理器: 按日志级别把日志交给各个 Logger
 */
public interface LoggerManager extends SojaManager, Serializable {
	public Object copy();

	public void log(SojaLevel level, String info, Exception exception, String sessionId);

	public void log(SojaLevel level, String info, String sessionId);

	public void log(SojaLevel level, String info, Exception exception);

	public void log(SojaLevel level, Exception exception);

	public void log(SojaLevel level, String info);

	public SojaLevel getLogLevel();

	public void setLogLevel(SojaLevel level);

	public void reload();

	public void flush();
}
