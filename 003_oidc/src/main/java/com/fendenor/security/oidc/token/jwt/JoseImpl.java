/*
 * Reads, decrypts, verifies and parses JWTs with jose4j for the OIDC login flow, turning each
 * token into a claim map or a ValidationResult. Signature checks first try the signing key held by
 * jwtKeyUtil, then fetch the provider's JWKS and store the key whose kid matches back into
 * jwtKeyUtil. parseSignedJwtToken and parseSignedEncryptedJwt build their consumers from that
 * stored key, so it must already be set when they run. Allowed algorithms come from the relying
 * party client settings, while issuer and clock skew come from the provider and authenticator
 * config. Library errors are rethrown as InvalidJwtTokenException, JwtExpiredTokenException or
 * Spring's BadCredentialsException.
 */
package com.fendenor.security.oidc.token.jwt;

import com.fendenor.security.oidc.common.OidcAuthenticatorConfig;
import com.fendenor.security.oidc.common.OidcProviderSelector;
import com.fendenor.security.oidc.common.RelyingPartySelector;
import com.fendenor.security.oidc.exceptions.InvalidJwtTokenException;
import com.fendenor.security.oidc.exceptions.JwtExpiredTokenException;
import com.fendenor.security.oidc.token.validator.ValidationResult;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jose4j.jwa.AlgorithmConstraints;
import org.jose4j.jwe.JsonWebEncryption;
import org.jose4j.jwk.HttpsJwks;
import org.jose4j.jwk.JsonWebKey;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.MalformedClaimException;
import org.jose4j.jwt.NumericDate;
import org.jose4j.jwt.consumer.InvalidJwtException;
import org.jose4j.jwt.consumer.JwtConsumer;
import org.jose4j.jwt.consumer.JwtConsumerBuilder;
import org.jose4j.jwx.JsonWebStructure;
import org.jose4j.lang.JoseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.stereotype.Component;

@Component("joseImpl")
public class JoseImpl implements JwtProvider {

	private static final Logger logger = LoggerFactory.getLogger(JoseImpl.class);

	@Autowired
	private JWTKeyUtil jwtKeyUtil;

	@Autowired
	private OidcProviderSelector oidcProviderSelector;

	@Autowired
	private OidcAuthenticatorConfig oidcAuthenticatorConfig;

	@Autowired
	private RelyingPartySelector relyingPartySelector;

	/**
	 * Shared message for every signature failure, whether returned as a result or thrown.
	 */
	private static final String ERROR = "Signature validation failed!";

	@Override
	public String getHeaderAlgorithm(final String token) {
		// Stays empty when the token is not a parsable compact JWS or JWE, because the
		// JoseException is only logged.
		String algorithm = "";
		try {
			final JsonWebStructure jws = JsonWebStructure.fromCompactSerialization(token);
			algorithm = jws.getAlgorithmHeaderValue();
		} catch (JoseException e) {
			logger.debug("Error extracting Header Algorithm from the token {}", e.getCause());
		}

		return algorithm;
	}

	@Override
	public String getDecryptedJwt(final String encryptedToken) {
		// Returned as-is when no decryption key is configured, so callers get an empty string
		// rather than the input token.
		String decryptedToken = "";

		if (null != jwtKeyUtil.getDecryptionKey()) {
			try {

				final JsonWebStructure jws = JsonWebStructure.fromCompactSerialization(encryptedToken);

				/*
				 * The configured key management and content encryption algorithms are
				 * whitelisted for the decryption below.
				 **/

				final String algorithm = relyingPartySelector.getRelyingPartyClient().getIdTokenEncryptedAlg();
				final String contentEncAlgIdentifier = relyingPartySelector.getRelyingPartyClient().getIdTokenEncryptedEnc();

				logger.debug("Content Algorith expected as {} and Content Encryption Identifier expected as {} ",
						algorithm, contentEncAlgIdentifier);

				final JsonWebEncryption receiverJwe = new JsonWebEncryption();

				// Both allow-lists hold only the configured value, so a token whose alg or enc
				// header names any other algorithm is rejected by jose4j during decryption.
				final AlgorithmConstraints algConstraints = new AlgorithmConstraints(
						AlgorithmConstraints.ConstraintType.WHITELIST, algorithm);
				receiverJwe.setAlgorithmConstraints(algConstraints);

				final AlgorithmConstraints encConstraints = new AlgorithmConstraints(
						AlgorithmConstraints.ConstraintType.WHITELIST, contentEncAlgIdentifier);
				receiverJwe.setContentEncryptionAlgorithmConstraints(encConstraints);

				receiverJwe.setCompactSerialization(encryptedToken);

				// The private key must be set before getPlaintextString, which is where jose4j
				// actually decrypts and applies the constraints above.
				receiverJwe.setKey(jwtKeyUtil.getDecryptionKey().getPrivateKey());

				decryptedToken = receiverJwe.getPlaintextString();

			} catch (JoseException e) {
				logger.debug("Error decrypting the Jwt token", e);
				// Only the cause is wrapped, so for a JoseException without a cause the wrapped
				// cause is null.
				throw new InvalidJwtTokenException("Error in Decrypting the key!", e.getCause());
			}
		}
		return decryptedToken;
	}

