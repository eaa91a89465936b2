/*
 * Parses, formats, shifts and compares dates with java.util.Date, java.sql.Date and Timestamp, and
 * holds no mutable state: every call builds its own SimpleDateFormat or Calendar. Most field
 * getters format the date with a one-field pattern and parse the digits back as an int. The day
 * arithmetic adds whole multiples of 24 hours in milliseconds rather than calendar days.
 * parseUtilDate understands small expressions such as "today", "today+1h" or "today?yyyy",
 * resolving them recursively through parseMilliSecond and the format-then-parse truncation in
 * getDate(Date, String). Many methods swallow exceptions and fall back to the input date, null or
 * 0 instead of throwing.
 */
package yys.util;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import soja.base.StringUtils;

/**
 * <p>Description:日期处理类</p>
 * <p>处理日期函数包装类，把与时间日期有关的操作函数聚集在此类</p>
 */
public class DateUtils {

	/**
	 * Millisecond unit sizes are kept as long, so multiplying an int count by them is done in long
	 * arithmetic. HOURS_OF_ONEDAY is a plain count, used as HOUR * HOURS_OF_ONEDAY = 86,400,000 ms
	 * per day.
	 */
	private final static long HOUR = 1000 * 60 * 60;
	private final static long HOURS_OF_ONEDAY = 24;
	private final static long SECOND = 1000;
	private final static long MINUTE = 1000 * 60;

	/**
	 * 转换字串为Date对象，标准格式为 yyyy-MM-dd
	 * 
	 * @param dateString
	 *            日期字串
	 * @return Date对象
	 * @throws ParseException
	 */
	public static Date parseUtilDate(String dateString)
			throws ParseException {
		// Trims the input and uses yyyy-MM-dd. The parts that the two-argument overload splits off
		// an expression come back through here, so they are read with this default pattern, not
		// the caller's format.
		return parseUtilDate(StringUtils.trim(dateString), "yyyy-MM-dd");
	}

	/**
	 * 转换字串为Date对象
	 * 
	 * @param dateString
	 *            日期字串
	 * @param format
	 *            日期格式字串
	 * @return Date对象
	 * @throws ParseException
	 */
	public static Date parseUtilDate(String dateString, String format)
			throws ParseException {
		Date date = null;
		// Null input yields null rather than an exception.
		if(dateString == null) {
			date = null;
		} else if(StringUtils.equalsIgnoreCase(StringUtils.trim(dateString), "now") ||
				StringUtils.equalsIgnoreCase(StringUtils.trim(dateString), "today")) {
			// "now" and "today" both give the current instant with its time of day, not midnight.
			date = getTodayForUtilDate();
		// 日期+时长，如 today+1h 表示当前时间加1小时
		} else if(StringUtils.contains(dateString, "+")) {
			// The left part is resolved recursively, so it may itself be "now", "today" or a "?"
			// expression.
			String lsDate = StringUtils.trim(StringUtils.before(dateString, "+"));
			String lsMilliSecond = StringUtils.trim(StringUtils.after(dateString, "+"));
			// The duration is cut to whole seconds before it is added. For example, "today+1h 30m"
			// gives 3,600,000 + 1,800,000 = 5,400,000 ms, which becomes 5,400 s, and any leftover
			// milliseconds are dropped.
			date = getDateBySeconds(parseUtilDate(lsDate), parseMilliSecond(lsMilliSecond) / 1000);
		// 日期?格式，按该格式截取日期，如 today?yyyy 表示当年的第一天
		} else if(StringUtils.contains(dateString, "?")) {
			String lsDate = StringUtils.trim(StringUtils.before(dateString, "?"));
			String lsFormat = StringUtils.trim(StringUtils.after(dateString, "?"));
			// getDate formats with lsFormat and parses the text back, so fields absent from the
			// pattern reset. "today?yyyy" gives 00:00 on the first day of this year, and
			// "today?yyyy-MM" gives the first of this month.
			date = getDate(parseUtilDate(lsDate), lsFormat);
		} else {
			// A fresh formatter is made per call because SimpleDateFormat is not thread-safe. It
			// is lenient by default, so out-of-range fields roll over, and a string it cannot read
			// from the start raises ParseException.
			SimpleDateFormat df = new SimpleDateFormat(format);
			date = df.parse(dateString);
		}
		return date;
	}

	/**
	 * 转换字串为SQL Date对象
	 * 
	 * @param dateString
	 *            日期字串
	 * @return SQL Date对象
	 * @throws SQLException
	 */
	public static java.sql.Date parseSqlDate(String dateString)
			throws SQLException {
		try {
			// valueOf accepts only yyyy-[m]m-[d]d. Any failure, null input included, is rethrown
			// as SQLException carrying the input string and the cause message.
			java.sql.Date date = java.sql.Date.valueOf(dateString);
			return date;
		} catch(Exception e) {
			throw new SQLException("无法转换日期(" + dateString + ")(" + e.getMessage() + ")");
		}
	}

