// Stand-in for the maker's logging library (not served): hands messages on to java.util.logging.
package com.fendenor.logger.diagnostics;

import com.fendenor.logger.LogEntry;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Diagnostic {

	private final Logger target;

	public Diagnostic(String product, String component) {
		target = Logger.getLogger(product + "." + component);
	}

	public void info(String message) {
		target.info(message);
	}

	public void debug(String message) {
		target.fine(message);
	}

	public LogEntry prepareInfo(String message) {
		return new LogEntry(target, Level.INFO, message);
	}
}