	@Override
	public Map<String, Object> getClaims(final String token) {
		JwtClaims claims;
		try {
			// No signature, expiry, issuer or audience checks run here; the claims come back
			// exactly as the token carries them.
			final JwtConsumer jwtConsumer = new JwtConsumerBuilder().setSkipAllValidators().setSkipSignatureVerification()
					.build();
			claims = jwtConsumer.processToClaims(token);
		} catch (InvalidJwtException e) {
			logger.debug("Token claims parsing failed", e.getMessage(), e.getCause());
			throw new InvalidJwtTokenException("Invalid JWT token", e.getCause());
		} catch (IllegalArgumentException ex) {
			logger.warn("Token claims parsing failed", ex);
			// Mapped to Spring's BadCredentialsException so the security layer treats it as an
			// authentication failure.
			throw new BadCredentialsException("Invalid JWT token: ", ex);
		}

		return claims.getClaimsMap();
	}

	@Override
	public ValidationResult validateSignature(final String token) {

		logger.debug("Begining signature validation!");

		// Stays false unless some key actually verifies the signature.
		boolean status = false;
		final JsonWebSignature jws = new JsonWebSignature();

		try {
			jws.setCompactSerialization(token);

			// First attempt uses the key already held; if none is held or it does not verify,
			// control falls through to the JWKS lookup.
			if (null != jwtKeyUtil.getSigningKey()) {

				jws.setKey(jwtKeyUtil.getSigningKey().getKey());

				if (jws.verifySignature()) {
					logger.debug("Signature validation success.");
					status = true;
				}
			}
			if (!status) {
				logger.debug("No valid certificate found, trying with jwksUri!");

				status = trySignatureVerificationWithJwksURI(token);

				if (!status) {
					logger.debug("Invalid JWT token, Signature validation failed!");
					// A bad signature is reported as a failure result, whereas a malformed token
					// throws from the catch below.
					return ValidationResult.failure(ERROR);
				}
			}

		} catch (JoseException e) {
			logger.warn("Error in validating signature", e);
			throw new InvalidJwtTokenException(ERROR, e);
		}

		return ValidationResult.succeeded();
	}

	/**
	 * Builds a new HttpsJwks for the provider's JWKS URI on every call and picks the key whose id
	 * equals the token's kid header. Objects.equals lets a token with no kid match a key with no
	 * id. The matched key replaces the signing key in jwtKeyUtil, so later validations and the
	 * parse methods use it.
	 */
	private boolean trySignatureVerificationWithJwksURI(final String token) {
		boolean status = false;
		final JsonWebSignature jws = new JsonWebSignature();

		try {

			jws.setCompactSerialization(token);

			logger.debug("Trying signature verification with jwksUri!");

			final String kid = jws.getKeyIdHeaderValue();
			final HttpsJwks httpsJwks = new HttpsJwks(oidcProviderSelector.getOidcProvServer().getPkJwksUri());

			final List<JsonWebKey> webKeys = httpsJwks.getJsonWebKeys();

			for (final JsonWebKey jsonWebKey : webKeys) {

				if (Objects.equals(kid, jsonWebKey.getKeyId())) {
					jws.setKey(jsonWebKey.getKey());
					jwtKeyUtil.setSigningKey(jsonWebKey);
					break;
				}
			}

			if (jws.verifySignature()) {
				logger.debug("Signature validation success!");
				status = true;
			}
			return status;

		} catch (JoseException | IOException e) {
			logger.error("Errow while trying to connect with JWKS URI", e);
			// Network errors while fetching the key set surface as the same signature error as
			// malformed JOSE input.
			throw new InvalidJwtTokenException(ERROR, e.getCause());
		}
	}