	/**
	 * 转换字串为SQL Timestamp对象
	 * 
	 * @param timestampString
	 *            日期时刻字串
	 * @return SQL Timestamp对象
	 * @throws SQLException
	 */
	public static Timestamp parseTimestamp(String timestampString)
			throws SQLException {
		try {
			// valueOf expects yyyy-[m]m-[d]d hh:mm:ss[.f...]. Failures become an SQLException
			// whose message names the input but not the cause.
			Timestamp timestamp = Timestamp.valueOf(timestampString);
			return timestamp;
		} catch(Exception e) {
			throw new SQLException("无法转换日期时刻(" + timestampString + ")");
		}
	}

	/**
	 * 获取时间长度，如 "1d 2h 30m 10s"，不带单位的数字按秒计
	 * 
	 * @param str
	 *            时长字串
	 * @return 毫秒数
	 */
	public static long parseMilliSecond(String str) {
		// Words are split on space, comma, colon and semicolon after lower-casing. The accumulator
		// holds milliseconds despite its name: "1d 2h 30m 10s" gives 86,400,000 + 7,200,000 +
		// 1,800,000 + 10,000 = 95,410,000.
		String[] words = StringUtils.split(StringUtils.toLowerCase(str), new String[]{" ", ",", ":", ";"});
		long seconds = 0;
		for(int i = 0; i < words.length; i++) {
			// "second" also ends in "d", so it is excluded here in order to reach the "second"
			// branch below. Without the exclusion, "5second" would fall into the day branch and
			// add nothing.
			if(StringUtils.endsWith(words[i], "d") && !StringUtils.endsWith(words[i], "second")) {
				seconds += getInt(StringUtils.lastBefore(words[i], "d")) * HOUR * HOURS_OF_ONEDAY;
			} else if(StringUtils.endsWith(words[i], "day")) {
				seconds += getInt(StringUtils.lastBefore(words[i], "day")) * HOUR * HOURS_OF_ONEDAY;
			} else if(StringUtils.endsWith(words[i], "hour")) {
				seconds += getInt(StringUtils.lastBefore(words[i], "hour")) * HOUR;
			} else if(StringUtils.endsWith(words[i], "h")) {
				seconds += getInt(StringUtils.lastBefore(words[i], "h")) * HOUR;
			} else if(StringUtils.endsWith(words[i], "min")) {
				seconds += getInt(StringUtils.lastBefore(words[i], "min")) * MINUTE;
			} else if(StringUtils.endsWith(words[i], "m")) {
				seconds += getInt(StringUtils.lastBefore(words[i], "m")) * MINUTE;
			} else if(StringUtils.endsWith(words[i], "second")) {
				seconds += getInt(StringUtils.lastBefore(words[i], "second")) * SECOND;
			} else if(StringUtils.endsWith(words[i], "s")) {
				seconds += getInt(StringUtils.lastBefore(words[i], "s")) * SECOND;
			} else {
				// A bare number counts as seconds. getInt turns any unparsable word into 0, so a
				// word with an unknown unit adds nothing instead of failing.
				seconds += getInt(words[i]) * SECOND;
			}
		}
		return seconds;
	}

	/**
	 * 取得当前格式字串的系统日期时间
	 * 
	 * @param format
	 *            日期格式字串
	 * @return 日期字串
	 */
	public static String formatDate(String format) {
		Date ddtToday = new Date();
		return formatDate(ddtToday, format);
	}

	/**
	 * 转换指定日期对象为日期字串
	 * 
	 * @param date
	 *            日期对象
	 * @param format
	 *            日期格式字串
	 * @return 日期字串
	 */
	public static String formatDate(Date date, String format) {
		String s;
		// A null date gives null, and a null format falls back to yyyy-MM-dd HH:mm:ss.
		if(date == null) {
			s = null;
		} else {
			String sFormat = format;
			if(sFormat == null) {
				sFormat = "yyyy-MM-dd HH:mm:ss";
			}
			// The locale affects text fields such as month or weekday names in the pattern.
			DateFormat df = new SimpleDateFormat(sFormat, Locale.SIMPLIFIED_CHINESE);
			s = df.format(date);
		}
		return s;
	}

	public static String formatDate(Date date) {
		return formatDate(date, "yyyy-MM-dd HH:mm:ss");
	}

	public static Date getDate(Date date, String format) throws ParseException {
		// Round-trips through text to truncate, so fields missing from the format are lost. For
		// example, 13:45 on the 17th with "yyyy-MM" becomes 00:00 on the 1st, and a null date
		// passes through as null.
		String lsDate = formatDate(date, format);
		return parseUtilDate(lsDate, format);
	}

