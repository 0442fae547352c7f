/*
 * Runs a list of claim validators over a token's claims and turns the first failure into an
 * InvalidJwtTokenException. verify classifies the token, has JwtProvider decrypt a
 * signed-and-encrypted token before its claims are read, and then passes one claims map to each
 * JwtClaimValidator in list order.
 */
package com.fendenor.security.oidc.token.validator;

import com.fendenor.security.oidc.exceptions.InvalidJwtTokenException;
import com.fendenor.security.oidc.token.jwt.JWTUtil;
import com.fendenor.security.oidc.token.jwt.JwtProvider;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This class vaidates claims if claims are found in the ID_Token 
 *  
 *
 */

@Component("claim")
public class ClaimValidator implements TokenValidator
{

	private final static Logger logger = LoggerFactory.getLogger(ClaimValidator.class);

	/**
	 * Filled through setClaims before verify runs, and the order of this list is the order in
	 * which claims are checked.
	 */
	private List<JwtClaimValidator> claims;

	@Autowired
	private JwtProvider jwtProvider;
	
	public ClaimValidator()
	{
	}

	public List<JwtClaimValidator> getClaims() {
		return claims;
	}

	public void setClaims(List<JwtClaimValidator> claims) {
		this.claims = claims;
	}

	private ValidationResult validateClaims(String token){

		
		Map<String, Object> tokenClaims=jwtProvider.getClaims(token);
	
	    // The first failing validator throws, so later ones never run and no failure result is
	    // returned from here.
	    for (JwtClaimValidator jwtClaim : getClaims()) {
	        ValidationResult validationResult= jwtClaim.validateClaim(tokenClaims);
	        if (!validationResult.isValid()){
	            logger.debug("Token validation failed ! {}",validationResult.getFailureMessage());
	            throw new InvalidJwtTokenException("Token validation failed ["+validationResult.getFailureMessage()+"]");
	        }
	    }
		logger.debug("Claim validation success!");
		return ValidationResult.succeeded();
	}

	public ValidationResult verify(String token)
	{
		String tokenType=JWTUtil.determineTokenType(token);
		if(tokenType.equals("signedJwt")){
			logger.debug("Received a signed JWT, processing  claim validation ");
			return validateClaims(token);
		}else if(tokenType.equals("signedEncryptedJwt")){
			logger.debug("Received a encrypted JWT, decrypting this first and then proceeding to claim Validation.");
			return validateClaims(jwtProvider.getDecryptedJwt(token));
		}else{
			// Any other token type gets a failure result rather than an exception.
			return ValidationResult.failure("Unable to verify the claims!");
		}

	}
	
}
