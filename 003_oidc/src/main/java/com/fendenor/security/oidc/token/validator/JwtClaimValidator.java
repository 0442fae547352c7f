/*
 * Check for one claim, given the token's full claims map.
 */
package com.fendenor.security.oidc.token.validator;

import java.util.Map;

public interface JwtClaimValidator
{
	public ValidationResult validateClaim(Map<String, Object> claims);

}
