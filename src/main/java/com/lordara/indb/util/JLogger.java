/*
 * Static forwarder to one shared Logger: each level method passes the message on only after
 * setLogger has supplied a non-null logger, and otherwise drops it silently.
 */
package com.lordara.indb.util;

import com.lordara.inibase.logger.Logger;

public class JLogger {
	private static Logger jLogger = null;

	/**
	 * Replaces the logger for all callers; passing null turns logging off.
	 */
	public static void setLogger(Logger logger) {
		jLogger = logger;
	}
	
	public static void debug(String msg) {
		if (jLogger != null)
			jLogger.debug(msg);
	}

	public static void info(String msg) {
		if (jLogger != null)
			jLogger.info(msg);
	}

	public static void warn(String msg) {
		if (jLogger != null)
			jLogger.warn(msg);
	}

	public static void warn(String msg, Throwable e) {
		if (jLogger != null)
			jLogger.warn(msg, e);
	}

	public static void error(String msg) {
		if (jLogger != null)
			jLogger.error(msg);
	}

	public static void error(String msg, Throwable e) {
		if (jLogger != null)
			jLogger.error(msg, e);
	}
}
