/*
 * Routes a raw ID token to one of three parsers, chosen by the token's shape and the signed-token
 * setting, and returns that parser's TokenStatus.
 */
package com.fendenor.security.oidc.token;

import com.fendenor.security.oidc.common.TokenValidationConfig;
import com.fendenor.security.oidc.token.jwt.JWTUtil;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("rawJwtTokenParser")
public class RawJwtTokenParser {

	private static final Logger logger = LoggerFactory.getLogger(RawJwtTokenParser.class);

	@Autowired
	private SignedEncryptedJWTParser signedEncryptedJWTParser;
	
	@Autowired
	private SignedJWTParser signedJWTParser;
	
	@Autowired
	private TokenValidationConfig tokenValidationConfig;
	
	@Autowired
	private UnSignedJWTParser unSignedJWTParser;


	public TokenStatus parseClaims(String idToken) {
		if (StringUtils.isBlank(idToken)) {
			throw new IllegalArgumentException("Authentication credentials are null");
		}
		
		// determineTokenType throws on an unexpected count of dot-separated parts, so only the two
		// known shapes reach the branches below; the literals compared here must equal the values
		// it returns.
		String tokenType = JWTUtil.determineTokenType(idToken);
		
		if (tokenType.equals("signedJwt") ){
			// Tokens of the signed shape go to the signed parser only when the configuration says
			// ID tokens are signed; otherwise the unsigned parser reads them.
			if(tokenValidationConfig.isIdTokenSigned()){
				logger.debug("Processing a signed Jwt token.");
				return signedJWTParser.parseClaims(idToken);
			}else{
				logger.debug("Processing a UnSigned Jwt token.");
				return unSignedJWTParser.parseClaims(idToken);
			}
		}else if(tokenType.equals("signedEncryptedJwt")){
			logger.debug("Processing a encrypted Jwt token.");
			return signedEncryptedJWTParser.parseClaims(idToken);
		}
		
		// Reached only when the returned type matches neither literal.
		return TokenStatus.failed("Failed to parse token !");
	}

}
