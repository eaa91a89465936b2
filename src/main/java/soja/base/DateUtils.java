/*
 * Converts date text to and from java.util.Date, java.sql.Date and Timestamp values, shifts dates
 * by days, seconds or weekdays, and reads calendar fields. Text output goes through formatDate,
 * which applies the "timezone" property from SojaProperties when it is set. Most field getters
 * format a one-field pattern with it and parse the digits back into an int. parseUtilDate adds a
 * small syntax on top of SimpleDateFormat: "now"/"today", a "+" duration read by parseMilliSecond,
 * or a "?" pattern applied through getDate. Each shift adds fixed 24-hour or one-second steps of
 * milliseconds to a new Date, and the class keeps no state between calls.
 */
package soja.base;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期处理类
 */
public class DateUtils {
	/**
	 * Millisecond lengths behind all arithmetic here; a day is always HOURS_OF_ONEDAY * HOUR =
	 * 86,400,000 ms, so shifts count elapsed time, not calendar days, wherever a local day is not
	 * 24 hours long.
	 */
	private static final long HOUR = 1000*60*60;
	private static final long MINUTE = 1000*60;
	private static final long SECOND = 1000;
	private static final long HOURS_OF_ONEDAY = 24;
	
	/**
	 * 从字符串获取日期
	 * @param dateString 标准日期字符串
	 * @return
	 */
	public static java.util.Date parseUtilDate(String dateString)
		throws java.text.ParseException	
	{
		// The "+" and "?" branches of the two-argument overload recurse into this one, so the date
		// part before those markers is always read as yyyy-MM-dd.
		return DateUtils.parseUtilDate(StringUtils.trim(dateString), "yyyy-MM-dd"); 
	}
	
	/**
	 * 从字符串获取日期
	 * @param dateString 日期字符串
	 * @param format 日期格式
	 * @return
	 */
	public static java.util.Date parseUtilDate(String dateString, String format)
		throws java.text.ParseException
	{
		Date date;

		// A null string yields a null date instead of an exception.
		if(dateString == null) {
			date = null;
		}
		else if (StringUtils.equalsIgnoreCase(StringUtils.trim(dateString),"now")
				|| StringUtils.equalsIgnoreCase(StringUtils.trim(dateString),"today")) {
			// The keywords are matched after trimming and in any case, and give the current
			// instant with its time of day, not midnight.
			date = DateUtils.getTodayForUtilDate();
		}
		else {	
			// Text like "<date> + 1d 2h" parses the date part, turns the rest into milliseconds
			// (93,600,000 here) and adds them as 93,600 seconds; the "+" test runs first, so a
			// string holding both markers takes this branch.
			if (StringUtils.contains(dateString, "+")) { // 是否有加上时长
				String lsDate = StringUtils.trim(StringUtils.before(dateString, "+"));
				String lsMilliSecond = StringUtils.trim(StringUtils.after(dateString, "+"));
				// Dividing by 1000 drops any sub-second remainder before getDateBySeconds
				// multiplies the seconds back into milliseconds.
				date = getDateBySeconds(parseUtilDate(lsDate), parseMilliSecond(lsMilliSecond)/1000);
			}
			else if (StringUtils.contains(dateString, "?")) { // 是否新格式重新获取时间
				// Text like "<date>?yyyy-MM" parses the date, then reformats and reparses it with
				// the new pattern, which drops every field the pattern lacks, here giving the
				// first of that month at midnight.
				String lsDate = StringUtils.trim(StringUtils.before(dateString, "?"));
				String lsFormat = StringUtils.trim(StringUtils.after(dateString, "?"));
				date = getDate(parseUtilDate(lsDate), lsFormat);
			}
			else {		
				// The format argument is used only in this branch; SimpleDateFormat is lenient by
				// default, so an out-of-range field rolls over, e.g. month 13 becomes January of
				// the following year, and parsing uses the JVM default time zone, not the
				// "timezone" property.
				SimpleDateFormat df = new SimpleDateFormat(format);
				date = df.parse(dateString);
			}
		}

		return date;
	}

	/**
	 * 从字符串获取日期
	 * @param dateString 标准日期字符串
	 * @return
	 */
	public static java.sql.Date parseSqlDate(String dateString)
		throws java.sql.SQLException	
	{
		java.sql.Date date;
		
		try {
			// Date.valueOf accepts only yyyy-[m]m-[d]d; any exception it throws, including the one
			// for null input, is rethrown as SQLException carrying the text and the cause message.
			date = java.sql.Date.valueOf(dateString);
		}
		catch (Exception e) {
			throw new java.sql.SQLException("无法转换日期("+dateString+")("+e.getMessage()+")");
		}

		return date;
	}

