package soja.base;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 字符串工具类: 所有函数都能接受 null, 也是 EL 表达式的缺省函数库 (fn:)
 */
public final class StringUtils {

	private StringUtils() {
	}

	/**
	 * null 或 "" 为空
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static String nullToString(String s) {
		return s == null ? "" : s;
	}

	public static boolean equals(String s1, String s2) {
		return s1 == null ? s2 == null : s1.equals(s2);
	}

	public static boolean equalsIgnoreCase(String s1, String s2) {
		return s1 == null ? s2 == null : s1.equalsIgnoreCase(s2);
	}

	/**
	 * Null compares as "", so compareTo(null, "") is 0 and null sorts before every non-empty
	 * string.
	 */
	public static int compareTo(String s1, String s2) {
		return nullToString(s1).compareTo(nullToString(s2));
	}

	public static String trim(String s) {
		return s == null ? null : s.trim();
	}

	public static String toUpperCase(String s) {
		return s == null ? null : s.toUpperCase();
	}

	public static String toLowerCase(String s) {
		return s == null ? null : s.toLowerCase();
	}

	public static int length(String s) {
		return s == null ? 0 : s.length();
	}

	public static boolean contains(String s, String sub) {
		return indexOf(s, sub) >= 0;
	}

	public static boolean containsIgnoreCase(String s, String sub) {
		// Lower-casing keeps null as null, so a null on either side gives false through indexOf's
		// -1.
		return contains(toLowerCase(s), toLowerCase(sub));
	}

	public static boolean startsWith(String s, String prefix) {
		return s != null && prefix != null && s.startsWith(prefix);
	}

	public static boolean startsWithIgnoreCase(String s, String prefix) {
		return startsWith(toLowerCase(s), toLowerCase(prefix));
	}

	public static boolean endsWith(String s, String suffix) {
		return s != null && suffix != null && s.endsWith(suffix);
	}

	public static boolean endsWithIgnoreCase(String s, String suffix) {
		return endsWith(toLowerCase(s), toLowerCase(suffix));
	}

	/**
	 * @return 位置, 没有时为 -1
	 */
	public static int indexOf(String s, String sub) {
		return (s == null || sub == null) ? -1 : s.indexOf(sub);
	}

	public static int lastIndexOf(String s, String sub) {
		return (s == null || sub == null) ? -1 : s.lastIndexOf(sub);
	}

	/**
	 * 查找整个单词 (前后不是字母, 数字或下划线) 的位置, 如 indexOfWord("a WHEREVER WHERE", "WHERE") = 11
	 */
	public static int indexOfWord(String s, String word) {
		// An empty word would match at every position, so it is rejected up front. A null s falls
		// through indexOf to -1.
		if (isEmpty(word)) return -1;
		int i = indexOf(s, word);
		while (i >= 0) {
			int end = i + word.length();
			// Tracing "a WHEREVER WHERE": the hit at 2 is followed by 'V' and rejected. The search
			// then resumes from 3, finds 11 preceded by a space and ending at the string's end,
			// and returns it.
			if ((i == 0 || !isWordChar(s.charAt(i - 1))) && (end == s.length() || !isWordChar(s.charAt(end))))
				return i;
			i = s.indexOf(word, i + 1);
		}
		return -1;
	}

