/*
 * Holds RelyingPartyClient entries by key plus a currentRP name. RelyingPartySelector looks
 * clients up in the map, and nothing here ties currentRP to a map key.
 */
package com.fendenor.security.oidc.common;

import java.util.Map;

public class RelyingPartyConfig {

	private Map<String, RelyingPartyClient> relyingPartyClientMap;

	private String currentRP;

	public Map<String, RelyingPartyClient> getRelyingPartyClientMap() {
		return relyingPartyClientMap;
	}

	public void setRelyingPartyClientMap(Map<String, RelyingPartyClient> relyingPartyClientMap) {
		this.relyingPartyClientMap = relyingPartyClientMap;
	}

	public String getCurrentRP() {
		return currentRP;
	}

	public void setCurrentRP(String currentRP) {
		this.currentRP = currentRP;
	}

}
