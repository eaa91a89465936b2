/*
 * Runs SojaTimerTask objects on one java.util.Timer by asking a Schedule for one date at a time.
 * schedule() books the first run. Each run goes through a SchedulerTimerTask that calls the task
 * and then reschedule(), which books the next date. Booking stops once the Schedule returns null
 * or the task is cancelled. The task's lock, state and timerTask fields are shared with
 * SojaTimerTask.cancel(), so every path here changes them only under that lock.
 */
package soja.timer;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import soja.base.DateUtils;
import soja.base.SojaLevel;
import soja.base.SojaLog;

public class Scheduler {
	
    /**
     * java.util.Timer runs its booked tasks one after another on a single background thread, so a
     * slow task delays the others.
     */
    private final Timer timer = new Timer();
    
    public void cancel(){
        timer.cancel();
    }
    
    /**
     * Only a VIRGIN task can be booked; a second call with a non-null first date, or a call after
     * cancel(), throws IllegalStateException.
     */
    public void schedule(final SojaTimerTask sojaTimerTask, final Schedule schedule) {
        Date firstTime = schedule.next();

        if (firstTime == null) {
            // With no first date the task is marked CANCELLED and never runs.
            sojaTimerTask.cancel();
        } else {
            synchronized(sojaTimerTask.lock) {
                if (sojaTimerTask.state != SojaTimerTask.VIRGIN) {
                    throw new IllegalStateException("Task already scheduled or cancelled");
                }
                
                sojaTimerTask.state = SojaTimerTask.SCHEDULED;
                // A java.util.TimerTask can be scheduled only once, so each run gets a new
                // wrapper; the field holds the latest one so that cancel() reaches it.
                sojaTimerTask.timerTask = new SchedulerTimerTask(sojaTimerTask, schedule);
                timer.schedule(sojaTimerTask.timerTask, firstTime);
            }
        }
    }

    private void reschedule(final SojaTimerTask sojaTimerTask, final Schedule schedule) {
        Date time = schedule.next();

        if (time == null) {
            sojaTimerTask.cancel();
        } else {
            // synchronize against cancel()
            synchronized(sojaTimerTask.lock) {
                // Skips booking if cancel() ran while the task was executing, so a cancelled task
                // is not booked again.
                if (sojaTimerTask.state != SojaTimerTask.CANCELLED) {
                    sojaTimerTask.timerTask = new SchedulerTimerTask(sojaTimerTask, schedule);
                    timer.schedule(sojaTimerTask.timerTask, time);
                }
            }
        }
    }

    class SchedulerTimerTask extends TimerTask {
    	
        private SojaTimerTask sojaTimerTask;
        private Schedule schedule;
        
        public SchedulerTimerTask(SojaTimerTask sojaTimerTask, Schedule schedule) {
            this.sojaTimerTask = sojaTimerTask;
            this.schedule = schedule;
        }

        public void run() {
        	SojaLog.log(sojaTimerTask.getLogLevel(), SojaLevel.FINER, 
        		"[Soja-Timer] 开始运行 " + sojaTimerTask.getName() + " ...");
            
            try {
                this.sojaTimerTask.run();
            } catch (Exception e) {
                SojaLog.log(SojaLevel.WARNING, "运行定时器“" + sojaTimerTask.getName()
                    + "”失败!", e);
            }

            Scheduler.this.reschedule(this.sojaTimerTask, this.schedule);
            
        	SojaLog.log(sojaTimerTask.getLogLevel(), SojaLevel.INFO, "[Soja-Timer] "
        		+ "运行 " + sojaTimerTask.getName() + " 结束"
        		+ ", 下一次运行时间: " + DateUtils.formatDate(
        			new Date(sojaTimerTask.scheduledExecutionTime()), "yyyy-MM-dd HH:mm:ss"));
        }
    }
}
