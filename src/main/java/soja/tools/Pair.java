/*
 * Pair of ints fixed at construction, with no setters, such as a start and end offset.
 */
package soja.tools;

/**
 * 一对整数 (如一段文字的起止位置)
 */
public class Pair {

	private int x;

	private int y;

	public Pair(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