	/**
	 * 相对于指定日期，获得相隔 day 天的前或后的日期，间隔超过一个月，同样有效
	 * 
	 * @param date
	 *            指定日期
	 * @param day
	 *            正整数表示往后，负整数表示往前
	 * @return 新日期
	 */
	public static Date getDate(Date date, int day) {
		Date result;
		try {
			// Works on a copy so the caller's Date is not changed. A null date throws inside the
			// try and is returned unchanged as null.
			result = new Date(date.getTime());
			long llAddTime = day;
			// day is widened to long before multiplying, so day = -3 gives -259,200,000 ms. Steps
			// are fixed 24-hour spans, so across a daylight-saving change the clock time of the
			// result shifts by an hour.
			llAddTime = HOURS_OF_ONEDAY * llAddTime * HOUR;
			result.setTime(result.getTime() + llAddTime);
		} catch(Exception e) {
			result = date;
		}
		return result;
	}

	/**
	 * 相对于指定日期，获得相隔 day 天的前或后的日期，间隔超过一个月，同样有效
	 * 
	 * @param date
	 *            指定日期
	 * @param day
	 *            正整数表示往后，负整数表示往前
	 * @return 新日期
	 */
	public static java.sql.Date getDate(java.sql.Date date, int day) {
		java.sql.Date result;
		try {
			// Formatting to yyyy-MM-dd and parsing back drops the time of day, so the result
			// starts at midnight. If any step fails, the input is returned unshifted.
			result = parseSqlDate(formatDate(date, "yyyy-MM-dd"));
			long llAddTime = day;
			llAddTime = HOURS_OF_ONEDAY * llAddTime * HOUR;
			result.setTime(result.getTime() + llAddTime);
		} catch(Exception e) {
			result = date;
		}
		return result;
	}

	/**
	 * 指定日期增加一定的秒数
	 * 
	 * @param date
	 *            指定日期
	 * @param seconds
	 *            秒数
	 * @return 新日期
	 */
	public static Date getDateBySeconds(Date date, long seconds) {
		Date result;
		try {
			// The copy leaves the argument unmodified, and seconds is scaled to milliseconds in
			// long. A null date prints the stack trace and returns null.
			result = new Date(date.getTime());
			result.setTime(result.getTime() + 1000 * seconds);
		} catch(Exception e) {
			e.printStackTrace();
			result = date;
		}
		return result;
	}

	/**
	 * 相对于日期date，取得日期date后（或前）day个工作日日期
	 * 
	 * @param date
	 *            日期对象
	 * @param day
	 *            相隔日期
	 * @return java.util.Date 指定日期
	 */
	public static Date getWorkDate(Date date, int day) {
		Date result;
		try {
			// Walks one calendar day at a time in the direction of day's sign, counting only days
			// that getWeekDay reports as 1 to 5 (Monday to Friday). day = 0 returns a copy even on
			// a weekend, and the time of day is kept.
			result = new Date(date.getTime());
			if(day != 0) {
				int processDay = 0;
				while(true) {
					long llAddTime = 60L * 1000 * 60 * 24;
					if(day < 0) {
						llAddTime = -llAddTime;
					}
					result.setTime(result.getTime() + llAddTime);
					int weekDay = getWeekDay(result);
					// From a Friday with day = 1, Saturday (6) and Sunday (0) are skipped, and
					// Monday makes processDay 1, which ends the loop. From a Monday with day = -1,
					// the walk stops on the previous Friday.
					if(weekDay > 0 && weekDay < 6) {
						if(day > 0) {
							if(++processDay >= day) {
								break;
							}
						} else {
							if(--processDay <= day) {
								break;
							}
						}
					}
				}
			}
		} catch(Exception e) {
			result = date;
		}
		return result;
	}

	/**
	 * 给出指定年月月份的第一天
	 * 
	 * @param year
	 *            指定年份
	 * @param month
	 *            指定月份
	 * @return 当月第1天
	 */
	public static Date getMonthFirstDay(int year, int month) {
		Date ldate = null;
		try {
			// Month is not zero-padded, but parsing still accepts one-digit fields. Because the
			// parser is lenient, a month such as 13 rolls into the next year. A ParseException
			// leaves the result null.
			ldate = parseUtilDate(String.valueOf(year) + "-" + String.valueOf(month) + "-" + "01");
		} catch(ParseException e) {
		}
		return ldate;
	}

	/**
	 * 给出指定日期所在月份的第一天
	 * 
	 * @param date
	 *            指定日期
	 * @return 当月第1天
	 */
	public static Date getMonthFirstDay(Date date) {
		return getMonthFirstDay(DateUtils.getYear(date), DateUtils.getMonth(date));
	}

