/*
 * Finds the caller of the logging code by walking a new Throwable's stack from the top. It returns
 * the first frame outside soja.log, SojaLog and StackTrace, formatted by
 * StackTraceElement.toString, or an empty string if every frame is excluded.
 */
package soja.base;

/**
 * 调用栈信息
 */
public final class StackTrace {

	private StackTrace() {
	}

	/**
	 * 得到日志的调用者: 栈中第一个不属于 soja.log 和 SojaLog/StackTrace 的位置
	 */
	public static String getCaller() {
		StackTraceElement[] elements = new Throwable().getStackTrace();
		for (int i = 0; i < elements.length; i++) {
			String ls_Class = elements[i].getClassName();
			if (!ls_Class.startsWith("soja.log.") && !ls_Class.equals(SojaLog.class.getName())
					&& !ls_Class.equals(StackTrace.class.getName()))
				return elements[i].toString();
		}
		return "";
	}
}
