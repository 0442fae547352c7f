/*
 * Two flags saying whether the ID token is expected to be encrypted and whether it is expected to
 * be signed. Both default to false and change only through their setters.
 */
package com.fendenor.security.oidc.common;

public class TokenValidationConfig {

	private boolean idTokenEncrypted;

	private boolean idTokenSigned;

	public boolean isIdTokenEncrypted() {
		return idTokenEncrypted;
	}

	public void setIdTokenEncrypted(boolean idTokenEncrypted) {
		this.idTokenEncrypted = idTokenEncrypted;
	}

	public boolean isIdTokenSigned() {
		return idTokenSigned;
	}

	public void setIdTokenSigned(boolean idTokenSigned) {
		this.idTokenSigned = idTokenSigned;
	}
}
