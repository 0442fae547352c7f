/*
 * Spring bean that fetches one RelyingPartyClient from the injected RelyingPartyConfig map by key
 * and holds it for later reads, in the same way OidcProviderSelector does for servers.
 */
package com.fendenor.security.oidc.common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("relyingPartySelector")
public class RelyingPartySelector {

	private static final Logger logger = LoggerFactory.getLogger(RelyingPartySelector.class);

	@Autowired
	private RelyingPartyConfig relyingPartyConfig;

	private RelyingPartyClient relyingPartyClient;

	/**
	 * Overwrites the held client with the lookup result, so a key absent from the map leaves null.
	 * The map must be set beforehand, or this throws NullPointerException.
	 */
	public void getProvider(String provider) {
		logger.debug("Setting for the right Relying party client for the key {} configured!", provider);
		setRelyingPartyClient(relyingPartyConfig.getRelyingPartyClientMap().get(provider));
	}

	public RelyingPartyClient getRelyingPartyClient() {
		return relyingPartyClient;
	}

	public void setRelyingPartyClient(RelyingPartyClient relyingPartyClient) {
		this.relyingPartyClient = relyingPartyClient;
	}
}
