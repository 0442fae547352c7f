/*
 * Fails when the claims map has no sub entry or maps it to null, and any non-null value passes
 * without further checks. Failures are logged at warn level.
 */
package com.fendenor.security.oidc.token.validator;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * This class verifies sub claim in the id token
 * 
 *
 */

@Component("sub")
public class SubjectClaimValidator implements JwtClaimValidator
{

	private final static Logger logger = LoggerFactory.getLogger(SubjectClaimValidator.class);


	public SubjectClaimValidator()
	{
	}

	public ValidationResult validateClaim(Map<String, Object> claims)
	{

		if(claims.get("sub")==null){
			logger.warn("subject claim is null ");
			return ValidationResult.failure("subject claim is null!");
		}

		return ValidationResult.succeeded();
	}
}