	/**
	 * 给出指定年月月份中的最后一天
	 * 
	 * @param year
	 *            指定年份
	 * @param month
	 *            指定月份
	 * @return 当月最后1天
	 */
	public static Date getMonthLastDay(int year, int month) {
		Date ldate = null;
		int iMonth = month;
		int iYear = year;
		// December wraps to January of the next year. The result is the first of the following
		// month minus one 24-hour step, so month 2 of a leap year gives the 29th.
		if(iMonth == 12) {
			iYear++;
			iMonth = 1;
		} else {
			iMonth++;
		}
		try {
			ldate = getDate(parseUtilDate(String.valueOf(iYear) + "-" + String.valueOf(iMonth) + "-" + "01"), -1);
		} catch(ParseException e) {
		}
		return ldate;
	}

	/**
	 * 给出指定日期所在月份的最后一天
	 * 
	 * @param date
	 *            指定日期
	 * @return 当月最后1天
	 */
	public static Date getMonthLastDay(Date date) {
		String lsDate = formatDate(date, "yyyy-MM-dd");
		// Reads the year from characters 0 to 3 and the month from characters 5 to 6 of the
		// yyyy-MM-dd text, so it assumes a four-digit year.
		int year = Integer.parseInt(StringUtils.substring(lsDate, 0, 4));
		int month = Integer.parseInt(StringUtils.substring(lsDate, 5, 7));
		return getMonthLastDay(year, month);
	}

	/**
	 * 取得当前系统日期，字符串格式：yyyy-MM-dd HH:mm:ss
	 * 
	 * @return 日期字符串
	 */
	public static String getToday() {
		String lsDateFormat = "yyyy-MM-dd HH:mm:ss";
		return formatDate(lsDateFormat);
	}

	/**
	 * 取得当前系统日期，字符串格式：yyyy-MM-dd
	 * 
	 * @return 日期字符串
	 */
	public static String getTodayDate() {
		String lsDateFormat = "yyyy-MM-dd";
		return formatDate(lsDateFormat);
	}

	/**
	 * 取得当前系统时间，字符串格式：HH:mm:ss
	 * 
	 * @return 日期字符串
	 */
	public static String getTodayTime() {
		String lsDateFormat = "HH:mm:ss";
		return formatDate(lsDateFormat);
	}

	/**
	 * 取得当前系统日期，字符串格式：yyyy年MM月dd日
	 * 
	 * @return 日期字符串
	 */
	public static String getChnToday() {
		String lsDateFormat = "yyyy年MM月dd日";
		return formatDate(lsDateFormat);
	}

	/**
	 * 取得当前系统日期，数据类型：java.util.Date
	 * 
	 * @return 日期数据
	 */
	public static Date getTodayForUtilDate() {
		return new Date();
	}

	/**
	 * 取得当前系统日期，数据类型：java.sql.Date
	 * 
	 * @return 日期数据
	 */
	public static java.sql.Date getTodayForSqlDate() {
		// Built from the current milliseconds, so the time of day is kept inside the java.sql.Date
		// value.
		return new java.sql.Date(new Date().getTime());
	}

	/**
	 * 取得当前系统日期，数据类型：java.sql.Timestamp
	 * 
	 * @return 日期数据
	 */
	public static Timestamp getTodayForSqlTimestamp() {
		return new Timestamp(new Date().getTime());
	}

	/**
	 * 取得当前系统日期中的4位年份
	 * 
	 * @return 年份
	 */
	public static int getYear() {
		String lsDateFormat = "yyyy";
		// Each no-argument getter reads the clock afresh. Values combined from separate calls such
		// as getYear(), getMonth() and getDay() can therefore come from different instants around
		// midnight.
		return Integer.parseInt(formatDate(lsDateFormat));
	}

	/**
	 * 取得日期对象date中的4位年份部份
	 * 
	 * @return 年份
	 */
	public static int getYear(Date date) {
		String lsDateFormat = "yyyy";
		// Formats only the year field and parses it as an int; the other field getters follow the
		// same pattern with MM, dd, HH, mm or ss. A null date makes formatDate return null, and
		// parseInt then throws NumberFormatException.
		return Integer.parseInt(formatDate(date, lsDateFormat));
	}

	/**
	 * 取得日期对象date中的4位年份部份
	 * 
	 * @return 年份
	 */
	public static int getYear(java.sql.Date date) {
		String lsDateFormat = "yyyy";
		return Integer.parseInt(formatDate(date, lsDateFormat));
	}

	/**
	 * 取得当前系统日期中的月份
	 * 
	 * @return 月份
	 */
	public static int getMonth() {
		String lsDateFormat = "MM";
		return Integer.parseInt(formatDate(lsDateFormat));
	}

	/**
	 * 取得日期对象date中的月份
	 * 
	 * @return 月份
	 */
	public static int getMonth(Date date) {
		String lsDateFormat = "MM";
		return Integer.parseInt(formatDate(date, lsDateFormat));
	}

	/**
	 * 取得日期对象date中的月份
	 * 
	 * @return 月份
	 */
	public static int getMonth(java.sql.Date date) {
		String lsDateFormat = "MM";
		return Integer.parseInt(formatDate(date, lsDateFormat));
	}

