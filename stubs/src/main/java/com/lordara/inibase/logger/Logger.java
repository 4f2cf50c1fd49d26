/*
 * Stand-in for the maker's own logger library, which no registry serves. It holds only the calls
 * that JLogger makes and hands each one on to java.util.logging.
 */
package com.lordara.inibase.logger;

import java.util.logging.Level;

public class Logger {

	private java.util.logging.Logger logger;

	public Logger(String name) {
		logger = java.util.logging.Logger.getLogger(name);
	}

	public void debug(String msg) {
		logger.log(Level.FINE, msg);
	}

	public void info(String msg) {
		logger.log(Level.INFO, msg);
	}

	public void warn(String msg) {
		logger.log(Level.WARNING, msg);
	}

	public void warn(String msg, Throwable e) {
		logger.log(Level.WARNING, msg, e);
	}

	public void error(String msg) {
		logger.log(Level.SEVERE, msg);
	}

	public void error(String msg, Throwable e) {
		logger.log(Level.SEVERE, msg, e);
	}
}
