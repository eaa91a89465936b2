/*
 * Checks that LogForLogger hands a message on to java.util.logging: a handler that only collects
 * records sits on the root logger while one warning is logged with empty properties.
 */
package soja.log;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

import soja.base.SojaLevel;

/** The log writer over java.util.logging. */
public class LogForLoggerTest {

	@Test
	public void aMessageReachesTheJavaLoggingHandlers() {
		final List<LogRecord> records = new ArrayList<LogRecord>();
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				records.add(record);
			}

			public void flush() {
			}

			public void close() {
			}
		};
		Logger root = Logger.getLogger("");
		root.addHandler(handler);
		try {
			new LogForLogger(new Properties()).log("Caller", SojaLevel.WARNING, "a warning", null, null);
		} finally {
			// Done in finally so the collecting handler is taken off the process-wide root logger
			// even when logging throws.
			root.removeHandler(handler);
		}
		// Exactly one record arrives, with the level mapped to Level.WARNING and the text
		// unchanged.
		assertEquals(1, records.size());
		assertEquals(Level.WARNING, records.get(0).getLevel());
		assertEquals("a warning", records.get(0).getMessage());
	}
}
