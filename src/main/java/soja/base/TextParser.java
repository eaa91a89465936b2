/*
 * Loads a java.util.Properties text file from a full path. On any failure it logs a WARNING
 * through a new InnerLoggerManager and returns whatever was loaded, which may be empty.
 */
package soja.base;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import soja.log.InnerLoggerManager;

/**
 * 文本 (key=value) 配置文件的读取
 */
public final class TextParser {

	private TextParser() {
	}

	/**
	 * 读取属性文件, 文件不存在或不能读取时为空
	 * 
	 * @param fullFileName 文件 (含路径)
	 * @param version 文件格式, 调用者都用 1 (java.util.Properties 的文本格式)
	 */
	public static Properties LoadProperties(String fullFileName, int version) {
		Properties props = new Properties();
		InputStream in = null;
		try {
			in = new FileInputStream(fullFileName);
			props.load(in);
		} catch (Exception e) {
			new InnerLoggerManager().log(SojaLevel.WARNING, "[Soja] 无法读取属性文件: " + fullFileName + ", " + e.getMessage());
		} finally {
			// The stream is closed even when loading fails, and errors from close are ignored.
			if (in != null)
				try {
					in.close();
				} catch (Exception ignored) {
				}
		}
		return props;
	}
}