	/**
	 * 取得当前系统日期中的日份
	 * 
	 * @return 日份
	 */
	public static int getDay() {
		String lsDateFormat = "dd";
		return Integer.parseInt(formatDate(lsDateFormat));
	}

	/**
	 * 取得日期对象date中的日份
	 * 
	 * @return 日份
	 */
	public static int getDay(Date date) {
		String lsDateFormat = "dd";
		return Integer.parseInt(formatDate(date, lsDateFormat));
	}

	/**
	 * 取得日期对象date中的日份
	 * 
	 * @return 日份
	 */
	public static int getDay(java.sql.Date date) {
		String lsDateFormat = "dd";
		return Integer.parseInt(formatDate(date, lsDateFormat));
	}

	/**
	 * 取得当前系统日期中的小时数
	 * 
	 * @return 小时数
	 */
	public static int getHour() {
		String lsDateFormat = "HH";//24小时制
		return Integer.parseInt(formatDate(lsDateFormat));
	}

	/**
	 * 取得日期对象date中的小时数
	 * 
	 * @return 小时数
	 */
	public static int getHour(Date date) {
		String lsDateFormat = "HH";//24小时制
		return Integer.parseInt(formatDate(date, lsDateFormat));
	}

	/**
	 * 取得日期对象date中的小时数
	 * 
	 * @return 小时数
	 */
	public static int getHour(java.sql.Date date) {
		String lsDateFormat = "HH";//24小时制
		return Integer.parseInt(formatDate(date, lsDateFormat));
	}

	/**
	 * 取得当前系统日期中的分钟数
	 * 
	 * @return 分钟数
	 */
	public static int getMinute() {
		String lsDateFormat = "mm";
		return Integer.parseInt(formatDate(lsDateFormat));
	}

	/**
	 * 取得日期对象date中的分钟数
	 * 
	 * @return 分钟数
	 */
	public static int getMinute(Date date) {
		String lsDateFormat = "mm";
		return Integer.parseInt(formatDate(date, lsDateFormat));
	}

	/**
	 * 取得日期对象date中的分钟数
	 * 
	 * @return 分钟数
	 */
	public static int getMinute(java.sql.Date date) {
		String lsDateFormat = "mm";
		return Integer.parseInt(formatDate(date, lsDateFormat));
	}

	/**
	 * 取得当前系统日期中的秒数
	 * 
	 * @return 秒数
	 */
	public static int getSecond() {
		String lsDateFormat = "ss";
		return Integer.parseInt(formatDate(lsDateFormat));
	}

	/**
	 * 取得日期对象date中的秒数
	 * 
	 * @return 秒数
	 */
	public static int getSecond(Date date) {
		String lsDateFormat = "ss";
		return Integer.parseInt(formatDate(date, lsDateFormat));
	}

	/**
	 * 取得日期对象date中的秒数
	 * 
	 * @return 秒数
	 */
	public static int getSecond(java.sql.Date date) {
		String lsDateFormat = "ss";
		return Integer.parseInt(formatDate(date, lsDateFormat));
	}

	public static String getTimeName(long time) {
		String lsName = "";
		// Splits the millisecond count into millis, seconds, minutes, hours and whole days, each
		// by remainder then quotient. Larger units are prepended so they come first, and zero
		// parts are omitted.
		long llValue = time % 1000;
		long totalSeconds = time / 1000;
		if(llValue > 0) {
			lsName = llValue + "millis";
		}
		llValue = totalSeconds % 60;
		long totalMinutes = totalSeconds / 60;
		if(llValue > 0) {
			lsName = llValue + "second(s) " + lsName;
		}
		llValue = totalMinutes % 60;
		long totalHours = totalMinutes / 60;
		if(llValue > 0) {
			lsName = llValue + "minute(s) " + lsName;
		}
		llValue = totalHours % 24;
		long totalDays = totalHours / 24;
		if(llValue > 0) {
			lsName = llValue + "hour(s) " + lsName;
		}
		// 90,061,001 ms gives "1day(s) 1hour(s) 1minute(s) 1second(s) 1millis". 1,000 ms gives
		// "1second(s) " with a trailing space, and 0 or a negative value gives "".
		if(totalDays > 0) {
			lsName = totalDays + "day(s) " + lsName;
		}
		return lsName;
	}

