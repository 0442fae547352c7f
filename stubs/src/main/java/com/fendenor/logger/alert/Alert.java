// Stand-in for the maker's logging library (not served): hands messages on to java.util.logging.
package com.fendenor.logger.alert;

import com.fendenor.logger.LogEntry;
import com.fendenor.logger.data.LogCode;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Alert {

	private final Logger target;

	public Alert(String product, String component) {
		target = Logger.getLogger(product + "." + component);
	}

	public LogEntry prepareError(LogCode code) {
		return new LogEntry(target, Level.SEVERE, code.toString());
	}

	public LogEntry prepareWarn(LogCode code) {
		return new LogEntry(target, Level.WARNING, code.toString());
	}
}
