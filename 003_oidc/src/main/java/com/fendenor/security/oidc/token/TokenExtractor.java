package com.fendenor.security.oidc.token;

public interface TokenExtractor {
    /**
     * Extracts and returns the JWT based on the header value.
     */
    String extract(String header);
}
