/*
 * Reads the timer configuration file when the web application starts, builds a task and a schedule
 * for each configured timer by reflection, and hands them to the shared Scheduler. Each timer
 * entry names a SojaTimerTask class, which needs a public no-argument constructor, and a Schedule
 * class, which needs a public constructor taking a Map. The entry's attributes are passed to both
 * objects. A timer with a missing or bad setting is logged and skipped without stopping the
 * others. Only tasks that were booked are kept in ll_TimerTasks, and destroyed() cancels exactly
 * those.
 */
package soja.timer;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import soja.base.DateUtils;
import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.SojaManager;
import soja.base.SojaProperties;
import soja.base.StringUtils;

/**
 * <p>Soja定时器管理者</p>
 * 
 * <p>使用它来启动定时器，它将自动将定时器加入系统调度，使定时器起作用</p>
 */
public class SojaTimerManager implements SojaManager {
    
    /**
     * Holds only tasks that reached the Scheduler; getTimerTasks() and destroyed() read it.
     */
    private List<SojaTimerTask> ll_TimerTasks = new ArrayList<SojaTimerTask>();
    private final Scheduler scheduler = new Scheduler();
    /**
     * Default level, replaced by the file's log.level and passed on to every task built below.
     */
    private SojaLevel logLevel = SojaLevel.FINER;

