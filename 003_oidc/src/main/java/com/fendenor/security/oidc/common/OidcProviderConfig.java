/*
 * Holds provider server settings keyed by name, plus a selected provider name.
 * OidcProviderSelector reads the map to pick one server by key.
 */
package com.fendenor.security.oidc.common;

import java.util.Map;

public class OidcProviderConfig {

	private Map<String, OidcProviderServer> oidcProviderConfigMap;
	private String selectedProvider;

	public String getSelectedProvider() {
		return selectedProvider;
	}

	public void setSelectedProvider(String selectedProvider) {
		this.selectedProvider = selectedProvider;
	}

	public Map<String, OidcProviderServer> getOidcProviderConfigMap() {
		return oidcProviderConfigMap;
	}

	public void setOidcProviderConfigMap(Map<String, OidcProviderServer> oidcProviderConfigMap) {
		this.oidcProviderConfigMap = oidcProviderConfigMap;
	}

}
