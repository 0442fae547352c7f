/*
 * Reads the claims of a signed-shape ID token through JwtProvider's unsigned parse when ID tokens
 * are configured as unsigned, and maps the configured user claim and the TenantId claim to a
 * TokenStatus.
 */
package com.fendenor.security.oidc.token;

import com.fendenor.security.oidc.common.OidcProviderSelector;
import com.fendenor.security.oidc.common.TokenValidationConfig;
import com.fendenor.security.oidc.token.jwt.JwtProvider;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("unSignedJWTParser")
public class UnSignedJWTParser  implements TokenParser {

	private static final Logger logger = LoggerFactory.getLogger(SignedJWTParser.class);
	
	@Autowired
	private OidcProviderSelector oidcProviderSelector;
	
	@Autowired
	private TokenValidationConfig tokenValidationConfig;
	
	
	@Autowired
	private JwtProvider jwtProvider;
	
	@Override
	public TokenStatus parseClaims(String idToken) {
		if (StringUtils.isBlank(idToken)) {
			throw new IllegalArgumentException("Authentication credentials are null");
		}
		Map<String, Object> tokenClaims = null;
		// The parse runs only when ID tokens are configured as unsigned, the same condition under
		// which RawJwtTokenParser routes tokens here.
		if(!tokenValidationConfig.isIdTokenSigned()){
			tokenClaims = jwtProvider.parseUnSignedJwtToken(idToken);
		}
		
		// The user claim name is the provider's principal claim, and a non-String value there
		// fails the cast; a TenantId value is kept as its toString, and an absent one as an empty
		// string.
		String userName = (String) tokenClaims.get(oidcProviderSelector.getOidcProvServer().getPrincipalClaim());
		String tenantId = tokenClaims.get("TenantId") != null ? tokenClaims.get("TenantId").toString() : "";
		
		// An empty or absent user yields a failed status carrying this message.
		if (StringUtils.isBlank(userName)) {
			logger.debug("No or empty claim found in the token");
			return TokenStatus.failed("No or empty claim found in the token");
		}
		return TokenStatus.succeeded(userName, tenantId);
	}
}
