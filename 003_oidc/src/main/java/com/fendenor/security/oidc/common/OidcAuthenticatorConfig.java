/*
 * Mutable holder for authenticator settings: header names, URI patterns to skip, refresh-token
 * use, saved token parameter names, timeouts and logout options. Each field has a plain getter and
 * setter with no validation, so values arrive exactly as a caller or binder sets them. Unset
 * fields keep Java defaults: null for sets and strings, 0 for ints and false for booleans.
 */
package com.fendenor.security.oidc.common;

import java.util.Set;

public class OidcAuthenticatorConfig {
	/**
	 * The setters keep the Set passed in rather than a copy, and the getters hand back that same
	 * reference, so changes made through either side are seen by every holder of this config.
	 */
	private Set<String> authHeaders;
	private Set<String> ignoredUriPatterns;
	/**
	 * This class enforces no unit or range, and readers see 0 when nothing was set.
	 */
	private int expiryDelayAllowance;
	private boolean useRefreshToken;
	private String savedIdTokenParam;
	private String savedRefreshTokenParam;
	/**
	 * Like the idle timeout below, this is a plain int whose unit is not fixed by this class, and
	 * it reads 0 when unset.
	 */
	private int tokenEndpointTimeout;
	private int tokenIdleTimeout;
	private boolean enableSessionInvalidate;
	private String serverLogoutParameter;
	private String queryParameter;;

	public Set<String> getAuthHeaders() {
		return authHeaders;
	}

	public void setAuthHeaders(Set<String> authHeaders) {
		this.authHeaders = authHeaders;
	}

	public int getExpiryDelayAllowance() {
		return expiryDelayAllowance;
	}

	public void setExpiryDelayAllowance(int expiryDelayAllowance) {
		this.expiryDelayAllowance = expiryDelayAllowance;
	}

	public Set<String> getIgnoredUriPatterns() {
		return ignoredUriPatterns;
	}

	public void setIgnoredUriPatterns(Set<String> ignoredUriPatterns) {
		this.ignoredUriPatterns = ignoredUriPatterns;
	}

	public boolean isUseRefreshToken() {
		return useRefreshToken;
	}

	public void setUseRefreshToken(boolean useRefreshToken) {
		this.useRefreshToken = useRefreshToken;
	}

	public String getSavedIdTokenParam() {
		return savedIdTokenParam;
	}

	public void setSavedIdTokenParam(String savedIdTokenParam) {
		this.savedIdTokenParam = savedIdTokenParam;
	}

	public String getSavedRefreshTokenParam() {
		return savedRefreshTokenParam;
	}

	public void setSavedRefreshTokenParam(String savedRefreshTokenParam) {
		this.savedRefreshTokenParam = savedRefreshTokenParam;
	}

	public int getTokenEndpointTimeout() {
		return tokenEndpointTimeout;
	}

	public void setTokenEndpointTimeout(int tokenEndpointTimeout) {
		this.tokenEndpointTimeout = tokenEndpointTimeout;
	}

	public int getTokenIdleTimeout() {
		return tokenIdleTimeout;
	}

	public void setTokenIdleTimeout(int tokenIdleTimeout) {
		this.tokenIdleTimeout = tokenIdleTimeout;
	}

	public boolean getEnableSessionInvalidate() {
		return enableSessionInvalidate;
	}

	public void setEnableSessionInvalidate(boolean enableSessionInvalidate) {
		this.enableSessionInvalidate = enableSessionInvalidate;
	}

	public String getServerLogoutParameter() {
		return serverLogoutParameter;
	}

	public void setServerLogoutParameter(String serverLogoutParameter) {
		this.serverLogoutParameter = serverLogoutParameter;
	}

	public String getQueryParameter() {
		return queryParameter;
	}

	public void setQueryParameter(String queryParameter) {
		this.queryParameter = queryParameter;
	}

}
