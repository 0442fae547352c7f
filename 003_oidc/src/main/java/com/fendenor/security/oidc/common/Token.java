/*
 * Contract for a token that exposes its type label and its raw value as strings.
 */
package com.fendenor.security.oidc.common;

public interface Token {
	public String getType();

	public String getValue();
}