	/**
	 * 从字符串获取日期时刻
	 * @param timestampString 标准日期时刻字符串
	 * @return
	 */
	public static java.sql.Timestamp parseTimestamp(String timestampString)
		throws java.sql.SQLException	
	{
		Timestamp timestamp;

		try {
			// Timestamp.valueOf expects yyyy-[m]m-[d]d hh:mm:ss[.f...]; on failure only the input
			// text is kept in the SQLException message.
			timestamp = java.sql.Timestamp.valueOf(timestampString);
		}
		catch (Exception e) {
			throw new java.sql.SQLException("无法转换日期时刻("+timestampString+")");
		}

		return timestamp;
	}

	/**
	 * 解析时间(单位 d/day-天; h/hour-小时; m/min-分; s/second-秒), 返回毫秒数
	 * @param str
	 * @return
	 */
	public static long parseMilliSecond(String str) {
		// Lower-cases the text, splits it on spaces, commas, colons and semicolons, and sums one
		// number-plus-unit token at a time; seconds actually accumulates milliseconds, e.g.
		// "1h,30m 5s" gives 3,600,000 + 1,800,000 + 5,000 = 5,405,000.
		String[] words = StringUtils.split(StringUtils.toLowerCase(str), new String[]{" ",",",":",";"});
		long seconds = 0;

		for (int i=0; i < words.length; i++) {
			// "second" also ends in "d", so it is excluded here and handled by its own branch
			// further down.
			if (StringUtils.endsWith(words[i], "d") && !StringUtils.endsWith(words[i], "second")) {
				// getInt returns int but HOUR is long, so the product is computed in long and a
				// large day count does not overflow int; an unreadable number adds 0.
				seconds += getInt(StringUtils.lastBefore(words[i], "d")) * HOUR * HOURS_OF_ONEDAY;
			}
			else if (StringUtils.endsWith(words[i], "day")) {
				seconds += getInt(StringUtils.lastBefore(words[i], "day")) * HOUR * HOURS_OF_ONEDAY;
			}
			else if (StringUtils.endsWith(words[i], "hour")) {
				seconds += getInt(StringUtils.lastBefore(words[i], "hour")) * HOUR;
			}
			else if (StringUtils.endsWith(words[i], "h")) {
				seconds += getInt(StringUtils.lastBefore(words[i], "h")) * HOUR;
			}
			else if (StringUtils.endsWith(words[i], "min")) {
				seconds += getInt(StringUtils.lastBefore(words[i], "min")) * MINUTE;
			}
			else if (StringUtils.endsWith(words[i], "m")) {
				seconds += getInt(StringUtils.lastBefore(words[i], "m")) * MINUTE;
			}
			else if (StringUtils.endsWith(words[i], "second")) {
				seconds += getInt(StringUtils.lastBefore(words[i], "second")) * SECOND;
			}
			else if (StringUtils.endsWith(words[i], "s")) {
				seconds += getInt(StringUtils.lastBefore(words[i], "s")) * SECOND;
			}
			else
				seconds += getInt(words[i]) * SECOND;
		}

		return seconds;
	}

	/**
	 * 获取当前日期
	 * @param format 日期格式
	 * @return
	 */
	public static String formatDate(String format) {	
		Date ddtToday = new Date();
		
		return formatDate(ddtToday, format);
	}
	
	/**
	 * 获取日期
	 * @param date 日期
	 * @param format 日期格式
	 * @return
	 */
	public static String formatDate(java.util.Date date, String format) {	
		String s;

		// A null date returns null, which the int getters then hand to Integer.parseInt, getting a
		// NumberFormatException.
		if (date == null) {
			s = null;
		}
		else {
			String sFormat = format;

			// A null pattern falls back to the full date-time pattern.
			if (sFormat == null)
				sFormat = "yyyy-MM-dd HH:mm:ss";

			// The Chinese locale matters for pattern letters that produce text, such as weekday,
			// month or AM/PM names.
			DateFormat df = new SimpleDateFormat(sFormat, Locale.SIMPLIFIED_CHINESE);
			// The property is read on every call; when it is empty the JVM default zone stays, and
			// an unknown zone ID makes TimeZone.getTimeZone fall back to GMT.
			String lsTimeZone = SojaProperties.getProperty("timezone");
			if (!StringUtils.isEmpty(lsTimeZone))
				df.setTimeZone(TimeZone.getTimeZone(lsTimeZone));

			s = df.format(date);
		}

		return s;
	}
	
