/*
 * Gives one date per day at a fixed hour, minute and second. The calendar is set one step behind
 * the first wanted date, and each next() call moves it forward one day. The Map constructor reads
 * the hour, minute and second strings and an optional start date; it throws ScheduleErrorException
 * if any time field is empty or the date cannot be parsed.
 */
package soja.timer.schedule;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import soja.base.DateUtils;
import soja.base.StringUtils;
import soja.timer.Schedule;
import soja.timer.ScheduleErrorException;

/**
 * 每天 hour:minute:second 运行
 * <br><br>
 * <b>配置参数</b>
 * <pre>
 * 	hour 	24 小时制，同 Date.getHours()
 * 	minute	同 Date.getMinutes()
 * 	second	同 Date.getSeconds()
 * 	date	字符串，由 DateUtils.parseUtilDate 解析
 * 			缺省 date = 当前日期
 * <pre>
 */
public class DailySchedule implements Schedule {
    /**
     * Moved forward by every next() call; it holds the last date returned.
     */
    private final Calendar calendar;

    public DailySchedule(int hourOfDay, int minute, int second, Date date) {
        calendar = Calendar.getInstance();
        init(hourOfDay, minute, second, date);
    }

    public DailySchedule(Map config) 
    	throws ScheduleErrorException {
        calendar = Calendar.getInstance();
        Date date = new Date();
        try {
        	// Without a date value, the current moment is the reference point.
        	String ls_Date = (config == null) ? null : (String)config.get("date");
        	if(!StringUtils.isEmpty(ls_Date)) {
        		date = DateUtils.parseUtilDate(ls_Date);
        	}
            
        	String ls_Hour = (config == null) ? null : (String)config.get("hour");
            int li_Hour ;
            // Hour, minute and second are each required; an empty value ends construction with an
            // exception.
            if(StringUtils.isEmpty(ls_Hour)) {
            	throw new ScheduleErrorException("无效的 hour 参数");
            } else {
            	li_Hour = Integer.parseInt(ls_Hour);
            }
            
        	String ls_Minute = (config == null) ? null : (String)config.get("minute");
            int li_Minute ;
            if(StringUtils.isEmpty(ls_Minute)) {
            	throw new ScheduleErrorException("无效的 minute 参数");
            } else {
            	li_Minute = Integer.parseInt(ls_Minute);
            }
            
        	String ls_Second = (config == null) ? null : (String)config.get("second");
            int li_Second ;
            if(StringUtils.isEmpty(ls_Second)) {
            	throw new ScheduleErrorException("无效的 second 参数");
            } else {
            	li_Second = Integer.parseInt(ls_Second);
            }
            
            init(li_Hour, li_Minute, li_Second, date);
        } catch (ParseException e) {
            throw new ScheduleErrorException(e);
        }
    }

    public DailySchedule(int hourOfDay, int minute, int second) {
        this(hourOfDay, minute, second, new Date());
    }

    /**
     * Each call moves one day further, so calling it again without running the task skips a day.
     */
    public Date next() {
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }
    
    private void init(int hourOfDay, int minute, int second, Date date) {
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, 0);
        // If today's time is still ahead or exactly now, the calendar steps back a day so that the
        // first next() returns today. Example: at 10:00 with hour 14, the calendar becomes
        // yesterday 14:00 and next() gives today 14:00. With hour 8, today 08:00 is already past,
        // so it stays, and next() gives tomorrow 08:00.
        if (!calendar.getTime().before(date)) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
    }
}
