/*
 * Client secret provider that returns the same string it was constructed with, on every call.
 */
package com.fendenor.security.oidc.filter;

public class DefaultClientSecretProvider  implements ClientSecretProvider {

	private String clientSecret;

	public DefaultClientSecretProvider(String clientSecret) {
		this.clientSecret = clientSecret;
	}

	@Override
	public String getClientSecret() {
		return clientSecret;
	}

}
