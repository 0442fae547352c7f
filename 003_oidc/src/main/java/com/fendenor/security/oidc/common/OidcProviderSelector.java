/*
 * Spring bean that picks one OidcProviderServer out of the injected OidcProviderConfig map by key
 * and keeps it for later reads through getOidcProvServer.
 */
package com.fendenor.security.oidc.common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("oidcProviderSelector")
public class OidcProviderSelector {

	private static final Logger logger = LoggerFactory.getLogger(OidcProviderSelector.class);

	@Autowired
	private OidcProviderConfig oidcProviderConfig;

	private OidcProviderServer oidcProvServer;

	/**
	 * The lookup result replaces the held server, so an unknown key stores null. A config whose
	 * map was never set throws NullPointerException here.
	 */
	public void getProvider(String provider) {
		logger.debug("Setting for the right Oidc Provider for the key {} configured!", provider);
		setOidcProvServer(oidcProviderConfig.getOidcProviderConfigMap().get(provider));
	}

	public OidcProviderServer getOidcProvServer() {
		return oidcProvServer;
	}

	public void setOidcProvServer(OidcProviderServer oidcProvServer) {
		this.oidcProvServer = oidcProvServer;
	}
}
