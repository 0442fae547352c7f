/*
 * Contract for JWT handling in the OIDC flow: reading the header algorithm, decrypting, extracting
 * claims, verifying signatures, parsing signed, unsigned or signed-and-encrypted tokens into claim
 * maps, and checking exp and iat.
 */
package com.fendenor.security.oidc.token.jwt;

import com.fendenor.security.oidc.token.validator.ValidationResult;

import java.util.Map;

public interface JwtProvider {
	
	String getHeaderAlgorithm(String token);

	String getDecryptedJwt(String encryptedToken);
	
	Map<String, Object> getClaims(String token);

	ValidationResult validateSignature(String token);
	
	Map<String, Object> parseSignedJwtToken(String idToken);
	
	Map<String, Object> parseUnSignedJwtToken(String idToken);
	
	Map<String, Object> parseSignedEncryptedJwt(String idToken);

	ValidationResult verifyClaimExpiry(Map<String,Object> tokenClaims);
	
	ValidationResult verifyClaimIssuedAtTime(Map<String,Object> tokenClaims);

}
