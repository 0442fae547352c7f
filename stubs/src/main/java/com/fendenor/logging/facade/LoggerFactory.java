// Stand-in for the maker's logging library (not served): hands messages on to java.util.logging.
package com.fendenor.logging.facade;

public class LoggerFactory {

	public static Logger getLogger(String name) {
		return new Logger(name);
	}
}
