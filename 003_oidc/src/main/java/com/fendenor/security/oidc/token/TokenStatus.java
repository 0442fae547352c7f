/*
 * Result of token parsing, built only through the static factories: either a failure with a
 * message, or a success with a user and an optional tenant.
 */
package com.fendenor.security.oidc.token;

public class TokenStatus {

	private String user;
	private boolean valid;
	private String failure;
	private String tenantId;

	private TokenStatus() {

	}

	public boolean isValid() {
		return valid;
	}

	public String getUser() {
		return user;
	}

	public String failure() {
		return failure;
	}
	
	/**
	 * Failed results keep user and tenantId null, so check isValid before reading them.
	 */
	public static TokenStatus failed(String status) {
		TokenStatus result = new TokenStatus();
		result.valid = false;
		result.failure = status;

		return result;
	}

	public static TokenStatus succeeded(String user, String tenantId) {
		TokenStatus result = new TokenStatus();
		result.valid = true;
		result.user = user;
		result.tenantId = tenantId;

		return result;
	}
	
	/**
	 * Leaves tenantId null, unlike the parsers, which pass an empty string when no tenant claim
	 * exists.
	 */
	public static TokenStatus succeeded(String user) {
		TokenStatus result = new TokenStatus();
		result.valid = true;
		result.user = user;

		return result;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}



}