	@Override
	public Map<String, Object> parseSignedJwtToken(String idToken) {
		JwtClaims claims;
		try {
			// Requires an exp claim, allows the configured clock skew, accepts any issuer from the
			// comma-separated config value ("a,b" gives two allowed issuers), skips audience
			// checks, and allows only the relying party's id-token signing algorithm.
			JwtConsumer jwtConsumer = new JwtConsumerBuilder().setRequireExpirationTime()
					.setAllowedClockSkewInSeconds(oidcAuthenticatorConfig.getExpiryDelayAllowance())
					.setExpectedIssuers(true, oidcProviderSelector.getOidcProvServer().getIssuer().split(","))
					.setSkipDefaultAudienceValidation().setVerificationKey(jwtKeyUtil.getSigningKey().getKey())
					.setJwsAlgorithmConstraints(
							new AlgorithmConstraints(AlgorithmConstraints.ConstraintType.WHITELIST,
									relyingPartySelector.getRelyingPartyClient().getIdTokenSignedAlg()))
					.build();
			claims = jwtConsumer.processToClaims(idToken);
		} catch (InvalidJwtException e) {
			logger.debug("Token parsing failed ", e); //$NON-NLS-1$
			// Expiry is reported with its own exception so callers can tell an expired token from
			// an invalid one.
			if (e.hasExpired()) {
				logger.debug("JWT expired at ", e.getMessage());
				throw new JwtExpiredTokenException("JWT token Expired");
			}
			throw new InvalidJwtTokenException("Invalid JWT token", e.getCause());
		} catch (IllegalArgumentException ex) {
			logger.debug("Token parsing failed ", ex.getMessage());
			throw new BadCredentialsException("Invalid JWT token: ", ex);
		}
		return claims.getClaimsMap();
	}

	@Override
	public Map<String, Object> parseSignedEncryptedJwt(String idToken) {
		JwtClaims claims;
		try {

			// Parsed only so a malformed token fails early with JoseException, which the catch
			// maps to BadCredentialsException.
			final JsonWebStructure jws = JsonWebStructure.fromCompactSerialization(idToken);
			final String jweAlgConstraints = relyingPartySelector.getRelyingPartyClient().getIdTokenEncryptedAlg();
			final String contentEncAlgIdentifier = relyingPartySelector.getRelyingPartyClient().getIdTokenEncryptedEnc();

			// One consumer decrypts with the private decryption key, then verifies the inner
			// signature with the stored signing key. Unlike parseSignedJwtToken, exp is not
			// required and the issuer must equal the configured value exactly.
			JwtConsumer jwtConsumer = new JwtConsumerBuilder()
					.setAllowedClockSkewInSeconds(oidcAuthenticatorConfig.getExpiryDelayAllowance())
					.setExpectedIssuer(oidcProviderSelector.getOidcProvServer().getIssuer())
					.setSkipDefaultAudienceValidation().setVerificationKey(jwtKeyUtil.getSigningKey().getKey())
					.setJwsAlgorithmConstraints(
							new AlgorithmConstraints(AlgorithmConstraints.ConstraintType.WHITELIST,
									relyingPartySelector.getRelyingPartyClient().getIdTokenSignedAlg()))
					.setDecryptionKey(jwtKeyUtil.getDecryptionKey().getPrivateKey())
					.setJweAlgorithmConstraints(new AlgorithmConstraints(AlgorithmConstraints.ConstraintType.WHITELIST,
							jweAlgConstraints))
					.setJweContentEncryptionAlgorithmConstraints(new AlgorithmConstraints(AlgorithmConstraints.ConstraintType.WHITELIST,
							contentEncAlgIdentifier))
					.build();

			claims = jwtConsumer.processToClaims(idToken);
		} catch (InvalidJwtException e) {
			logger.debug("Token parsing failed ", e); //$NON-NLS-1$
			if (e.hasExpired()) {
				logger.debug("JWT expired at ", e);
				throw new JwtExpiredTokenException("JWT token Expired");
			}

			throw new InvalidJwtTokenException("Invalid JWT token", e.getCause());
		} catch (IllegalArgumentException | JoseException ex) {
			logger.debug("Token parsing failed ", ex.getMessage());
			throw new BadCredentialsException("Invalid JWT token: ", ex);
		}
		return claims.getClaimsMap();
	}

