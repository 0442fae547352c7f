/*
 * Request builder for front-channel redirects, used for both the authorization endpoint and the
 * logout endpoint.
 */
package com.fendenor.security.oidc.filter;

import org.apache.oltu.oauth2.client.request.OAuthClientRequest;

public class AuthCodeRequestBuilder extends OAuthClientRequest.AuthenticationRequestBuilder {

    public AuthCodeRequestBuilder(String url) {
		super(url);
	}


}
