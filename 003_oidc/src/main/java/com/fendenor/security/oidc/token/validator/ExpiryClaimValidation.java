/*
 * Checks the exp claim by handing the whole claims map to JwtProvider.verifyClaimExpiry and
 * returning its result unchanged. It is registered as the bean named exp.
 */
package com.fendenor.security.oidc.token.validator;

import com.fendenor.security.oidc.token.jwt.JwtProvider;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This class verifies exp claim in id token
 * 
 *
 */
@Component("exp")
public class ExpiryClaimValidation implements JwtClaimValidator
{
	@Autowired
	private JwtProvider jwtProvider;

	public ValidationResult validateClaim(Map<String, Object> claims)
	{
		return jwtProvider.verifyClaimExpiry(claims);
	}
}
