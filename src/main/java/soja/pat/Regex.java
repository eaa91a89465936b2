package soja.pat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Perl 风格的正则表达式 "m#pattern#flags" (flags: i 不分大小写, m 多行, s 单行)
 */
public class Regex {

	private Pattern pattern;

	private Matcher matcher = null;

	private boolean matched = false;

	private Regex(Pattern pattern) {
		this.pattern = pattern;
	}

	/**
	 * @param code 如 "m#msie (\\d)#i", 分隔符为 "m" 后的第一个字符
	 */
	public static Regex perlCode(String code) {
		char sep = code.charAt(1);
		int end = code.lastIndexOf(sep);
		String flags = code.substring(end + 1);
		int mode = 0;
		if (flags.indexOf('i') >= 0) mode |= Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
		if (flags.indexOf('m') >= 0) mode |= Pattern.MULTILINE;
		if (flags.indexOf('s') >= 0) mode |= Pattern.DOTALL;
		return new Regex(Pattern.compile(code.substring(2, end), mode));
	}

	/**
	 * 在 s 中查找, null 不匹配
	 */
	public boolean search(String s) {
		matcher = s == null ? null : pattern.matcher(s);
		matched = matcher != null && matcher.find();
		return matched;
	}

	public boolean didMatch() {
		return matched;
	}

	/**
	 * @return 第 group 组匹配的文字, 该组没有匹配时为 null
	 */
	public String stringMatched(int group) {
		return matched ? matcher.group(group) : null;
	}
}