    /**
     * 当Web应用程序初始化的时候
     */
    public void initialized(ServletContext servletContext) {
    	String ls_SystemId = SojaProperties.getSystemId();
        String ls_ConfigFile = ls_SystemId + "_timer.xml";
        // A file named with the local name, for example systemId_localName_timer.xml, wins over
        // systemId_timer.xml, but only if it exists.
        if (!StringUtils.isEmpty(SojaProperties.getLocalName())) {
            String ls_LocalConfigFile = ls_SystemId + "_"
            	+ SojaProperties.getLocalName() + "_timer.xml";
            if (SojaProperties.getFileExists(ls_LocalConfigFile)) {
            	ls_ConfigFile = ls_LocalConfigFile;
            }
        }
    	
		if (SojaProperties.getFileExists(ls_ConfigFile)) {
			SojaLog.log(SojaLevel.INFO, "[Soja-Timer] 启动! (Start!) configFile: "
					+ ls_ConfigFile);
			
	        String ls_LogLevel = SojaProperties.getFileProperty(ls_ConfigFile, "log.level");
	        if (!StringUtils.isEmpty(ls_LogLevel)) {
	        	logLevel = SojaLevel.parse(ls_LogLevel);
	        }
	        
	        // Each child name under timer is one timer entry; its attributes are read from the key
	        // "timer." plus that name.
	        String[] ls_Timer = SojaProperties.getChildrenProperties(ls_ConfigFile, "timer");
	        if (ls_Timer == null || ls_Timer.length == 0) {
	            SojaLog.log(SojaLevel.INFO, "[Soja-Timer] 没有设置 Timer 或者设置不正确");
	        } else {
	            for (int i = 0; i < ls_Timer.length; i++) {
			        String ls_TimerTask = SojaProperties.getFileAttributeValue(
			        	ls_ConfigFile, "timer." + ls_Timer[i], "timerTask");
			        String ls_Schedule = SojaProperties.getFileAttributeValue(
			        		ls_ConfigFile, "timer." + ls_Timer[i], "schedule");

			        Map config = SojaProperties.getAttributes(
			        	ls_ConfigFile, "timer." + ls_Timer[i]);
			        // The entry name is added to the attribute map, and this same map goes to both
			        // the task and the schedule constructor.
			        config.put("timer", ls_Timer[i]);
			        
			        if (StringUtils.isEmpty(ls_TimerTask)) {
			            SojaLog.log(SojaLevel.WARNING, "[Soja-Timer] " + ls_Timer[i]
			            	+ " 没设置 timerTask");
			        } else if (StringUtils.isEmpty(ls_Schedule)) {
			            SojaLog.log(SojaLevel.WARNING, "[Soja-Timer] " + ls_Timer[i]
			            	+ " 没设置 schedule");
			        } else {
			            Object lo_TimerTask = null;
			            try {
			                // Needs a public no-argument constructor; any failure skips this timer
			                // through continue.
			                lo_TimerTask = Class.forName(ls_TimerTask).newInstance();
			            } catch (Exception e) {
			                SojaLog.log(SojaLevel.WARNING, "[Soja-Timer] " + ls_Timer[i]
			                	+ " 产生任务失败(" + "timerTask: " + ls_TimerTask + ")");
			                SojaLog.log(SojaLevel.WARNING, e);
			                continue;
			            }
			            
			            if (!(lo_TimerTask instanceof SojaTimerTask)) {
				                SojaLog.log(SojaLevel.WARNING, "[Soja-Timer] " + ls_Timer[i]
				                	+ " 产生任务失败(" + "timerTask: " + ls_TimerTask
				                	+ ", 不是一个 SojaTimerTask 的子类)");
			            } else {
			            	SojaTimerTask timerTask = (SojaTimerTask)lo_TimerTask;
			            	// Log level and config are set before scheduling so that the first run
			            	// already sees them.
			            	timerTask.setLogLevel(logLevel);
			            	timerTask.setConfig(config);
			            	
			                Object lo_Schedule = null;
			                try {
			                	// Looks up a public constructor with a single Map parameter; a
			                	// class without one throws and ends in the catch below.
			                	Constructor constructor = Class.forName(ls_Schedule)
			                		.getConstructor(new Class[] {Map.class});
			                	if (constructor == null) {
			                        SojaLog.log(SojaLevel.WARNING, "[Soja-Timer] " + ls_Timer[i]
				                    	+ " 产生计划失败(" + "schedule: " + ls_Schedule
				                    	+ " 不支持 Map 参数)");
			                        continue;
			                	} else {
			                		// The schedule reads its settings, such as hour or period,
			                		// from the same config map.
			                		lo_Schedule = constructor.newInstance(new Object[]{config});
			                	}
			                } catch (Exception e) {
			                    SojaLog.log(SojaLevel.WARNING, "[Soja-Timer] " + ls_Timer[i]
			                    	+ " 产生计划失败(" + "schedule: " + ls_Schedule + ")");
			                    SojaLog.log(SojaLevel.WARNING, e);
			                    continue;
			                }
			                
					        if (!(lo_Schedule instanceof Schedule)) {
				                SojaLog.log(SojaLevel.WARNING, "[Soja-Timer] " + ls_Timer[i]
				                	+ " 产生计划失败(" + "schedule: " + ls_Schedule
				                	+ ", 不是一个 Schedule 的子类)");
			                } else {
			                	// The schedule's first next() call happens inside this call, so a
			                	// schedule with no dates leaves the task cancelled.
			                	scheduler.schedule(timerTask, (Schedule)lo_Schedule);
			                	SojaLog.log(logLevel, "[Soja-Timer] 启动: " 
			                		+ timerTask.getName()
			                		+ ",(" + ls_Timer[i] + ") 成功, 最近运行: "
			                		+ DateUtils.formatDate(new Date(
			                		timerTask.scheduledExecutionTime()), "yyyy-MM-dd HH:mm:ss"));
			                	// Added only after a successful scheduling call, so tasks that
			                	// failed to build are never cancelled by destroyed().
			                	ll_TimerTasks.add(timerTask);
			                }
			            }
			        }
	            }
	        }
		} else {
            SojaLog.log(SojaLevel.INFO, "[Soja-Timer] 因无适合配置文件停止." +
            		" (Halt cause of no config file!)");
		}
    }
    
    /**
     * 当Web应用程序停止的时候
     */
    public void destroyed(ServletContext servletContext) {
    	// Cancels each task that was booked; a run already in progress finishes, and reschedule()
    	// then sees CANCELLED and stops.
    	Iterator<SojaTimerTask> lit_TimerTasks = ll_TimerTasks.iterator();
    	while (lit_TimerTasks.hasNext()) {
    		SojaTimerTask st = lit_TimerTasks.next();
    		SojaLog.log(logLevel, "[Soja-Timer] 取消: " + st.getName());
    		st.cancel();
    	}
    }

	/**
	 * @return a copy of the list of timer tasks
	 */
	public List<SojaTimerTask> getTimerTasks() {
		// Returns a new list, so callers can change it without touching ll_TimerTasks.
		List<SojaTimerTask> list = new ArrayList<SojaTimerTask>();
		list.addAll(ll_TimerTasks);
		return list;
	}
    
}
