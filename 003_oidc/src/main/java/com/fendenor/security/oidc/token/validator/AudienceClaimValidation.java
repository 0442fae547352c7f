package com.fendenor.security.oidc.token.validator;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * This class verifies aud claim in id Token 
 * 
 *
 */
@Component("aud")
public class AudienceClaimValidation implements JwtClaimValidator
{
	private final static Logger logger = LoggerFactory.getLogger(AudienceClaimValidation.class);

	public AudienceClaimValidation()
	{
	}

	public ValidationResult validateClaim(Map<String, Object> claims)
	{

		if(claims.get("aud")==null){
			logger.debug("Audience is null or empty!");
			return ValidationResult.failure("Expected audience dosen't match with actual audiance!");
		}

		return ValidationResult.succeeded();
	}
}
