/*
 * Checks SojaTimerManager and the schedule classes. The first test writes a <systemId>_timer.xml
 * with three Ticker entries and starts the manager. It also schedules a Ticker in code through a
 * separate Scheduler, then polls until the run counters are reached. Both are then shut down and
 * the file is deleted. Ticker counts its runs in the shared runs map under its config's "timer"
 * value, or under "code" when it has no config; the assertions use these to tell the entries
 * apart. The other two tests compute next times of DailySchedule, OffsetSchedule and
 * PeriodSchedule directly.
 */
package soja.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.BeforeClass;
import org.junit.Test;

import soja.base.DateUtils;
import soja.base.SojaProperties;
import soja.timer.schedule.DailySchedule;
import soja.timer.schedule.OffsetSchedule;
import soja.timer.schedule.PeriodSchedule;

/**
 * SojaTimerManager started from code on a <systemId>_timer.xml, and the schedules' next times.
 */
public class SojaTimerManagerTest {

	@BeforeClass
	public static void readFiles() {
		SojaProperties.setProperties("propertiesFromFile=true");
	}

	/**
	 * Shared between the timer threads that call run and the test thread that polls the counts,
	 * hence a concurrent map with atomic counters.
	 */
	static final Map<String, AtomicInteger> runs = new ConcurrentHashMap<String, AtomicInteger>();

	/** Counts its runs under its timer's name. */
	public static class Ticker extends SojaTimerTask {
		public String getName() {
			return "ticker";
		}

		public void run() {
			String timer = getConfig() == null ? "code" : (String) getConfig().get("timer");
			// putIfAbsent followed by get keeps a single counter per timer even when two first
			// runs race.
			runs.putIfAbsent(timer, new AtomicInteger());
			runs.get(timer).incrementAndGet();
		}
	}

	static int runs(String timer) {
		AtomicInteger n = runs.get(timer);
		return n == null ? 0 : n.get();
	}

	@Test
	public void runsTheConfiguredTasksOnTheirSchedules() throws Exception {
		Calendar at = Calendar.getInstance();
		// The daily entry is set two seconds ahead, so it fires once inside the six-second wait
		// below.
		at.add(Calendar.SECOND, 2);
		String task = Ticker.class.getName();
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<soja>\n<log><level>FINE</level></log>\n<timer>\n"
				+ "<daily timerTask=\"" + task + "\" schedule=\"soja.timer.schedule.DailySchedule\" hour=\""
				+ at.get(Calendar.HOUR_OF_DAY) + "\" minute=\"" + at.get(Calendar.MINUTE) + "\" second=\"" + at.get(Calendar.SECOND) + "\"/>\n"
				+ "<period timerTask=\"" + task + "\" schedule=\"soja.timer.schedule.PeriodSchedule\" period=\"1\"/>\n"
				+ "<nohour timerTask=\"" + task + "\" schedule=\"soja.timer.schedule.DailySchedule\"/>\n"
				+ "</timer>\n</soja>\n";
		// The file goes where SojaProperties resolves <systemId>_timer.xml; the nohour entry gives
		// no hour, and the manager ends with two tasks, not three.
		File config = new File(SojaProperties.getFileNameWithPath(SojaProperties.getSystemId() + "_timer.xml"));
		FileOutputStream out = new FileOutputStream(config);
		out.write(xml.getBytes("UTF-8"));
		out.close();
		SojaTimerManager manager = new SojaTimerManager();
		Scheduler scheduler = new Scheduler();
		try {
			manager.initialized(null);
			assertEquals(2, manager.getTimerTasks().size());
			// OffsetSchedule is built in code: a minute before a daily time a minute later
			Calendar later = (Calendar) at.clone();
			later.add(Calendar.MINUTE, 1);
			// The daily time one minute after "at", shifted by minus one minute, falls back on
			// "at": for 10:00:02 the daily time is 10:01:02 and the offset gives 10:00:02.
			scheduler.schedule(new Ticker(), new OffsetSchedule(new DailySchedule(later.get(Calendar.HOUR_OF_DAY),
					later.get(Calendar.MINUTE), later.get(Calendar.SECOND)), Calendar.MINUTE, -1));
			long end = System.currentTimeMillis() + 6000;
			// Polls every 50 ms until every expected count is reached or six seconds pass; the
			// exact assertions follow either way.
			while ((runs("daily") < 1 || runs("period") < 2 || runs("code") < 1) && System.currentTimeMillis() < end)
				Thread.sleep(50);
			assertEquals(1, runs("daily"));
			assertEquals(1, runs("code"));
			assertTrue(runs("period") >= 2);
			assertEquals(0, runs("nohour"));
		} finally {
			// Runs even when an assertion fails, so the timers stop and the written file is
			// removed.
			manager.destroyed(null);
			scheduler.cancel();
			config.delete();
		}
		// With the manager destroyed, the periodic count must not grow over the next 1.2 seconds.
		int period = runs("period");
		Thread.sleep(1200);
		assertEquals(period, runs("period"));
	}

	@Test
	public void schedulesGiveTheirNextTimes() throws Exception {
		Date nine = DateUtils.parseUtilDate("2024-05-01 09:00:00", "yyyy-MM-dd HH:mm:ss");
		// From a 09:00 base, the first next() gives 10:00 the same day and the second gives 10:00
		// the next day, so each call moves on.
		DailySchedule daily = new DailySchedule(10, 0, 0, nine);
		assertEquals("2024-05-01 10:00:00", DateUtils.formatDate(daily.next(), null));
		assertEquals("2024-05-02 10:00:00", DateUtils.formatDate(daily.next(), null));
		// A 09:00 daily time from a 10:00 base on May 1 next falls on May 2 at 09:00; the -5
		// minute offset gives 08:55.
		assertEquals("2024-05-02 08:55:00", DateUtils.formatDate(
				new OffsetSchedule(new DailySchedule(9, 0, 0, DateUtils.parseUtilDate("2024-05-01 10:00:00", "yyyy-MM-dd HH:mm:ss")), Calendar.MINUTE, -5).next(), null));
		try {
			// A config without "hour" must throw ScheduleErrorException with "hour" in its
			// message.
			new DailySchedule(new HashMap());
			fail();
		} catch (ScheduleErrorException e) {
			assertTrue(e.getMessage().contains("hour"));
		}

		Map config = new HashMap();
		config.put("start", "12:30:00");
		config.put("period", "1d");
		// With start 12:30:00 and period "1d", the next time is 12:30:00 within the coming day,
		// allowing one second back.
		Date next = new PeriodSchedule(config).next();
		assertEquals("12:30:00", DateUtils.formatDate(next, "HH:mm:ss"));
		assertTrue(next.getTime() >= System.currentTimeMillis() - 1000 && next.getTime() < System.currentTimeMillis() + 86400000L);
		Date start = new Date(System.currentTimeMillis() - 10500);
		// Counting four-second periods from a start 10.5 s ago, the first one not in the past is
		// 12 s after the start, which is 1.5 s ahead; the check allows 100 ms of lag.
		next = new PeriodSchedule(start, 4).next();
		assertTrue(next.getTime() >= System.currentTimeMillis() - 100 && (next.getTime() - start.getTime()) % 4000 == 0);
	}

	@Test
	public void aPeriodOfThirtyDaysIsNotCutShort() throws Exception {
		Map config = new HashMap();
		config.put("start", "00:00:00");
		config.put("period", "30d");
		// A 30-day period counted from midnight must land more than a day ahead, so the period is
		// not cut to a day.
		assertTrue(new PeriodSchedule(config).next().getTime() > System.currentTimeMillis() + 86400000L);
	}
}
