// Stand-in for the maker's logging library (not served): hands messages on to java.util.logging.
package com.fendenor.logging.facade;

public class Logger {

	private final java.util.logging.Logger target;

	Logger(String name) {
		target = java.util.logging.Logger.getLogger(name);
	}

	public void info(String message) {
		target.info(message);
	}

	public void debug(String message) {
		target.fine(message);
	}

	public void error(String message) {
		target.severe(message);
	}
}
