// Stand-in for the maker's logging library (not served): hands messages on to java.util.logging.
package com.fendenor.logger;

import java.util.logging.Level;

public class LogEntry {

	private final java.util.logging.Logger target;
	private final Level level;
	private final StringBuilder text;

	public LogEntry(java.util.logging.Logger target, Level level, String message) {
		this.target = target;
		this.level = level;
		this.text = new StringBuilder(message);
	}

	public LogEntry tag(String name, Object value) {
		text.append(", ").append(name).append('=').append(value);
		return this;
	}

	public void log() {
		target.log(level, text.toString());
	}
}
