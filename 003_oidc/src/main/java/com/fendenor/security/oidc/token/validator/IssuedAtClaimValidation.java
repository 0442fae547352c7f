/*
 * Checks the iat claim by passing the claims map to JwtProvider.verifyClaimIssuedAtTime and
 * returning that result as is. It is registered under the bean name iat.
 */
package com.fendenor.security.oidc.token.validator;

import com.fendenor.security.oidc.token.jwt.JwtProvider;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This class verifies iat claim in the id token
 * 
 *
 */

@Component("iat")
public class IssuedAtClaimValidation implements JwtClaimValidator
{
	@Autowired
	private JwtProvider jwtProvider;
	public ValidationResult validateClaim(Map<String, Object> claims)
	{
		return jwtProvider.verifyClaimIssuedAtTime(claims);
	}
}
