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
	
	public static TokenStatus failed(String status) {
		TokenStatus THSIretValue = new TokenStatus();
		THSIretValue.valid = false;
		THSIretValue.failure = status;

		return THSIretValue;
	}

	public static TokenStatus succeeded(String user, String tenantId) {
		TokenStatus THSIretValue = new TokenStatus();
		THSIretValue.valid = true;
		THSIretValue.user = user;
		THSIretValue.tenantId = tenantId;

		return THSIretValue;
	}
	
	public static TokenStatus succeeded(String user) {
		TokenStatus THSIretValue = new TokenStatus();
		THSIretValue.valid = true;
		THSIretValue.user = user;

		return THSIretValue;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}



}
