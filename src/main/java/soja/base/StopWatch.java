/*
 * Measures elapsed wall-clock milliseconds since construction; it cannot be reset or stopped.
 */
package soja.base;

/**
 * 计时器, 生成时开始计时
 */
public class StopWatch {

	private long startTime = System.currentTimeMillis();

	/**
	 * @return 开始计时以来的毫秒数
	 */
	public long getTime() {
		return System.currentTimeMillis() - startTime;
	}
}