	/**
	 * 两个日期是否在同一周
	 * 
	 * @param date1
	 *            日期1
	 * @param date2
	 *            日期2
	 * @return 同一周返回true
	 */
	boolean isSameWeekDates(Date date1, Date date2) {
		// Uses the default-locale Calendar, so the first day of the week and the week numbering
		// follow that locale.
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		cal1.setTime(date1);
		cal2.setTime(date2);
		// When the years differ by one, only a December date in the earlier year is compared. A
		// late-December week that runs into January is numbered week 1 and can then match an
		// early-January date. Years further apart give false.
		int subYear = cal1.get(Calendar.YEAR) - cal2.get(Calendar.YEAR);
		// subYear==0,说明是同一年
		if(0 == subYear) {
			if(cal1.get(Calendar.WEEK_OF_YEAR) == cal2
					.get(Calendar.WEEK_OF_YEAR))
				return true;
		}
		// 例如: cal1是2010年第一周;cal2是2009年最后一周;
		else if(1 == subYear && 11 == cal2.get(Calendar.MONTH)) {
			// 如果12月的最后一周横跨来年第一周的话则最后一周即为来年的第一周
			if(cal1.get(Calendar.WEEK_OF_YEAR) == cal2
					.get(Calendar.WEEK_OF_YEAR))
				return true;
		}
		// 例如: cal1是2009年最后一周;cal2是2010年第一周;
		else if(-1 == subYear && 11 == cal1.get(Calendar.MONTH)) {
			if(cal1.get(Calendar.WEEK_OF_YEAR) == cal2
					.get(Calendar.WEEK_OF_YEAR))
				return true;
		}
		return false;
	}

	/**
	 * 获取当前日期是一年中的周序，长度为6的字串
	 * 
	 * @return 周序字串
	 */
	public static String getSeqWeek() {
		// The week number follows Locale.CHINA week rules and is padded to two digits, so week 7
		// yields the year followed by "07". The year is the plain calendar year.
		Calendar c = Calendar.getInstance(Locale.CHINA);
		String week = Integer.toString(c.get(Calendar.WEEK_OF_YEAR));
		if(week.length() == 1) {
			week = "0" + week;
		}
		String year = Integer.toString(c.get(Calendar.YEAR));
		return year + week;
	}

	/**
	 * 当前日期是星期的值
	 * 
	 * @return 星期（0～6）
	 */
	public static int getWeekDay() {
		return getWeekDay(getTodayForUtilDate());

	}

	/**
	 * 指定日期是星期n的值
	 * 
	 * @return 星期n（0～6）
	 */
	public static int getWeekDay(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so subtracting 1 gives Sunday = 0
		// through Saturday = 6.
		return calendar.get(Calendar.DAY_OF_WEEK) - 1;
	}

	/**
	 * 指定日期是星期n的值
	 * 
	 * @return 星期n（0～6）
	 */
	public static int getWeekDay(java.sql.Date date) {
		// The cast selects the java.util.Date overload; without it this call would resolve to
		// itself and recurse.
		return getWeekDay((Date) date);
	}

	/**
	 * <p>寻找比date更早的星期weekDay（0～6）日期</p>
	 * <p>例：date = 2000-02-05（星期六） weekDay = 3（星期三） 本语句得到 2000-02-02（星期三）</p>
	 * <p>例：date = 2000-02-05（星期六） weekDay = 0（星期天） 本语句得到 2000-01-30（星期天）</p>
	 * 
	 * @return 找到的日期
	 */
	public static Date getPriorWeekDay(Date date, int weekDay) {
		int thisWeekDay = getWeekDay(date);
		// If date already falls on weekDay, it is returned unchanged rather than moved a week
		// back.
		if(thisWeekDay == weekDay) {
			;
		} else if(weekDay < thisWeekDay) {
			date = getDate(date, weekDay - thisWeekDay);
		} else {
			// From a Wednesday (3), asking for Friday (5) gives 5 - 7 - 3 = -5 days, which is the
			// previous Friday. weekDay is not range-checked.
			date = getDate(date, weekDay - 7 - thisWeekDay);
		}
		return date;
	}

	/**
	 * <p>寻找比date更早的星期weekDay（0～6）日期</p>
	 * <p>例：date = 2000-02-05（星期六） weekDay = 3（星期三） 本语句得到 2000-02-02（星期三）</p>
	 * <p>例：date = 2000-02-05（星期六） weekDay = 0（星期天） 本语句得到 2000-01-30（星期天）</p>
	 * 
	 * @return 找到的日期
	 */
	public static java.sql.Date getPriorWeekDay(java.sql.Date date, int weekDay) {
		int thisWeekDay = getWeekDay(date);
		if(thisWeekDay == weekDay) {
			;
		} else if(weekDay < thisWeekDay) {
			// getDate on java.sql.Date resets the time to midnight before shifting, unlike the
			// java.util.Date overload, which keeps the time.
			date = getDate(date, weekDay - thisWeekDay);
		} else {
			date = getDate(date, weekDay - 7 - thisWeekDay);
		}
		return date;
	}

