/*
 * Looks up a string value by key, failing with FendenorSecurityException.
 */
package com.fendenor.security;

public interface IKeyStoreSecurity {
    String getValue(String key) throws FendenorSecurityException;
}
