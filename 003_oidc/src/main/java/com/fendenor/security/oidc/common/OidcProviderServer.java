/*
 * Plain settings object for one provider, with fields for an issuer, authorization, token and
 * logout endpoints, several key sources, a decrypting key and a principal claim. Getters and
 * setters do no checks, and every field is null until it is set.
 */
package com.fendenor.security.oidc.common;

public class OidcProviderServer {
	private String issuer;
	private String authzEndpoint;
	private String tokenEndpoint;
	private String logoutEndpoint;
	/**
	 * pkEncoded, pkCertEncoded, pkJwksUri, pkCertFilePath and pkCertFileClassPath are independent
	 * fields. This class neither requires one of them nor settles which wins when several are set,
	 * leaving that to its readers.
	 */
	private String pkEncoded;
	private String pkCertEncoded;
	private String pkJwksUri;
	private String decryptingJwkEncoded;
	private String pkCertFilePath;
	private String pkCertFileClassPath;
	/**
	 * This is held as a plain string, and nothing here checks it against any claim name.
	 */
	private String principalClaim;

	public String getIssuer() {
		return issuer;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public String getTokenEndpoint() {
		return tokenEndpoint;
	}

	public void setTokenEndpoint(String tokenEndpoint) {
		this.tokenEndpoint = tokenEndpoint;
	}

	public String getPkCertEncoded() {
		return pkCertEncoded;
	}

	public void setPkCertEncoded(String pkCertEncoded) {
		this.pkCertEncoded = pkCertEncoded;
	}

	public String getPkJwksUri() {
		return pkJwksUri;
	}

	public void setPkJwksUri(String pkJwksUri) {
		this.pkJwksUri = pkJwksUri;
	}

	public String getPkCertFilePath() {
		return pkCertFilePath;
	}

	public void setPkCertFilePath(String pkCertFilePath) {
		this.pkCertFilePath = pkCertFilePath;
	}

	public String getPrincipalClaim() {
		return principalClaim;
	}

	public void setPrincipalClaim(String principalClaim) {
		this.principalClaim = principalClaim;
	}

	public String getAuthzEndpoint() {
		return authzEndpoint;
	}

	public void setAuthzEndpoint(String authzEndpoint) {
		this.authzEndpoint = authzEndpoint;
	}

	public String getDecryptingJwkEncoded() {
		return decryptingJwkEncoded;
	}

	public void setDecryptingJwkEncoded(String decryptingJwkEncoded) {
		this.decryptingJwkEncoded = decryptingJwkEncoded;
	}

	public String getPkEncoded() {
		return pkEncoded;
	}

	public void setPkEncoded(String pkEncoded) {
		this.pkEncoded = pkEncoded;
	}

	public String getPkCertFileClassPath() {
		return pkCertFileClassPath;
	}

	public void setPkCertFileClassPath(String pkCertFileClassPath) {
		this.pkCertFileClassPath = pkCertFileClassPath;
	}

	public String getLogoutEndpoint() {
		return logoutEndpoint;
	}

	public void setLogoutEndpoint(String logoutEndpoint) {
		this.logoutEndpoint = logoutEndpoint;
	}
}