	/**
	 * <p>寻找比date更晚的星期weekDay（0～6）日期</p>
	 * <p>例：date = 2000-02-05（星期六） weekDay = 3（星期三） 本语句得到 2000-02-09（星期三）</p>
	 * <p>例：date = 2000-02-05（星期六） weekDay = 0（星期天） 本语句得到 2000-02-06（星期天）</p>
	 * 
	 * @return 找到的日期
	 */
	public static Date getNextWeekDay(Date date, int weekDay) {
		int thisWeekDay = getWeekDay(date);
		if(thisWeekDay == weekDay) {
			;
		} else if(weekDay > thisWeekDay) {
			date = getDate(date, weekDay - thisWeekDay);
		} else {
			// From a Friday (5), asking for Monday (1) gives 1 + 7 - 5 = 3 days ahead.
			date = getDate(date, weekDay + 7 - thisWeekDay);
		}
		return date;
	}

	/**
	 * <p>寻找比date更晚的星期weekDay（0～6）日期</p>
	 * <p>例：date = 2000-02-05（星期六） weekDay = 3（星期三） 本语句得到 2000-02-09（星期三）</p>
	 * <p>例：date = 2000-02-05（星期六） weekDay = 0（星期天） 本语句得到 2000-02-06（星期天）</p>
	 * 
	 * @return 找到的日期
	 */
	public static java.sql.Date getNextWeekDay(java.sql.Date date, int weekDay) {
		int thisWeekDay = getWeekDay(date);
		if(thisWeekDay == weekDay) {
			;
		} else if(weekDay > thisWeekDay) {
			date = getDate(date, weekDay - thisWeekDay);
		} else {
			date = getDate(date, weekDay + 7 - thisWeekDay);
		}
		return date;
	}

	/**
	 * 获取指定的星期编号对应的星期中文名
	 * 
	 * @param day
	 *            表示星期几的数字,指定范围（0~7）,星期日可以用0或7表示
	 * @return 星期中文名
	 */
	public static String getWeekChnName(int day) {

		String ds_WeekDay = null;
		// Both 0 and 7 mean Sunday, which matches getWeekDay's 0 to 6 and also a 1 to 7 numbering
		// that starts on Monday. Any other value returns null.
		if(day == 0 || day == 7)
			ds_WeekDay = "星期日";
		else if(day == 1)
			ds_WeekDay = "星期一";
		else if(day == 2)
			ds_WeekDay = "星期二";
		else if(day == 3)
			ds_WeekDay = "星期三";
		else if(day == 4)
			ds_WeekDay = "星期四";
		else if(day == 5)
			ds_WeekDay = "星期五";
		else if(day == 6)
			ds_WeekDay = "星期六";

		return ds_WeekDay;
	}

	/**
	 * 获取指定的月份编号对应的中文月份名
	 * 
	 * @param month
	 *            表示月份的数字,指定范围（1~12）
	 * @return 月份中文名
	 */
	public static String getMonthChnName(int month) {

		String ds_MonthChnName = null;
		// Values outside 1 to 12 return null.
		if(month == 1)
			ds_MonthChnName = "一月";
		else if(month == 2)
			ds_MonthChnName = "二月";
		else if(month == 3)
			ds_MonthChnName = "三月";
		else if(month == 4)
			ds_MonthChnName = "四月";
		else if(month == 5)
			ds_MonthChnName = "五月";
		else if(month == 6)
			ds_MonthChnName = "六月";
		else if(month == 7)
			ds_MonthChnName = "七月";
		else if(month == 8)
			ds_MonthChnName = "八月";
		else if(month == 9)
			ds_MonthChnName = "九月";
		else if(month == 10)
			ds_MonthChnName = "十月";
		else if(month == 11)
			ds_MonthChnName = "十一月";
		else if(month == 12)
			ds_MonthChnName = "十二月";

		return ds_MonthChnName;
	}

	/**
	 * 获取指定的指定年月中的最大天数
	 * 
	 * @param year
	 *            表示年份的数字
	 * @param month
	 *            表示月份的数字,指定范围（1~12）
	 * @return 指定年月中的最大天数
	 */
	public static int getMonthMaxDay(int year, int month) {

		int di_MonthMaxDay = 0;

		// Months outside 1 to 12 give 0. February follows the Gregorian rule: 1900 gives 28
		// (divisible by 100 but not by 400), and 2000 gives 29.
		if(month == 1 || month == 3 || month == 5 || month == 7 || month == 8
				|| month == 10 || month == 12)
			di_MonthMaxDay = 31;
		else if(month == 4 || month == 6 || month == 9 || month == 11)
			di_MonthMaxDay = 30;
		else if(month == 2)
			if((year % 4 == 0) && (year % 100 != 0 || year % 400 == 0))
				di_MonthMaxDay = 29;
			else
				di_MonthMaxDay = 28;

		return di_MonthMaxDay;
	}

