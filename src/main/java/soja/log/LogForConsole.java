/*
 * Writes each log record straight to standard output as labelled lines for the time, the level,
 * the session id and caller when present, the message and any exception, then a blank line;
 * nothing is buffered, so flush and destroyed have nothing to do.
 */
package soja.log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import soja.base.AbstractLogger;
import soja.base.SojaLevel;
import soja.base.SojaProperties;
import soja.base.StringUtils;

/**
 * <p>Title: 直接将日志输出到控制台</p>
 */
public class LogForConsole extends AbstractLogger
{
	private static final long serialVersionUID = -6883408381606313730L;


	public LogForConsole(){}

	/**
	 * 初始化
	 * @param config 配置信息
	 */
	public LogForConsole(Properties config)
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
		Date d = new Date();
		// The pattern is read from the config on every call and falls back to yyyy.MM.dd HH:mm:ss
		// when dateFormat is absent.
		String ls_DateFormat = getProperty("dateFormat", "yyyy.MM.dd HH:mm:ss");

		DateFormat df = new SimpleDateFormat(ls_DateFormat);
		System.out.println("时间: " + df.format(d));
		System.out.println("级别: " + level.getName());
		if(sessionId != null) System.out.println("进程: " + sessionId);
		if(!StringUtils.isEmpty(caller)) System.out.println("调用者: " + caller);

		// A non-empty system id is put in brackets before the message; otherwise info is printed
		// as given, so a null info prints as null.
		String s = !StringUtils.isEmpty(SojaProperties.getSystemId()) ? "[" + SojaProperties.getSystemId() + "] " + StringUtils.nullToString(info) : info;

		System.out.println("信息: " + s);
		if(exception != null) System.out.println("例外: " + getException(exception));

		System.out.println();
	}

	/**
	 * 刷新缓存, 将所有缓存中的日志输出
	 */
	public void flush(){}

	/**
	 * 销毁该日志实例
	 */
	public void destroyed(){}
}
