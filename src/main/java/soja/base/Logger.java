package soja.base;

import java.io.Serializable;
import java.util.Properties;

/**
 * 日志记录对象 (文件, 控制台, log4j ...), 由 LoggerManager 调用
 */
public interface Logger extends Serializable {
	public void log(String caller, SojaLevel level, String info, Exception exception, String sessionId);

	public void flush();

	public void destroyed();

	public void setConfig(Properties config);
}
