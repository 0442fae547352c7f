// Stand-in for the maker's logging library (not served): hands messages on to java.util.logging.
package com.fendenor.logger;

import com.fendenor.logger.alert.Alert;
import com.fendenor.logger.diagnostics.Diagnostic;

public final class Logger {

	public interface ModuleLogger<T> {
		T forModule(String product, String component);
	}

	public static ModuleLogger<Diagnostic> forDiagnostic() {
		return Diagnostic::new;
	}

	public static ModuleLogger<Alert> forAlert() {
		return Alert::new;
	}
}
