/*
 * Produces either a braced, uppercase UUID or a random string drawn from an expanded character
 * set. Callers set the charset and length (defaults "a-zA-Z0-9" and 8), call generateRandomObject,
 * then read the result with getRandom, which is null before the first generation.
 */
package soja.base;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * 随机字符串: GUID, 或由字符集 (如 "0-9", "a-zA-Z0-9") 生成指定长度的随机串
 */
public class RandomStrg {

	private static SecureRandom random = new SecureRandom();

	private String charset = "a-zA-Z0-9";

	private int length = 8;

	private String randomStr = null;

	public RandomStrg() {
	}

	/**
	 * @return 如 "{0F8FAD5B-D9CB-469F-A165-70867728950E}" (大写)
	 */
	public static String getGUID() {
		return "{" + UUID.randomUUID().toString().toUpperCase() + "}";
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public void setLength(int length) {
		this.length = length;
	}

	/**
	 * 生成随机串
	 * 
	 * @throws Exception 字符集为空或长度小于 1
	 */
	public void generateRandomObject() throws Exception {
		StringBuffer chars = new StringBuffer();
		for (int i = 0; i < StringUtils.length(charset); i++) {
			char c = charset.charAt(i);
			// A character followed by '-' and another character is a range, so "a-c9" expands to
			// "abc9". A '-' at the start or end stays literal, and a reversed range such as "z-a"
			// adds nothing.
			if (i + 2 < charset.length() && charset.charAt(i + 1) == '-') {
				for (char x = c; x <= charset.charAt(i + 2); x++)
					chars.append(x);
				i += 2;
			} else {
				chars.append(c);
			}
		}
		// A null or empty charset yields no characters and so takes this exception path.
		if (chars.length() == 0 || length < 1)
			throw new Exception("RandomStrg: charset=" + charset + ", length=" + length);
		StringBuffer lsb = new StringBuffer();
		// Each character is picked uniformly from the expanded buffer, so a character listed twice
		// is drawn twice as often.
		for (int i = 0; i < length; i++)
			lsb.append(chars.charAt(random.nextInt(chars.length())));
		randomStr = lsb.toString();
	}

	public String getRandom() {
		return randomStr;
	}
}
