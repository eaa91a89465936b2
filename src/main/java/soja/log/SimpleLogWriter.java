/*
 * Formats log records into a shared buffer and appends that buffer to one log file once it reaches
 * logBufferSize characters, or at once for records of WARNING or above. Records of WARNING or
 * above are also written to their own file under log/errors, named by the hash code of the message
 * text. The file name and size settings are read on the first log call and cached in fields, so
 * later config changes are not seen. flush and destroyed write out whatever is still buffered, and
 * all buffer access holds the instance lock.
 */
package soja.log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Properties;

import soja.base.AbstractLogger;
import soja.base.DateUtils;
import soja.base.SojaLevel;
import soja.base.SojaProperties;
import soja.base.StringUtils;

/**
 * <p>Title: 最简单的日志实现</p>
 * <p>Description: 写入日志时, 如果指定的日志文件不存在, 将自动创建。</p>
 */
public class SimpleLogWriter extends AbstractLogger
{
	private static final long serialVersionUID = -2894684816932004873L;

	/**
	 * Stays null while logFileName is unset; in that case log writes nothing and looks the
	 * property up again on the next call.
	 */
	private String normalLogFile = null;              //一般信息的日志文件
	private String ls_DateFormat = null;
	/**
	 * A value of zero or less turns off the size check before writing.
	 */
	private long logMaxSize = 0;                  //日志文件的最大值
	private String ls_LogMaxSize = null;
	private StringBuffer lsb_NormalInfo = new StringBuffer();   //保存一般信息的字符串
	/**
	 * Counted in characters, and compared against the buffer length.
	 */
	private long logBufferSize = 10240;          //日志文件缓存的最大值
	private String ls_LogBufferSize = null;

	/**
	 * 初始化
	 */
	public SimpleLogWriter(){}

	/**
	 * 初始化
	 * @param config 配置信息
	 */
	public SimpleLogWriter(Properties config)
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
		String ls_SessionId = sessionId;

		if(normalLogFile == null)
		{
			normalLogFile = getProperty("logFileName");
			if (normalLogFile != null)
			{
				// Text between "(" and ")" in the name is a date pattern and is replaced with the
				// formatted date. Because the name is resolved only once, that date stays fixed
				// after the first call.
				String ls_Format = StringUtils.substringBySperator(normalLogFile, "(", ")");
				if (ls_Format != null)
					normalLogFile = StringUtils.replaceAll(normalLogFile, "(" + ls_Format + ")", DateUtils.formatDate(ls_Format));
				StringUtils.contains(normalLogFile, ".");
				normalLogFile = SojaProperties.getFileNameWithPath(normalLogFile);

				// mkdir creates only the last directory, so log has to exist before log/errors can
				// be made.
				File logDir = new File(SojaProperties.getSojaRoot() + "/log");
				if (!logDir.exists()) logDir.mkdir();

				File logDir1 = new File(SojaProperties.getSojaRoot() + "/log/errors");
				if (!logDir1.exists()) logDir1.mkdir();
			}
		}

		//如果当前系统 Id 不为空, 在记录的日志信息上加上系统Id
		if (!StringUtils.isEmpty(SojaProperties.getSystemId())) info =
			"[" + SojaProperties.getSystemId() + "] " + StringUtils.nullToString(info);

		if (ls_DateFormat == null)
			ls_DateFormat = getProperty("dateFormat", "yyyy.MM.dd HH:mm:ss");