	/**
	 * 获取日期(yyyy-MM-dd HH:mm:ss)
	 * @param date 日期
	 * @return
	 */
	public static String formatDate(java.util.Date date) {	
		return formatDate(date, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 按指定格式重新获取日期
	 * @param date 给定有效日期
	 * @param format 日期格式
	 * @return
	 */
	public static java.util.Date getDate(java.util.Date date, String format) 
		throws java.text.ParseException 
	{
		// The round trip keeps only the fields in the pattern, e.g. "yyyy-MM-dd" yields the same
		// day at midnight; a null date comes back as null because both helpers pass null through.
		String lsDate = formatDate(date, format);
		
		return parseUtilDate(lsDate, format);
	}

	/**
	 * 设置日期，如不能设置，则返回默认日期
	 * @param date 给定有效日期
	 * @param day 指定增加天数
	 * @return
	 */
	public static java.util.Date getDate(java.util.Date date, int day) {
		java.util.Date date1;
		
		try {
			// Works on a copy so the caller's Date is not changed; a null date throws here and the
			// catch returns that null.
			date1 = new Date(date.getTime());
		
			long llAddTime = day;
			// day is widened to long first so that, e.g., 30,000 days (2,592,000,000,000 ms) does
			// not overflow int arithmetic; -1 subtracts 86,400,000.
			llAddTime = llAddTime * HOURS_OF_ONEDAY * HOUR;
			date1.setTime(date1.getTime() + llAddTime);
		}
		catch (Exception e) {
			date1 = date;
		}
		return date1;
	}	

	/**
	 * 设置日期，如不能设置，则返回默认日期
	 * @param date 给定有效日期
	 * @param day 指定增加天数
	 * @return
	 */
	public static java.sql.Date getDate(java.sql.Date date, int day) {
		java.sql.Date date1;
		
		try {
			// Formatting to yyyy-MM-dd and reading back through Date.valueOf drops the time of day
			// before the shift; a null date makes parseSqlDate throw, which lands in the catch.
			date1 = parseSqlDate(formatDate(date, "yyyy-MM-dd"));
		
			long llAddTime = day;
			llAddTime = llAddTime * HOURS_OF_ONEDAY * HOUR;
			date1.setTime(date1.getTime() + llAddTime);
		}
		catch (Exception e) {
			// The failure is logged as a warning and the input, possibly null, is returned
			// unshifted.
			SojaLog.log(SojaLevel.WARNING, e);
			
			date1 = date;
		}
		
		return date1;
	}	
	
	/**
	 * 指定增加秒数
	 * @param date 日期
	 * @param seconds 秒数
	 * @return
	 */
	public static java.util.Date getDateBySeconds(java.util.Date date, long seconds) 
	{
		java.util.Date date1; 
		
		try {
			// Shifts a copy by seconds*1000 ms, e.g. 7,200 seconds moves it two hours; a null date
			// is caught below, its stack trace printed, and null returned.
			date1 = new Date(date.getTime());
			date1.setTime(date1.getTime() + seconds*1000);
		}
		catch (Exception e) {
			e.printStackTrace();
			
			date1 = date;
		}
		
		return date1;
	}	

	/**
	 * 指定增加工作日数
	 * @param date 日期
	 * @param dayAdd 天数
	 * @return
	 */
	public static java.util.Date getWorkDate(java.util.Date date, int dayAdd) {
		java.util.Date date1;
		
		try {
			// Steps one 24-hour day at a time in the direction of dayAdd's sign on a copy; a null
			// date ends in the catch, which returns null.
			date1 = new Date(date.getTime());

			// Zero returns the copy unchanged, even when it falls on a weekend.
			if (dayAdd != 0) {
				int processDay = 0;
				int wd;
				do {
					long llAddTime = HOURS_OF_ONEDAY * HOUR;
					if (dayAdd < 0)
						llAddTime = - llAddTime;
					date1.setTime(date1.getTime() + llAddTime);

					// Only weekday values 1 to 5 (Monday to Friday in getWeekDay's numbering)
					// count toward dayAdd; there is no holiday calendar.
					wd = getWeekDay(date1);
					// The loop goes on while the current day is a weekend or the count is short,
					// so for a nonzero dayAdd the result always lands on a weekday; e.g. Friday
					// with dayAdd 1 passes Saturday (6) and Sunday (0) uncounted and stops on
					// Monday.
					if (wd>0 && wd<6) {
						if (dayAdd > 0)
							processDay ++;
						else
							processDay --;
					}
				} while ((wd<=0 || wd >= 6) || (dayAdd > 0 && processDay < dayAdd) || (dayAdd < 0 && processDay > dayAdd));
			}
		}
		catch (Exception e) {
			date1 = date;
		}

		return date1;
	}	
	
	/**
	 * 获取某月第一日
	 * @param year 年
	 * @param month 月(1起始到12)
	 * @return
	 */
	public static Date getMonthFirstDay(int year, int month) {
		Date ldate = null;
		
		try {
			// The string is built without zero padding, e.g. month 3 gives year + "-3-01", which
			// the yyyy-MM-dd parser still reads; the lenient parse turns month 13 into January of
			// the next year, and a ParseException leaves the result null.
			ldate = parseUtilDate(year+"-"+month+"-01");
		}
		catch (ParseException e) { }

		return ldate;
	}
	
	/**
	 * 获取某月第一日
	 * @param date 日期
	 * @return
	 */
	public static Date getMonthFirstDay(java.util.Date date) {
		// Year and month are taken through formatDate, so they follow the "timezone" property when
		// it is set.
		return getMonthFirstDay(getYear(date), getMonth(date));
	}
	
	/**
	 * 获取某月最后一日
	 * @param year 年
	 * @param month 月(1起始到12)
	 * @return
	 */
	public static Date getMonthLastDay(int year, int month) {
		Date ldate = null;
		
		int iMonth = month;
		int iYear = year;
		// December wraps to January of the next year, so the lookup always targets the first day
		// of the following month.
		if (iMonth == 12) {
			iYear ++;
			iMonth = 1;
		}
		else
			iMonth ++;
		
		try {
			// The last day is that first day minus one 24-hour step, e.g. month 2 of a leap year
			// gives the 1st of March minus a day, the 29th of February.
			ldate = getDate(parseUtilDate(iYear+"-"+iMonth+"-01"), -1);
		}
		catch (ParseException e) { }

		return ldate;
	}
	
	/**
	 * 获取某月最后一日
	 * @param date 日期
	 * @return
	 */
	public static Date getMonthLastDay(java.util.Date date) {
		// The year and month are cut from fixed positions, characters 0-4 and 5-7 of the
		// yyyy-MM-dd text, which assumes a four-digit year.
		String lsDate = formatDate(date, "yyyy-MM-dd");
		int year = Integer.parseInt(StringUtils.substring(lsDate,0,4));
		int month = Integer.parseInt(StringUtils.substring(lsDate,5,7));
		
		return getMonthLastDay(year, month);
	}
	
	/**
	 * 获取当前日期时间
	 * @return
	 */
	public static String getToday() { 
		String lsDateFormat = "yyyy-MM-dd HH:mm:ss";
		return formatDate(lsDateFormat);
	}

	/**
	 * 获取当前日期
	 * @return
	 */
	public static String getTodayDate() { 
		String lsDateFormat = "yyyy-MM-dd";
		return formatDate(lsDateFormat);
	}

	/**
	 * 获取当前时间
	 * @return
	 */
	public static String getTodayTime() { 
		String lsDateFormat = "HH:mm:ss";
		return formatDate(lsDateFormat);
	}

	/**
	 * 获取当前日期时间
	 * @return
	 */
	public static java.util.Date getTodayForUtilDate() { 
		// The current instant, including the time of day.
		return new Date();
	}

	/**
	 * 获取当前日期
	 * @return
	 */
	public static java.sql.Date getTodayForSqlDate() { 
		return new java.sql.Date((new Date()).getTime());
	}

	/**
	 * 获取当前日期时刻
	 * @return
	 */
	public static Timestamp getTodayForSqlTimestamp() { 
		return new Timestamp((new Date()).getTime());
	}
	
	/**
	 * 获取当前年
	 * @return
	 */
	public static int getYear() {
		String lsDateFormat = "yyyy";
			
		return Integer.parseInt(formatDate(lsDateFormat));
	}

	/**
	 * 获取指定日期的年
	 * @return
	 */
	public static int getYear(java.util.Date date) {
		String lsDateFormat = "yyyy";
			
		return Integer.parseInt(formatDate(date, lsDateFormat));
	}

	/**
	 * 获取指定日期的年
	 * @return
	 */
	public static int getYear(java.sql.Date date) {
		String lsDateFormat = "yyyy";
			
		return Integer.parseInt(formatDate(date, lsDateFormat));
	}

	/**
	 * 获取当前月份
	 * @return
	 */
	public static int getMonth() { 
		String lsDateFormat = "MM";
		
		// Leading zeros in the two-digit text are harmless, e.g. "03" parses to 3, so months run 1
		// to 12 rather than Calendar's 0 to 11.
		return Integer.parseInt(formatDate(lsDateFormat));
	}

	/**
	 * 获取指定日期的月份
	 * @return
	 */
	public static int getMonth(java.util.Date date) { 
		String lsDateFormat = "MM";
		
		return Integer.parseInt(formatDate(date, lsDateFormat));
	}

	/**
	 * 获取指定日期的月份
	 * @return
	 */
	public static int getMonth(java.sql.Date date) { 
		String lsDateFormat = "MM";
		
		return Integer.parseInt(formatDate(date, lsDateFormat));
	}

	/**
	 * 获取当前号
	 * @return
	 */
	public static int getDay() { 
		String lsDateFormat = "dd";
		
		return Integer.parseInt(formatDate(lsDateFormat));
	}

	/**
	 * 获取指定日期的号
	 * @return
	 */
	public static int getDay(java.util.Date date) { 
		String lsDateFormat = "dd";
		
		return Integer.parseInt(formatDate(date, lsDateFormat));
	}

	/**
	 * 获取指定日期的号
	 * @return
	 */
	public static int getDay(java.sql.Date date) { 
		String lsDateFormat = "dd";
		
		return Integer.parseInt(formatDate(date, lsDateFormat));
	}

	/**
	 * 获取当前小时
	 * @return
	 */
	public static int getHour() {
		// "HH" is the 24-hour clock, so the result is 0 to 23 and 13:00 reads as 13.
		String lsDateFormat = "HH";
		
		return Integer.parseInt(formatDate(lsDateFormat));
	}

/**
	 * 获取指定日期的小时
	 * @return
	 */
	public static int getHour(java.util.Date date) {
		String lsDateFormat = "HH";
		
		return Integer.parseInt(formatDate(date, lsDateFormat));
	}

	/**
	 * 获取指定日期的小时
	 * @return
	 */
	public static int getHour(java.sql.Date date) {
		String lsDateFormat = "HH";
		
		return Integer.parseInt(formatDate(date, lsDateFormat));
	}

	/**
	 * 获取当前分钟
	 * @return
	 */
	public static int getMinute() {
		String lsDateFormat = "mm";
		
		return Integer.parseInt(formatDate(lsDateFormat));
	}

	/**
	 * 获取指定日期的分钟
	 * @return
	 */
	public static int getMinute(java.util.Date date) {
		String lsDateFormat = "mm";
		
		return Integer.parseInt(formatDate(date, lsDateFormat));
	}

	/**
	 * 获取指定日期的分钟
	 * @return
	 */
	public static int getMinute(java.sql.Date date) {
		String lsDateFormat = "mm";
		
		return Integer.parseInt(formatDate(date, lsDateFormat));
	}

	/**
	 * 获取当前秒
	 * @return
	 */
	public static int getSecond() {
		String lsDateFormat = "ss";
		
		return Integer.parseInt(formatDate(lsDateFormat));
	}

	/**
	 * 获取指定日期的秒
	 * @return
	 */
	public static int getSecond(java.util.Date date) {
		String lsDateFormat = "ss";
		
		return Integer.parseInt(formatDate(date, lsDateFormat));
	}

	/**
	 * 获取指定日期的秒
	 * @return
	 */
	public static int getSecond(java.sql.Date date) {
		String lsDateFormat = "ss";
		
		return Integer.parseInt(formatDate(date, lsDateFormat));
	}
	
	/**
	 * 获取指定时长名称
	 * @param time 时长(毫秒)
	 * @return
	 */
	public static String getTimeName(long time) {
		// Peels off milliseconds, seconds, minutes and hours with % and / and prepends each
		// nonzero part, so 3,723,004 ms reads "1hour(s) 2minute(s) 3second(s) 4millis" and zero
		// parts are left out.
		String lsName = "";
		
		long llValue = time%1000;
		long totalSeconds = time/1000;

		// Whole seconds with no milliseconds leave a trailing space, e.g. 1,000 gives "1second(s)
		// ".
		if (llValue>0)
			lsName = llValue+"millis";

		llValue = totalSeconds%60;
		long totalMinutes = totalSeconds/60;
		if (llValue>0)
			lsName = llValue+"second(s) "+lsName;
		
		llValue = totalMinutes%60;
		long totalHours = totalMinutes/60;
		if (llValue>0)
			lsName = llValue+"minute(s) "+lsName;

		llValue = totalHours%24;
		long totalDays = totalHours/24;
		if (llValue>0)
			lsName = llValue+"hour(s) "+lsName;
		
		// Days are not reduced further; zero or negative input gives an empty string.
		if (totalDays>0)
			lsName = totalDays+"day(s) "+lsName;
		
		return lsName;
	}

	/**
	 * 同一周
	 * @param date1
	 * @param date2
	 * @return
	 */
	boolean isSameWeekDates(Date date1, Date date2) {
		// This is an instance method, not static, so it needs a DateUtils object; week numbers
		// come from a Calendar in the default locale and time zone.
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		cal1.setTime(date1);
		cal2.setTime(date2);
		// subYear is date1's year minus date2's; same year and same WEEK_OF_YEAR means the same
		// week.
		int subYear = cal1.get(Calendar.YEAR) - cal2.get(Calendar.YEAR);
		if (0 == subYear && cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR)) {
			return true;
		} 
		else if (1 == subYear && 11 == cal2.get(Calendar.MONTH)) {
			// 如果12月的最后一周横跨来年第一周的话则最后一周即算做来年的第一周
			if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR))
				return true;
		}
		else if (-1 == subYear && 11 == cal1.get(Calendar.MONTH)) {
			// Mirror of the case above, with date1 in December of the earlier year.
			if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR))
				return true;
		}
		return false;
	}
	/**
	 * 获取序列周
	 * @return
	 */
	public static String getSeqWeek() {
		// Uses Locale.CHINA week rules and pads one-digit weeks, so week 7 of year Y reads Y
		// followed by "07".
		Calendar c = Calendar.getInstance(Locale.CHINA);
		String week = Integer.toString(c.get(Calendar.WEEK_OF_YEAR));
		if (week.length() == 1) week = "0" + week;
		String year = Integer.toString(c.get(Calendar.YEAR));
		return (year + week);
	}

	/**
	 * 取当前日期为星期几
	 * @return  星期日=0, 星期一=1,...星期六=6
	 */
	public static int getWeekDay() {
		return getWeekDay(getTodayForUtilDate());
	}

	/**
	 * 取日期为星期几
	 * @param date 日期
	 * @return 星期日=0, 星期一=1,...星期六=6
	 */
	public static int getWeekDay(java.util.Date date) {
		Calendar  calendar = Calendar.getInstance();  
		calendar.setTime(date);  
		
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); subtracting 1 gives the documented 0-6
		// numbering, using the default time zone rather than the "timezone" property.
		return calendar.get(Calendar.DAY_OF_WEEK)-1;  
	}
	
	/**
	 * 取日期为星期几
	 * @param date 日期
	 * @return 星期日=0, 星期一=1,...星期六=6
	 */
	public static int getWeekDay(java.sql.Date date) {
		// The cast selects the java.util.Date overload; without it this call would recurse into
		// itself.
		return getWeekDay((java.util.Date) date);
	}
	
	/**
	 * 指定之前的日期
	 * @param date 有效日期
	 * @param weekDay 星期(星期日=0, 星期一=1,...星期六=6)
	 * @return
	 */
	public static java.util.Date getPriorWeekDay(java.util.Date date, int weekDay) {
		int thisWeekDay = getWeekDay(date);
		
		// A date already on the requested weekday is returned as is, not moved back a week.
		if (thisWeekDay != weekDay) {
			// A weekday earlier in the same week moves back by the difference; a later one goes
			// into the previous week, e.g. from Wednesday (3) Monday (1) is -2 days and Friday (5)
			// is 5-7-3 = -5 days.
			if (weekDay < thisWeekDay)
				date = getDate(date, weekDay-thisWeekDay);
			else
				date = getDate(date, weekDay-7-thisWeekDay);
		}

		return date;
	}
	
	/**
	 * 指定之前的日期
	 * @param date 有效日期
	 * @param weekDay 星期(星期日=0, 星期一=1,...星期六=6)
	 * @return
	 */
	public static java.sql.Date getPriorWeekDay(java.sql.Date date, int weekDay) {
		int thisWeekDay = getWeekDay(date);
		
		// The shift goes through the java.sql.Date getDate, which also drops the time of day,
		// unless the weekday already matches and the same object is returned.
		if (thisWeekDay != weekDay) {
			if (weekDay < thisWeekDay)
				date = getDate(date, weekDay-thisWeekDay);
			else
				date = getDate(date, weekDay-7-thisWeekDay);
		}

		return date;
	}
	
	/**
	 * 指定之后的日期
	 * @param date 有效日期
	 * @param weekDay 星期(星期日=0, 星期一=1,...星期六=6)
	 * @return
	 */
	public static java.util.Date getNextWeekDay(java.util.Date date, int weekDay) {
		int thisWeekDay = getWeekDay(date);
		
		if (thisWeekDay != weekDay) {
			// From Wednesday (3), Friday (5) is +2 days and Monday (1) wraps into the next week at
			// 1+7-3 = 5 days; a matching weekday returns the date unchanged.
			if (weekDay > thisWeekDay)
				date = getDate(date, weekDay - thisWeekDay);
			else
				date = getDate(date, weekDay + 7 - thisWeekDay);
		}

		return date;
	}
	
	/**
	 * 指定之后的日期
	 * @param date 有效日期
	 * @param weekDay 星期(星期日=0, 星期一=1,...星期六=6)
	 * @return
	 */
	public static java.sql.Date getNextWeekDay(java.sql.Date date, int weekDay) {
		int thisWeekDay = getWeekDay(date);
		
		if (thisWeekDay != weekDay) {
			if (weekDay > thisWeekDay)
				date = getDate(date, weekDay - thisWeekDay);
			else
				date = getDate(date, weekDay + 7 - thisWeekDay);
		}

		return date;
	}
		
	/**
	 * 获取中文星期名称
	 * @param day 星期(星期日=0或7, 星期一=1,...,星期六=6)
	 * @return
	 */
	public static String getWeekChnName(int day) {
		String ds_WeekDay = null;
		
		// Both 0 and 7 mean Sunday; any value outside 0-7 gives null.
		if (day==0 || day==7)
			ds_WeekDay = "星期日";
		else if (day==1)
			ds_WeekDay = "星期一";
		else if (day==2)
			ds_WeekDay = "星期二";
		else if (day==3)
			ds_WeekDay = "星期三";
		else if (day==4)
			ds_WeekDay = "星期四";
		else if (day==5)
			ds_WeekDay = "星期五";
		else if (day==6)
			ds_WeekDay = "星期六";
		
		return ds_WeekDay;		
	}
	
	/**
	 * 获取中文月份名称
	 * @param month 月(一月=1,...,十二月=12)
	 * @return
	 */
	public static String getMonthChnName(int month) {
		String ds_MonthChnName = null;

		// Values outside 1-12 give null.
		if (month==1)
			ds_MonthChnName = "一月";
		else if (month==2)
			ds_MonthChnName = "二月";
		else if (month==3)
			ds_MonthChnName = "三月";
		else if (month==4)
			ds_MonthChnName = "四月";
		else if (month==5)
			ds_MonthChnName = "五月";
		else if (month==6)
			ds_MonthChnName = "六月";
		else if (month==7)
			ds_MonthChnName = "七月";
		else if (month==8)
			ds_MonthChnName = "八月";
		else if (month==9)
			ds_MonthChnName = "九月";
		else if (month==10)
			ds_MonthChnName = "十月";
		else if (month==11)
			ds_MonthChnName = "十一月";
		else if (month==12)
			ds_MonthChnName = "十二月";
		
		return ds_MonthChnName;
	}
	
	/**
	 * 获取月天数
	 * @param year 年
	 * @param month 月(一月=1,...,十二月=12)
	 * @return
	 */
	public static int getMonthMaxDay(int year, int month) {
		// Months outside 1-12 give 0.
		int di_MonthMaxDay = 0;
		
		if (month==1 || month==3 || month==5 || month==7 || month==8
				|| month==10 || month==12)
			di_MonthMaxDay = 31;
		else if (month==4 || month==6 || month==9 || month==11)
			di_MonthMaxDay = 30;
		else if (month==2) {
			// Gregorian leap rule: divisible by 4 but not by 100, unless divisible by 400, so 1900
			// has 28 days in February and 2000 has 29.
			if (year%4==0 && ((year%100)!=0 || year%400==0))
				di_MonthMaxDay = 29;
			else
				di_MonthMaxDay = 28;
		}
		
		return di_MonthMaxDay;		
	}
	
	/**
	 * 相差天数
	 * @param startTime 标准日期字符串
	 * @return
	 */
	public static int diffDays(String startTime) {
		// Today's date is passed as the first argument, so the three-argument method computes the
		// given date minus today, e.g. a date three days ahead gives 3.
		return diffDays(formatDate("yyyy-MM-dd"), startTime, "yyyy-MM-dd");
	}

	/**
	 * 相差天数
	 * @param startTime 标准日期字符串
	 * @param endTime 标准日期字符串
	 * @return
	 */
	public static int diffDays(String startTime, String endTime) {
		// The arguments are handed over in reverse, so the result is startTime minus endTime in
		// whole days.
		return diffDays(endTime, startTime, "yyyy-MM-dd");
	}

	/**
	 * 相差天数
	 * @param startTime 标准日期字符串
	 * @param endTime 标准日期字符串
	 * @param format 日期格式
	 * @return
	 */
	public static int diffDays(String startTime, String endTime, String format) {
		int i;
		
	    try {  
	        SimpleDateFormat sd = new SimpleDateFormat(format);  
	        long nd = HOURS_OF_ONEDAY * HOUR;  
	        // Both strings are parsed in the JVM default time zone, and the three-argument form
	        // returns endTime minus startTime.
	        long diff = sd.parse(endTime).getTime() - sd.parse(startTime).getTime();  
	        // Division by one 24-hour day truncates toward zero, so 36 hours gives 1 and -36 hours
	        // gives -1.
	        long day = diff / nd;   
	        i = (int) day;
	    }
	    catch (Exception e) {
	    	// A null or unreadable string is logged and yields 0, the same value as two equal
	    	// dates.
	    	SojaLog.log(SojaLevel.WARNING, "获取日期相差天数时错误, startTime: "+startTime+", endTime: "+endTime ,e);
	    	i = 0;
	    }
	    
	    return i;
	}
	
	/**
	 * 相差小时数
	 * @param startTime 标准日期字符串
	 * @return
	 */
	public static int diffHours(String startTime) {
		// Same ordering as diffDays: the given time minus now, in whole hours.
		return diffHours(formatDate("yyyy-MM-dd HH:mm:ss"), startTime, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 相差小时数
	 * @param startTime 标准日期字符串
	 * @param endTime 标准日期字符串
	 * @return
	 */
	public static int diffHours(String startTime, String endTime) {
		// Reversed here too, so the result is startTime minus endTime.
		return diffHours(endTime, startTime, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 相差小时数
	 * @param startTime 标准日期字符串
	 * @param endTime 标准日期字符串
	 * @param format 日期格式
	 * @return
	 */
	public static int diffHours(String startTime, String endTime, String format) {
		int i;
		
		try {  
	        SimpleDateFormat sd = new SimpleDateFormat(format);  
	        long nd = HOURS_OF_ONEDAY * HOUR;  
	        long nh = HOUR;  
	        long diff = sd.parse(endTime).getTime() - sd.parse(startTime).getTime(); 
	        @SuppressWarnings("unused")
			long day = diff / nd;  
	        // Whole hours truncated toward zero, e.g. 90 minutes gives 1 and -90 minutes gives -1;
	        // any exception is logged below and returns 0.
	        long hour = diff / nh;  
	        i = (int) hour;
	    }
	    catch (Exception e) {
	    	SojaLog.log(SojaLevel.WARNING, "获取日期相差小时数时错误, startTime: "+startTime+", endTime: "+endTime ,e);
	    	i = 0;
	    }

	    return i;
	}
	
	/**
	 * Any text Integer.parseInt rejects, including null and empty text, becomes 0, so a malformed
	 * token in parseMilliSecond adds nothing.
	 */
	private static int getInt(String str) {
		int i;
		
		try {
			i = Integer.parseInt(str);
		}
		catch (Exception e) {
			i = 0;
		}
		
		return i;
	}
}
