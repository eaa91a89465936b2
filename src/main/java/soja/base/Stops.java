package soja.base;

/**
 * 记录一段操作的用时
 */
public final class Stops {

	private Stops() {
	}

	/**
	 * 把 name 的用时 (从 stopWatch 开始计时起) 写入日志 (FINEST)
	 */
	public static void addStop(String name, StopWatch stopWatch) {
		SojaLog.log(SojaLevel.FINEST, name + " 用时: " + stopWatch.getTime() + "ms");
	}
}
