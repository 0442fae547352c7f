/*
 * Contract for saving, reading and deleting a value by its type key.
 */
package com.fendenor.security.oidc.token.store;

public interface TokenStore {
	public void store(String type, Object value);
	public Object retrieve(String type);
	public void remove(String type);
}