		if (normalLogFile != null)  //日志文件存在
		{
			try
			{
				// A value that is not a number throws NumberFormatException, which is not an
				// IOException and so propagates out of log.
				if (ls_LogMaxSize == null)                
				{
					ls_LogMaxSize = getProperty("logMaxSize", "1024000");
					logMaxSize = Long.parseLong(ls_LogMaxSize);
				}
				if (ls_LogBufferSize == null)                
				{
					ls_LogBufferSize = getProperty("logBufferSize", "10240");
					logBufferSize = Long.parseLong(ls_LogBufferSize);
				}

				//记录疑常-----------------------------
				StringBuffer lsb_WarningInfo = new StringBuffer();
				// Records use CRLF line endings.
				lsb_WarningInfo.append("时间: ").append(DateUtils.formatDate(new Date(), ls_DateFormat)).append("\r\n").
					append("级别: " + level.getName() ).append("\r\n");
				if(ls_SessionId != null) lsb_WarningInfo.append("进程: " + ls_SessionId ).append("\r\n");
				if(!StringUtils.isEmpty(caller)) lsb_WarningInfo.append("调用者" + caller ).append("\r\n");

				if (exception != null) //异常（例外）不为空
				{
					if (!StringUtils.isEmpty(info)) lsb_WarningInfo.append("信息: " + info + ", ");

					// With an exception, the info and the exception text follow on the same line
					// after the message label.
					lsb_WarningInfo.append(getException(exception, "\r\n")).append("\r\n");
				}
				else // 异常（例外）为空 
				{
					if (!StringUtils.isEmpty(info)) lsb_WarningInfo.append("信息: " + info + "\r\n");
				}
				lsb_WarningInfo.append("\r\n");

				//记录一般-----------------------------
				synchronized (this)
				{
				lsb_NormalInfo.append(lsb_WarningInfo);
				// With the default of 10240, INFO records build up until the buffer holds 10240
				// characters, while a WARNING or higher record writes everything buffered, itself
				// included.
				if (lsb_NormalInfo.length() >= logBufferSize || level.compareTo(SojaLevel.WARNING) >= 0)
				{
					File file = new File(normalLogFile);
					// A file already larger than logMaxSize (1024000 bytes by default) is deleted
					// and starts over with this buffer, so older entries are lost.
					if (logMaxSize > 0 && logMaxSize < file.length()) file.delete();

					PrintWriter pw = new PrintWriter(new FileWriter(normalLogFile, true), true); //允许追加
					pw.println(lsb_NormalInfo);
					pw.close();
					// The buffer is reset only after a successful write; if opening the file
					// fails, its content stays and is retried later.
					lsb_NormalInfo = new StringBuffer();
				}
				}

				//把疑常信息纪录到列外日志文件中
				if (level.compareTo(SojaLevel.WARNING) >= 0)
				{
					try
					{
						// 如果是异常（例外）不为空，取其 getMessage() 信息作为参考
						String message = "";
						if (exception != null) //异常（例外）不为空
						{
							if (!StringUtils.isEmpty(info)) message += info + ", ";
							message += "列外: " + exception.getMessage();
						}
						else //异常（例外）为空
						{
							if (!StringUtils.isEmpty(info)) message = info;
						}

						if (!StringUtils.isEmpty(message))
						{
							// The hash is taken from the unescaped text, so records with the same
							// info and exception message share one error file, and each new record
							// overwrites it.
							int hashCode = message.hashCode();

							// 使原来的 Html Tag 不起作用
							message = StringUtils.replaceAll(message, "<", "&lt;");
							message = StringUtils.replaceAll(message, ">", "&gt;");
							message = StringUtils.replaceAll(message, "&", "&amp;");
							message = StringUtils.replaceAll(message, "\"", "&quot;");

							writeSpyLog(hashCode, "", lsb_WarningInfo);
						}
					}
					catch (Exception e)
					{
						// A failure here is only printed and does not affect the main log.
						e.printStackTrace();
					}
				}
			}
			catch (IOException exceptionio)
			{
				exceptionio.printStackTrace();
			}
		}
	}

	/**
	 * 刷新缓存, 将所有缓存中的日志输出
	 */
	public synchronized void flush()
	{
		try
		{
			if(lsb_NormalInfo.length() > 0)
			{
				PrintWriter pw = new PrintWriter(new FileWriter(normalLogFile, true), true); //允许追加
				pw.println(lsb_NormalInfo);
				pw.close();
				lsb_NormalInfo = new StringBuffer();
			}
		}
		catch(IOException e)
		{}
	}

	/**
	 * 销毁该日志实例
	 */
	public void destroyed()
	{
		// Whatever is still buffered is written to the file.
		flush();
	}

	/**
	 * 将异常信息写入以信息 hashCode 命名的例外日志文件
	 * @param hashCode 信息的hashCode
	 * @param times 未使用
	 * @param lsb_WarningInfo 要写入的信息
	 * @throws Exception
	 */
	private synchronized void writeSpyLog(int hashCode, String times, StringBuffer lsb_WarningInfo) throws Exception
	{
		File logDir = new File(SojaProperties.getSojaRoot() + "/log");
		if (!logDir.exists()) logDir.mkdir();
		File logDir1 = new File(SojaProperties.getSojaRoot() + "/log/errors");
		if (!logDir1.exists()) logDir1.mkdir();

		// Names look like log123.txt; a negative hash gives names like log-123.txt.
		String spyLogFile = "/log/errors/" + "log" + String.valueOf(hashCode) + ".txt";
		spyLogFile = SojaProperties.getFileNameWithPath(spyLogFile);

		File spyFile = new File(spyLogFile);
		if (!spyFile.exists()) spyFile.createNewFile();

		// Opened with append false, so the file holds only the latest record with this hash.
		PrintWriter pw = new PrintWriter(new FileWriter(spyLogFile, false), true);
		pw.println(lsb_WarningInfo);
		pw.close();
	}
}
