package com.fendenor.security.oidc.filter;

/**
 * Used to get the client secret.
 */
public interface ClientSecretProvider {

	/**
	 * getClientSecret
	 *
	 * @return client secret
	 */
	String getClientSecret();
}
