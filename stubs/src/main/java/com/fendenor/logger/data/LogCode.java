// Stand-in for the maker's logging library (not served): hands messages on to java.util.logging.
package com.fendenor.logger.data;

public class LogCode {

	private final String text;

	public LogCode(String product, String component, String subComponent, int code, String message) {
		text = product + "-" + component + "-" + subComponent + "-" + code + ": " + message;
	}

	@Override
	public String toString() {
		return text;
	}
}
