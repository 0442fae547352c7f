/*
 * Shares one logger named SECURITY; interface fields are implicitly public static final.
 */
package com.fendenor.security;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;

public interface Logging {
	Logger logger = LoggerFactory.getLogger("SECURITY");
}
