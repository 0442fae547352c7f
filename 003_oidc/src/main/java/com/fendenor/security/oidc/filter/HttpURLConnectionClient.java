package com.fendenor.security.oidc.filter;

import org.apache.oltu.oauth2.client.URLConnectionClient;

/**
 * The HTTP client that the token requests go through: Oltu's HttpURLConnection client.
 */
public class HttpURLConnectionClient extends URLConnectionClient {
}
