package com.fendenor.security.oidc.common;

import java.util.Map;

/**
 * Relying party clients by key. Nothing here checks that currentRP names an entry in the map.
 */
public class RelyingPartyConfig {

	private Map<String, RelyingPartyClient> RelyingPartyClientMap;

	private String currentRP;

	public Map<String, RelyingPartyClient> getRelyingPartyClientMap() {
		return RelyingPartyClientMap;
	}

	public void setRelyingPartyClientMap(Map<String, RelyingPartyClient> relyingPartyClientMap) {
		RelyingPartyClientMap = relyingPartyClientMap;
	}

	public String getCurrentRP() {
		return currentRP;
	}

	public void setCurrentRP(String currentRP) {
		this.currentRP = currentRP;
	}

}