	@Override
	public ValidationResult verifyClaimExpiry(Map<String, Object> tokenClaims) {
		// Copies exp into a fresh JwtClaims so jose4j does the numeric conversion; a non-numeric
		// value raises MalformedClaimException.
		JwtClaims claims = new JwtClaims();
		try {
			claims.setClaim("exp", tokenClaims.get("exp"));
			NumericDate expirationTime = claims.getExpirationTime();
			if (expirationTime == null) {
				return ValidationResult.failure("Jwt token has no exp claim");
			}
			// No clock skew is applied here, and an expired token throws instead of returning a
			// failure.
			if (expirationTime.isBefore(NumericDate.now())) {
				logger.debug("Jwt token expired,expired at : {}", expirationTime); //$NON-NLS-1$
				throw new JwtExpiredTokenException("Jwt token Expired!"); //$NON-NLS-1$
			}
		} catch (final MalformedClaimException e) {
			logger.warn("Error in verifyClaimExpiry {}", e); //$NON-NLS-1$
			return ValidationResult.failure("Malformed exp claim");
		}

		return ValidationResult.succeeded();
	}

	@Override
	public ValidationResult verifyClaimIssuedAtTime(final Map<String, Object> tokenClaims) {
		final JwtClaims claims = new JwtClaims();
		try {
			claims.setClaim("iat", tokenClaims.get("iat"));
			final NumericDate issuedTime = claims.getIssuedAt();
			// Current time in seconds since the epoch, the unit of NumericDate.
			long newTimeNow = System.currentTimeMillis() / 1000L;
			if (oidcAuthenticatorConfig != null
					&& Integer.valueOf(oidcAuthenticatorConfig.getExpiryDelayAllowance()) != null) {
				int clockSkew = oidcAuthenticatorConfig.getExpiryDelayAllowance();
				if (clockSkew != 0) {
					// Moving "now" forward lets an iat up to clockSkew seconds in the future pass.
					newTimeNow = newTimeNow + clockSkew;
				}
			}

			// Example: now 1000 with skew 30 gives 1030, so iat 1030 passes and iat 1031 fails.
			if (issuedTime.getValue() > newTimeNow) {
				logger.debug("Issued time cannot be a future value");
				return ValidationResult.failure("Issued time cannot be a future value");
			}
		} catch (final MalformedClaimException e) {
			logger.warn("Error in verifyClaimIssuedAtTime ", e);
			return ValidationResult.failure("Malformed iat claim");
		}
		return ValidationResult.succeeded();
	}

	@Override
	public Map<String, Object> parseUnSignedJwtToken(String token) {
		JwtClaims claims;
		try {
			// Same checks as parseSignedJwtToken except that no signature is verified and the
			// issuer must match a single configured value.
			JwtConsumer jwtConsumer = new JwtConsumerBuilder().setRequireExpirationTime()
					.setAllowedClockSkewInSeconds(oidcAuthenticatorConfig.getExpiryDelayAllowance())
					.setExpectedIssuer(oidcProviderSelector.getOidcProvServer().getIssuer())
					.setSkipDefaultAudienceValidation().setSkipSignatureVerification().build();
			claims = jwtConsumer.processToClaims(token);
		} catch (InvalidJwtException e) {
			logger.debug("Token parsing failed ", e); //$NON-NLS-1$
			if (e.hasExpired()) {
				logger.debug("JWT expired at ", e);
				throw new JwtExpiredTokenException("JWT token Expired");
			}
			throw new InvalidJwtTokenException("Invalid JWT token", e.getCause());
		} catch (IllegalArgumentException ex) {
			logger.warn("Token parsing failed ", ex);
			throw new BadCredentialsException("Invalid JWT token: ", ex);
		}
		return claims.getClaimsMap();
	}
}
