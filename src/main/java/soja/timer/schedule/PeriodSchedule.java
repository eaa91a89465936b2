package soja.timer.schedule;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import soja.base.DateUtils;
import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.StringUtils;
import soja.timer.Schedule;

/**
 * 间隔 period 运行一次，period 是以秒为单位
 * <br><br>
 * <b>配置参数</b>
 * <pre>
 * 	start 	字符串，当天的时间 hh:mm:ss（也可用 date 指定）
 * 			运行的开始时间，缺省 start = 当前时间
 * 	period	指定间隔，字符串，由 DateUtils.parseMilliSecond 解析后换算为秒
 * <pre>
 */
public class PeriodSchedule implements Schedule {
    /**
     * Used when period is absent or shorter than one second.
     */
    int periodSecond = 3600;
    private final Calendar calendar = Calendar.getInstance();

    public PeriodSchedule(Date date, int periodSecond) {
        // A positive period keeps the loop in next() finite.
        if (periodSecond <= 0) {
            throw new RuntimeException("定时器周期(period)必须大于0");
        }
        
        calendar.setTime(date);
        this.periodSecond = periodSecond;
    }
    
    /**
     * <b>配置参数</b>
     * <pre>
     * 	start 	字符串，当天的时间 hh:mm:ss（也可用 date 指定）
     * 			运行的开始时间，缺省 start = 当前时间
     * 	period	指定间隔，字符串，由 DateUtils.parseMilliSecond 解析后换算为秒
     * <pre>
     */
	public PeriodSchedule(Map config) {
    	try {
            String ls_Date = (config == null) ? null : (String)config.get("date");
            // An empty "date" entry still hides "start".
            if (ls_Date == null) {
            	ls_Date = (config == null) ? null : (String)config.get("start");
            }
    		
            if (!StringUtils.isEmpty(ls_Date)) {
            	// start is a time of day joined to today's date, so "08:00:00" means today at
            	// 08:00.
            	ls_Date = DateUtils.formatDate(new Date(), "yyyy-MM-dd") + " " + StringUtils.trim(ls_Date);
    			calendar.setTime(DateUtils.parseUtilDate(ls_Date, "yyyy-MM-dd HH:mm:ss"));
    		}
            
            String s = (config == null) ? null : (String)config.get("period");
            if (!StringUtils.isEmpty(s)) {
            	// The division applies before the cast: 90000 ms gives 90 s, 500 ms gives 0 and is
            	// rejected.
            	int li_Period = (int)(DateUtils.parseMilliSecond(s) / 1000);
            	// a period below one second would make next() loop forever
            	if (li_Period > 0) {
            		periodSecond = li_Period;
            	} else {
            		SojaLog.log(SojaLevel.WARNING, "定时器周期(period)必须大于0");
            	}
            }
		} catch (ParseException e) {
			// A bad start also skips reading period, leaving start as now and period as 3600.
			SojaLog.log(SojaLevel.WARNING, e);
		}
    }

    public PeriodSchedule(int periodSecond) {
        this(new Date(), periodSecond);
    }

    /**
     * Slots already past are skipped, not run late: start 08:00, period 3600, now 10:30 gives
     * 11:00. A slot equal to now is returned as is.
     */
    public Date next() {
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        while (calendar.before(now)) {
            calendar.add(Calendar.SECOND, periodSecond);
        }
        return calendar.getTime();
    }
}
