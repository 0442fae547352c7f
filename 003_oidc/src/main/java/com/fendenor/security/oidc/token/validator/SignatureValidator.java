/*
 * Checks a token's signature through JwtProvider unless configuration says ID tokens are unsigned,
 * in which case every token passes this step. A signed-and-encrypted token is decrypted first, and
 * its inner token is the one checked.
 */
package com.fendenor.security.oidc.token.validator;

import com.fendenor.security.oidc.common.TokenValidationConfig;
import com.fendenor.security.oidc.token.jwt.JWTUtil;
import com.fendenor.security.oidc.token.jwt.JwtProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This class verifies signature of ID_Token. Unless unsigned tokens are allowed by configuration,
 * a token without a signature is considered invalid
 * 
 *
 */

@Component("signature")
public class SignatureValidator implements TokenValidator
{

	private final static Logger logger = LoggerFactory.getLogger(SignatureValidator.class);

	@Autowired
	private TokenValidationConfig tokenValidationConfig;

	@Autowired
	private JwtProvider jwtProvider;

	public ValidationResult verify(String token)
	{
		String tokenType=JWTUtil.determineTokenType(token);
		// The configuration check comes before the type check, so with signing turned off even an
		// unrecognised token type succeeds here.
		if(!tokenValidationConfig.isIdTokenSigned()){
			logger.debug("Signature validation is not applicable for Un Signed Token, as per configuation this client will support unsigned tokens!");
			return ValidationResult.succeeded();
		}else if(tokenType.equals("signedJwt")){
			logger.debug("Received a signed JWT, processing  Signature validation ");
			return jwtProvider.validateSignature(token);
		}else if(tokenType.equals("signedEncryptedJwt")){
			logger.debug("Received a encrypted JWT, decrypting this first and then proceeding to signature Validation.");
			return jwtProvider.validateSignature(jwtProvider.getDecryptedJwt(token));
		}else{
			// With signing on, a token that is neither signed nor signed-and-encrypted yields a
			// failure result.
			return ValidationResult.failure("Unable to verify the signature!");
		}

	}

}
