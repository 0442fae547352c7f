/*
 * Signs and verifies messages by handing them to its own KeyProcessing object, passing null for
 * every extra argument. A null message is refused with an invalid-request exception before any
 * processing.
 */
package com.fendenor.security.jbc;

import com.fendenor.security.SecurityErrors;
import com.fendenor.security.FendenorSecurityException;

/**
 * 
 * For signing and verifying a message
 *
 */
public class Integrity {

    private KeyProcessing procObj = new KeyProcessing();

    public String sign(String message) throws Exception {
        if (message != null) {
            return this.procObj.sign(message, null, null);
        } else {
            throw new FendenorSecurityException(SecurityErrors.ERROR_INVALID_REQUEST);
        }
    }

    public String verify(String messageJson) throws Exception {
        if (messageJson != null) {
            return this.procObj.verify(messageJson, null, null, null);
        } else {
            throw new FendenorSecurityException(SecurityErrors.ERROR_INVALID_REQUEST);
        }
    }

}
