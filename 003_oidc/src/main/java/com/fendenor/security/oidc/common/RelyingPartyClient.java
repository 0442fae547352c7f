/*
 * Plain bean whose properties OidcConfiguration fills by name from oidc.client. keys, so renaming
 * a property changes the key it is read from; for example, redirectUri comes from
 * oidc.client.redirectUri.
 */
package com.fendenor.security.oidc.common;

/**
 * Settings of one relying party client. Each stays null until set.
 */
public class RelyingPartyClient {
	private String clientId;
	private String redirectUri;
	private String scope;
	/**
	 * The name of an Oltu GrantType constant, e.g. AUTHORIZATION_CODE.
	 */
	private String grantType;
	/**
	 * ID token signing and encryption algorithm names, kept as plain strings; nothing in this
	 * class checks them.
	 */
	private String idTokenSignedAlg;
	private String idTokenEncryptedAlg;
	private String idTokenEncryptedEnc;

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getRedirectUri() {
		return redirectUri;
	}

	public void setRedirectUri(String redirectUri) {
		this.redirectUri = redirectUri;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public String getGrantType() {
		return grantType;
	}

	public void setGrantType(String grantType) {
		this.grantType = grantType;
	}

	public String getIdTokenSignedAlg() {
		return idTokenSignedAlg;
	}

	public void setIdTokenSignedAlg(String idTokenSignedAlg) {
		this.idTokenSignedAlg = idTokenSignedAlg;
	}

	public String getIdTokenEncryptedAlg() {
		return idTokenEncryptedAlg;
	}

	public void setIdTokenEncryptedAlg(String idTokenEncryptedAlg) {
		this.idTokenEncryptedAlg = idTokenEncryptedAlg;
	}

	public String getIdTokenEncryptedEnc() {
		return idTokenEncryptedEnc;
	}

	public void setIdTokenEncryptedEnc(String idTokenEncryptedEnc) {
		this.idTokenEncryptedEnc = idTokenEncryptedEnc;
	}
}
