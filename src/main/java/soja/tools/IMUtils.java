/*
 * Shares one PinYin helper that maps each Chinese character to the first letter of its first
 * pinyin4j reading.
 */
package soja.tools;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 输入法工具
 */
public final class IMUtils {

	private static PinYin pinYin = new PinYin();

	private IMUtils() {
	}

	public static PinYin getPinYin() {
		return pinYin;
	}

	/**
	 * 拼音
	 */
	public static class PinYin {

		/**
		 * 汉字取拼音首字母 (小写), 其它字符不变, 如 "路害ab" -> "lhab"
		 */
		public String getFirstSpell(String s) {
			StringBuffer lsb = new StringBuffer();
			for (int i = 0; s != null && i < s.length(); i++) {
				String[] spells = PinyinHelper.toHanyuPinyinStringArray(s.charAt(i));
				// A character with no reading from pinyin4j is copied unchanged, and a null input
				// returns an empty string.
				lsb.append(spells != null && spells.length > 0 ? spells[0].charAt(0) : s.charAt(i));
			}
			return lsb.toString();
		}
	}
}
