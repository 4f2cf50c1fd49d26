/*
 * Checks that JLogger hands each of its six calls to the Logger set with setLogger, and that after
 * setLogger(null) calls are dropped without an exception.
 */
package com.lordara.indb.util;

import static org.junit.Assert.assertEquals;

import com.lordara.inibase.logger.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class JLoggerTest {

	@Test
	public void forwardsEachLevelOnlyWhileALoggerIsSet() {
		final List got = new ArrayList();
		JLogger.setLogger(new Logger("test") {
			public void debug(String msg) {
				got.add("debug " + msg);
			}

			public void info(String msg) {
				got.add("info " + msg);
			}

			public void warn(String msg) {
				got.add("warn " + msg);
			}

			public void warn(String msg, Throwable e) {
				// The two-argument forms record the throwable's message, so the check shows the
				// exception was passed through.
				got.add("warn " + msg + " " + e.getMessage());
			}

			public void error(String msg) {
				got.add("error " + msg);
			}

			public void error(String msg, Throwable e) {
				got.add("error " + msg + " " + e.getMessage());
			}
		});
		Exception e = new Exception("x");
		JLogger.debug("d");
		JLogger.info("i");
		JLogger.warn("w");
		JLogger.warn("w", e);
		JLogger.error("e");
		JLogger.error("e", e);
		JLogger.setLogger(null);
		// With no logger this must neither throw nor add to the list.
		JLogger.info("silent");
		assertEquals(Arrays.asList(new String[] { "debug d", "info i", "warn w", "warn w x", "error e", "error e x" }), got);
	}
}
