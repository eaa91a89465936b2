/*
 * Moves each date of a wrapped schedule by offset units of a Calendar field, for example field
 * MINUTE and offset -5 gives five minutes earlier; a null date passes through unchanged.
 */
package soja.timer.schedule;

import java.util.Calendar;
import java.util.Date;

import soja.timer.Schedule;

/**
 * 相当于某个指定的日程
 */
public class OffsetSchedule implements Schedule {
    private final Calendar calendar = Calendar.getInstance();
    
    private final Schedule schedule;
    private final int field;
    private final int offset;

    public OffsetSchedule(Schedule schedule, int field, int offset) {
        this.schedule = schedule;
        this.field = field;
        this.offset = offset;
    }

    public Date next() {
        Date date = this.schedule.next();
        
        if (date == null) {
            return null;
        }

        calendar.setTime(date);
        calendar.add(field, offset);
        return calendar.getTime();
    }
}
