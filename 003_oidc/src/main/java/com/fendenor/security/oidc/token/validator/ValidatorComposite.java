/*
 * Runs an ordered list of token validators, throws InvalidJwtTokenException at the first that
 * fails, and returns success only when all pass. Before the loop it rejects a plain signed token
 * when configuration requires encrypted ID tokens. The configuration is autowired, so an instance
 * needs to be created by Spring, while the validator list is supplied through setValidations.
 */
package com.fendenor.security.oidc.token.validator;

import com.fendenor.security.oidc.common.TokenValidationConfig;
import com.fendenor.security.oidc.exceptions.InvalidJwtTokenException;
import com.fendenor.security.oidc.token.jwt.JWTUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class ValidatorComposite implements TokenValidator {
	
	private final static Logger logger = LoggerFactory.getLogger(ValidatorComposite.class);

	@Autowired
	private TokenValidationConfig tokenValidationConfig;

	private List<TokenValidator> validations;
	
	public List<TokenValidator> getValidations() {
		return validations;
	}

	public void setValidations(List<TokenValidator> validations) {
		this.validations = validations;
	}


	public ValidationResult verify(String token) {
		// A null or blank token skips the encryption check but still goes through every validator.
		if (StringUtils.isNotBlank(token)) {
			String tokenType = JWTUtil.determineTokenType(token);
		if(tokenValidationConfig.isIdTokenEncrypted()) {
			if(tokenType.equals("signedJwt")) {
			logger.warn("Un Encrypted JWT are not supported as per the configuration, either change the property to true or send a Encrypted JWT token!");
			throw new InvalidJwtTokenException("Un Encrypted JWT are not supported as per the configuration, either change the property to true or send a Encrypted JWT token");
            }
		 }
		}
		// Only the validator loop is timed, and the elapsed nanoseconds are logged at debug level.
		long begin=System.nanoTime();
	    for (TokenValidator validator : getValidations()) {
	        ValidationResult validationResult= validator.verify(token);
	        if (!validationResult.isValid()){
	            logger.debug("Token validation failed ! {}",validationResult.getFailureMessage());
	            throw new InvalidJwtTokenException("Token validation failed ["+validationResult.getFailureMessage()+"]");
	        }
	    }
	    long end=System.nanoTime();
	    logger.debug(" Token validation time(ns)="+(end-begin));
	    // An empty validations list therefore succeeds.
	    return ValidationResult.succeeded();
	}
	
	
	
}
