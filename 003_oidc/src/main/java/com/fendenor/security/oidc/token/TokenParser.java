/*
 * Contract for turning a raw ID token string into a TokenStatus.
 */
package com.fendenor.security.oidc.token;

import org.springframework.stereotype.Service;

@Service
public interface TokenParser {
	
	TokenStatus parseClaims(String idToken);

}
