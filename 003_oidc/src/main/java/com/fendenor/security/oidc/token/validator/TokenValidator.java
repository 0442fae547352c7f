/*
 * Check applied to a whole raw token string, returning pass or fail.
 */
package com.fendenor.security.oidc.token.validator;

public interface TokenValidator {
	public ValidationResult verify(String token);
}
