/*
 * Request builder for token endpoint calls, created with the endpoint URL and filled by the
 * authentication filter.
 */
package com.fendenor.security.oidc.filter;

import org.apache.oltu.oauth2.client.request.OAuthClientRequest;

public class AccessTokenRequestBuilder extends OAuthClientRequest.TokenRequestBuilder {


    public AccessTokenRequestBuilder(String url) {
		super(url);
	}

}