	/**
	 * <p>计算指定日期与当前日期之差的天数（指定日期减当前日期），startTime为yyyy-MM-dd格式</p>
	 * <p>结果>0表示指定日期在当前日期之后，反之则在之前</p>
	 * 
	 * @param startTime
	 *            yyyy-MM-dd格式的指定日期
	 * @return 相差天数
	 */
	public static int diffDays(String startTime) {
		// Passes today as the start and the argument as the end, so the result is startTime minus
		// today.
		return diffDays(formatDate("yyyy-MM-dd"), startTime, "yyyy-MM-dd");
	}

	/**
	 * <p>计算两个日期相差天数，endTime与startTime均为yyyy-MM-dd格式，</p>
	 * <p>结果>0表示结束日期在开始日期之前，反之则在之后</p>
	 * 
	 * @param startTime
	 *            yyyy-MM-dd格式的开始日期
	 * @param endTime
	 *            结束日期yyyy-MM-dd格式
	 * @return 如果结束日期endTime在开始日期startTime之前，差为大于0的天数，在其后则为小于0的天数
	 */
	public static int diffDays(String startTime, String endTime) {
		// The arguments are passed swapped, so this returns startTime minus endTime, the opposite
		// sign to the three-argument form.
		return diffDays(endTime, startTime, "yyyy-MM-dd");
	}

	/**
	 * <p>计算两个日期相差天数，endTime与startTime均为format格式，</p>
	 * <p>结果>0表示结束日期在开始日期之后，反之则在之前</p>
	 * 
	 * @param startTime
	 *            开始日期
	 * @param endTime
	 *            结束日期
	 * @param format
	 *            日期格式字串
	 * @return 如果结束日期endTime在开始日期startTime之后，差为大于0的天数，在其前则为小于0的天数
	 */
	public static int diffDays(String startTime, String endTime, String format) {
		int result = 0;
		try {
			// 设置转换的日期格式
			SimpleDateFormat sd = new SimpleDateFormat(format);

			// 初始化nd为1天到时间毫秒数
			long nd = HOURS_OF_ONEDAY * HOUR;
			// 获得两个时间的毫秒时间差异
			// 计算差多少天
			long diff = sd.parse(endTime).getTime() - sd.parse(startTime).getTime();
			// Integer division truncates toward zero, so a 36-hour gap gives 1 and -36 hours gives
			// -1. Any parse failure or null input is swallowed and yields 0, the same as equal
			// dates.
			long days = diff / nd;

			result = (int) days;
		} catch(Exception e) {
		}
		return result;
	}

	/**
	 * <p>计算指定时间与当前时间之差的小时数（指定时间减当前时间），startTime为yyyy-MM-dd HH:mm:ss格式</p>
	 * <p>结果>0表示指定时间在当前时间之后，反之则在之前</p>
	 * 
	 * @param startTime
	 *            yyyy-MM-dd HH:mm:ss格式的指定时间
	 * @return 相差小时数
	 */
	public static int diffHours(String startTime) {
		return diffHours(formatDate("yyyy-MM-dd HH:mm:ss"), startTime, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * <p>计算两个时间相差小时数，endTime与startTime均为yyyy-MM-dd HH:mm:ss格式，</p>
	 * <p>结果>0表示结束时间在开始时间之前，反之则在之后</p>
	 * 
	 * @param startTime
	 *            yyyy-MM-dd HH:mm:ss格式的开始时间
	 * @param endTime
	 *            结束时间yyyy-MM-dd HH:mm:ss格式
	 * @return 如果结束时间endTime在开始时间startTime之前，差为大于0的小时数，在其后则为小于0的小时数
	 */
	public static int diffHours(String startTime, String endTime) {
		return diffHours(endTime, startTime, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * <p>计算两个时间相差小时数，endTime与startTime均为format格式，</p>
	 * <p>结果>0表示结束时间在开始时间之后，反之则在之前</p>
	 * 
	 * @param startTime
	 *            开始时间
	 * @param endTime
	 *            结束时间
	 * @param format
	 *            日期格式字串
	 * @return 如果结束时间endTime在开始时间startTime之后，差为大于0的小时数，在其前则为小于0的小时数
	 */
	public static int diffHours(String startTime, String endTime, String format) {
		int result = 0;
		try {
			// 设置转换的日期格式
			SimpleDateFormat sd = new SimpleDateFormat(format);

			// 一天到毫秒数
			long nd = HOURS_OF_ONEDAY * HOUR;
			// 一小时到毫秒数
			long nh = HOUR;
			// 获得两个时间的毫秒时间差异
			long diff = sd.parse(endTime).getTime() - sd.parse(startTime).getTime();
			long days = diff / nd;

			// 计算差多少小时
			result = (int) (diff / nh);
		} catch(Exception e) {
		}
		return result;
	}

	/**
	 * Turns null, empty or non-numeric text into 0 instead of an exception, so parseMilliSecond
	 * never fails on a bad number.
	 */
	private static int getInt(String value) {
		int result = 0;
		try {
			result = Integer.parseInt(value);
		} catch(Exception e) {
		}
		return result;
	}

}