	private static boolean isWordChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_';
	}

	/**
	 * 第一次出现 sep 之前的部分, 没有 sep 时为 ""
	 */
	public static String before(String s, String sep) {
		int i = indexOf(s, sep);
		// A null sep also gives "", since indexOf returns -1; for example, before("a=b", "=") is
		// "a".
		return s == null ? null : (i < 0 ? "" : s.substring(0, i));
	}

	/**
	 * 第一次出现 sep 之后的部分, 没有 sep 时为 ""
	 */
	public static String after(String s, String sep) {
		int i = indexOf(s, sep);
		// Skips the whole separator, so after("key=value", "=") is "value", and a null sep gives
		// "".
		return s == null ? null : (i < 0 ? "" : s.substring(i + sep.length()));
	}

	/**
	 * 最后一次出现 sep 之前的部分, 如 lastBefore("12day", "day") = "12"
	 */
	public static String lastBefore(String s, String sep) {
		// Cuts at the last occurrence, so lastBefore("a.b.c", ".") is "a.b".
		int i = lastIndexOf(s, sep);
		return s == null ? null : (i < 0 ? "" : s.substring(0, i));
	}

	/**
	 * start 与其后第一个 end 之间的部分, 没有时为 null
	 */
	public static String substringBySperator(String s, String start, String end) {
		int i = indexOf(s, start);
		if (i < 0) return null;
		// end is searched only after start, so ("x[a]y[b]", "[", "]") gives "a".
		int j = s.indexOf(end, i + start.length());
		return j < 0 ? null : s.substring(i + start.length(), j);
	}

	public static String left(String s, int len) {
		return substring(s, 0, len);
	}

	public static String right(String s, int len) {
		// A len longer than s clamps the start to 0, so right("abc", 5) is "abc". A negative len
		// gives "" because the start clamps to the length.
		return s == null ? null : substring(s, s.length() - len);
	}

	public static String substring(String s, int begin) {
		return s == null ? null : substring(s, begin, s.length());
	}

	/**
	 * 超出范围的位置取到字符串的边界
	 */
	public static String substring(String s, int begin, int end) {
		if (s == null) return null;
		// Both ends are clamped, so substring("abc", -2, 10) is "abc". substring("abc", 2, 1) is
		// "" because end is raised to begin.
		begin = Math.max(0, Math.min(begin, s.length()));
		end = Math.max(begin, Math.min(end, s.length()));
		return s.substring(begin, end);
	}

	/**
	 * 按正则表达式 regex 分隔 (同 String.split), null 得到空数组
	 */
	public static String[] split(String s, String regex) {
		// Keeps String.split rules, so trailing empty pieces are dropped; for example, "a,b,,"
		// split on "," gives two pieces.
		return s == null ? new String[0] : s.split(regex);
	}

	/**
	 * 按其中任一个分隔符分隔
	 */
	public static String[] split(String s, String[] seps) {
		if (s == null) return new String[0];
		List list = new ArrayList();
		int start = 0;
		for (int i = 0; i < s.length(); i++) {
			for (int j = 0; j < seps.length; j++) {
				// The first entry of seps that matches at i wins, so splitting "a,,b" on {",",
				// ",,"} gives "a", "" and "b"; list a longer separator first to prefer it.
				if (s.startsWith(seps[j], i)) {
					list.add(s.substring(start, i));
					start = i + seps[j].length();
					// The loop's i++ then lands exactly on start, the first character after the
					// separator.
					i = start - 1;
					break;
				}
			}
		}
		// The text after the last separator is always added, so "a," gives "a" and "", and ""
		// gives one empty piece.
		list.add(s.substring(start));
		return (String[]) list.toArray(new String[list.size()]);
	}

	/**
	 * 替换所有出现的 from (按字面, 不是正则表达式)
	 */
	public static String replace(String s, String from, String to) {
		// String.replace with an empty from would insert to between every character, so s is
		// returned unchanged instead. A null to deletes the matches.
		return (s == null || isEmpty(from)) ? s : s.replace(from, nullToString(to));
	}

	public static String replaceAll(String s, String from, String to) {
		return replace(s, from, to);
	}

	public static String replaceIgnoreCase(String s, String from, String to) {
		if (s == null || isEmpty(from)) return s;
		StringBuffer lsb = new StringBuffer();
		String ls_Lower = s.toLowerCase();
		String ls_From = from.toLowerCase();
		int start = 0;
		// Matches are found in the lower-cased copy but text is copied from the original, so
		// replaceIgnoreCase("aXbx", "x", "-") gives "a-b-".
		for (int i = ls_Lower.indexOf(ls_From); i >= 0; i = ls_Lower.indexOf(ls_From, start)) {
			lsb.append(s.substring(start, i)).append(nullToString(to));
			// Searching resumes after the whole match, so replacements never overlap.
			start = i + from.length();
		}
		return lsb.append(s.substring(start)).toString();
	}

	public static String repeat(String s, int times) {
		StringBuffer lsb = new StringBuffer();
		for (int i = 0; i < times; i++)
			lsb.append(nullToString(s));
		return lsb.toString();
	}

	/**
	 * 左边补 0 到指定长度
	 */
	public static String zeroPadString(String s, int len) {
		// repeat appends nothing for a non-positive count, so ("7", 3) gives "007" while ("12345",
		// 3) stays "12345".
		return repeat("0", len - length(s)) + nullToString(s);
	}

	/**
	 * true, yes, on, y, 1 (不分大小写) 为 true
	 */
	public static boolean toBoolean(String s) {
		String ls = trim(s);
		// The value is trimmed first, so " Yes " counts as true; null and any other text give
		// false.
		return equalsIgnoreCase(ls, "true") || equalsIgnoreCase(ls, "yes") || equalsIgnoreCase(ls, "on")
				|| equalsIgnoreCase(ls, "y") || equals(ls, "1");
	}

	/**
	 * 空值时返回 defaultValue
	 */
	public static boolean toBoolean(String s, boolean defaultValue) {
		// Only blank input uses the default, so toBoolean("  ", true) is true while
		// toBoolean("no", true) is false.
		return isEmpty(trim(s)) ? defaultValue : toBoolean(s);
	}

	/**
	 * 键值串 "key1=value1\tkey2=value2" 中 key 对应的值; 分隔符为 TAB 或 "~t"
	 */
	public static String getKeyValue(String kv, String key) {
		return getKeyValue(kv, key, null);
	}

	public static String getKeyValue(String kv, String key, String defaultValue) {
		if (kv == null || key == null) return defaultValue;
		// Pairs split on TAB or "~t", so "a=1~tb=2" holds keys a and b. Keys are compared trimmed,
		// and the value is everything after the first "=", so "k=a=b" gives "a=b".
		String[] ls_Pairs = split(kv, "\t|~t");
		for (int i = 0; i < ls_Pairs.length; i++) {
			int j = ls_Pairs[i].indexOf("=");
			if (j >= 0 && ls_Pairs[i].substring(0, j).trim().equals(key.trim()))
				return ls_Pairs[i].substring(j + 1);
		}
		return defaultValue;
	}

	/**
	 * 在键值串中设置 key 的值 (已有则替换, 否则加在最后)
	 */
	public static String setKeyValue(String kv, String key, String value) {
		String ls_Pair = key + "=" + nullToString(value);
		// A null or empty kv becomes just the new pair.
		if (isEmpty(kv)) return ls_Pair;
		String[] ls_Pairs = split(kv, "\t|~t");
		StringBuffer lsb = new StringBuffer();
		boolean found = false;
		for (int i = 0; i < ls_Pairs.length; i++) {
			int j = ls_Pairs[i].indexOf("=");
			if (j >= 0 && ls_Pairs[i].substring(0, j).trim().equals(key.trim())) {
				ls_Pairs[i] = ls_Pair;
				found = true;
			}
			// Pairs are rejoined with TAB, so any "~t" separators become TABs, and every pair with
			// a matching key is replaced.
			lsb.append(i > 0 ? "\t" : "").append(ls_Pairs[i]);
		}
		if (!found) lsb.append("\t").append(ls_Pair);
		return lsb.toString();
	}

	public static String getStringFromMap(Map map, String key) {
		Object o = map == null ? null : map.get(key);
		return o == null ? null : o.toString();
	}

	/**
	 * 把属性文本 (每行 key=value) 读成 Properties, upperKeys 时键名转为大写
	 */
	public static Properties parseOneProperties(String s, boolean upperKeys) {
		Properties result = new Properties();
		Properties props = new Properties();
		try {
			// Null text loads as empty, giving an empty Properties.
			props.load(new StringReader(nullToString(s)));
		} catch (IOException e) {
			// a StringReader does not fail
		}
		for (Iterator it = props.keySet().iterator(); it.hasNext();) {
			String ls_Key = (String) it.next();
			// With upperKeys, keys differing only in case collapse into one, and which value
			// survives depends on the key set's iteration order.
			result.setProperty(upperKeys ? ls_Key.toUpperCase() : ls_Key, props.getProperty(ls_Key));
		}
		return result;
	}

	/**
	 * 十六进制串 (每两位一个字节) 还原为字符串
	 */
	public static String decodeHexString(String s) {
		if (s == null) return null;
		// An odd-length input drops its last digit, and the bytes are decoded with the platform
		// default charset.
		byte[] bytes = new byte[s.length() / 2];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
		return new String(bytes);
	}

	/**
	 * 每个字符转为 \\uXXXX
	 */
	public static String toUnicodeString(String s) {
		if (s == null) return null;
		StringBuffer lsb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			String ls_Hex = Integer.toHexString(s.charAt(i));
			lsb.append("\\u").append(repeat("0", 4 - ls_Hex.length())).append(ls_Hex);
		}
		return lsb.toString();
	}

	/**
	 * toUnicodeString 的还原, 其它字符不变
	 */
	public static String toNormalString(String s) {
		if (s == null) return null;
		StringBuffer lsb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			// Only a backslash-u followed by exactly four hex digits is decoded. i += 5 plus the
			// loop's increment skips all six characters.
			if (s.startsWith("\\u", i) && i + 6 <= s.length() && s.substring(i + 2, i + 6).matches("[0-9a-fA-F]{4}")) {
				lsb.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
				i += 5;
			} else {
				lsb.append(s.charAt(i));
			}
		}
		return lsb.toString();
	}

	public static String escapeHTMLTags(String s) {
		// "&" is replaced first so that the ampersands of the entities added afterwards are not
		// escaped again.
		return replace(replace(replace(replace(s, "&", "&amp;"), "<", "&lt;"), ">", "&gt;"), "\"", "&quot;");
	}

	/**
	 * 对象的数据大小 (序列化后的字节数), 不能序列化时为 0
	 */
	public static int size(Object o) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(o);
			// Closing flushes the object stream so that baos.size() counts every byte. Any
			// exception, including an object that cannot be serialized, gives 0.
			oos.close();
			return baos.size();
		} catch (Exception e) {
			return 0;
		}
	}
}
