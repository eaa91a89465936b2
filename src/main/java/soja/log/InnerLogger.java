package soja.log;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Properties;

import soja.base.AbstractLogger;
import soja.base.SojaLevel;
import soja.base.SojaProperties;
import soja.base.StringUtils;

/**
 * <p>Title: Soja框架工具</p>
 *
 * <p>日志功能类, 日志信息写到一个文件中</p>
 */
final class InnerLogger extends AbstractLogger {

	private static final long serialVersionUID = -906304757980452468L;

	/**
	 * A relative name. It is resolved through getFileNameWithPath on every call, and the result is
	 * stored back here.
	 */
	String logFile = "sojaLogInner.txt"; // 默认的文件名

	String ls_DateFormat = "yyyy.MM.dd HH:mm:ss"; // 日志的时间格式

	/**
	 * 构造函数
	 */
	public InnerLogger() {
	}

	/**
	 * 构造函数
	 */
	public InnerLogger(Properties config) {
		super();

		setConfig(config);
	}

  /**
   * 设置日志文件
   * @param logFile String 文件名称
   */
  public void setLogFile(String logFile){
    this.logFile = logFile;
  }

  /**
   * 记录系统运行日志
   * @param caller 调用者
   * @param level 日志级别
   * @param info 日志内容
   * @param exception 异常
   * @param sessionId 会话关键字
   */
  public void log(String caller,
										SojaLevel level,
										String info,
										Exception exception,
										String sessionId) {
		// 记录日志时间, 并在系统的屏幕上, 打印输出
		String ls_Time = "";
		String ls_Info = info;

		// 没有设置日志文件或日志级别低于WARNING不记录
    String ls_Caller = ""; // 调用者信息
		// Only WARNING and above are written, and only while logFile is non-empty. Lower levels
		// are dropped from the console as well.
		if( !StringUtils.isEmpty(logFile)
			&& level.compareTo(SojaLevel.WARNING) >= 0) {
			try{
				// 如果日志文件不存在, 那么生成, 如果存在, 则追加到文件尾部
				logFile = SojaProperties.getFileNameWithPath(logFile);
				PrintWriter pw = new PrintWriter(System.err, true);

				// Opened in append mode with autoflush and closed again for each message, which is
				// why flush() has nothing to do.
				pw = new PrintWriter(new FileWriter(logFile, true), true);

				// 得到日志的时间, 与调用函数的进程关键字, 调用函数的行数
				ls_Time = "时间: " + new Date();
				pw.println(ls_Time);

				// 写会话ID
				if( sessionId != null ) {
          ls_Caller += "进程: " + sessionId + " ";
				}

				// 如果存在调用者的信息
				if( !StringUtils.isEmpty(caller) ) {
          ls_Caller += "调用者" + caller;
				}

				// 写调用者信息
	      if( !StringUtils.isEmpty(ls_Caller) ) {
          pw.println(ls_Caller);
        }

				// 将记录写入到日志文件中
				if( !StringUtils.isEmpty(info) ) {
          // With an empty info, ls_Info keeps the raw value. A null info then prints as "null" in
          // front of the exception text.
          ls_Info = "信息: " + info + ", ";
				}

        // 写Exception错误信息
        if( exception != null ) {
          ls_Info += getException(exception, "\r\n");
        }

        // 将日志输出
	      pw.println(ls_Info);
				pw.println();

				// 刷出关闭
				pw.close();
			}catch( IOException e) {
				// The message still reaches the console below. If the file could not be opened,
				// the time line is blank and the info has no prefix.
				System.out.println("[Soja] SojaInnerLog ERROR(" + e.getMessage() + ")!");
			}

			// 将日志输出在控制台
			System.out.println(ls_Time);
      if( !StringUtils.isEmpty(ls_Caller) ) {
			  System.out.println(ls_Caller);
      }
      System.out.println(ls_Info);
			System.out.println();
		}
	}

	/**
	 * 每次记录时已关闭文件, 无需刷出
   */
  public void flush() {
  }

  /**
   * 当系统关闭时, 运行此函数
   */
  public void destroyed() {
  }

}
