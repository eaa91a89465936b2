/*
 * Base class for a job that the Scheduler runs on each date its Schedule gives. It has three
 * states: VIRGIN until first booked, SCHEDULED once booked, and CANCELLED for good. The lock
 * guards state and the current timerTask wrapper, which the Scheduler replaces after each run.
 */
package soja.timer;

import java.util.Map;
import java.util.TimerTask;

import soja.base.SojaLevel;

public abstract class SojaTimerTask implements Runnable {
    
    static final int VIRGIN = 0;
    static final int SCHEDULED   = 1;
    static final int CANCELLED   = 2;
    
    TimerTask timerTask;
    /**
     * Shared with Scheduler: every read or write of state and timerTask in either class holds this
     * lock.
     */
    final Object lock = new Object();
    int state = VIRGIN;
    
    protected SojaLevel logLevel = SojaLevel.FINER;
    private Map config = null;
    
    protected SojaTimerTask() {
    }
    
    protected void setLogLevel(SojaLevel logLevel) {
        this.logLevel = logLevel;
    }
    
    protected SojaLevel getLogLevel() {
        return this.logLevel;
    }

    public abstract String getName();
    
    public abstract void run();
    
    /**
     * 该任务永远不会再次被执行
     */
    public boolean cancel() {
        // Returns true only if the task was SCHEDULED; cancelling a VIRGIN or already cancelled
        // task returns false but still leaves it CANCELLED.
        boolean wasScheduled = true;

        // Cancel the TimerTask if it has been previously scheduled
        synchronized (this.lock) {
            if (this.timerTask != null) {
                // Stops the pending wrapper; a run already under way is not interrupted.
                this.timerTask.cancel();
            }
            
            wasScheduled = this.state == SCHEDULED;
            this.state = CANCELLED;
            return wasScheduled;
        }
    }
    
    /**
     * @return the time at which the most recent execution of this task was
     *         scheduled to occur
     */
    public long scheduledExecutionTime() {
        synchronized(this.lock) {          
            // Returns 0 while no wrapper exists, that is before the first booking.
            return (this.timerTask == null) ? 0 : this.timerTask.scheduledExecutionTime();
        }
    }
    
    public void setConfig(Map config) {
    	this.config = config;
    }
    
    public Map getConfig() {
    	return this.config;
    }

}
