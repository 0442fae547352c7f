/*
 * Checks the algorithm named in a token's header against the relying party's configured algorithm
 * for that kind of token, and reports a mismatch as a failure result. JWTUtil classifies the
 * token, JwtProvider reads the header algorithm, and RelyingPartySelector supplies the client
 * settings, so the comparison uses whichever client that selector returns at call time.
 */
package com.fendenor.security.oidc.token.validator;

import com.fendenor.security.oidc.common.RelyingPartySelector;
import com.fendenor.security.oidc.token.jwt.JWTUtil;
import com.fendenor.security.oidc.token.jwt.JwtProvider;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This class verifies the incoming ID_TOKEN algorithm (signature or encryption algorithm) against the one which is
 * configured; a token whose header algorithm does not match the configured value is rejected
 * 
 *
 */

@Component("algorithm")
public class AlgorithmValidator implements TokenValidator
{

	private final static Logger logger = LoggerFactory.getLogger(AlgorithmValidator.class);

	@Autowired
	private RelyingPartySelector relyingPartySelector;

	@Autowired
	private JwtProvider jwtProvider;

	public AlgorithmValidator()
	{
	}

	public ValidationResult verify(String token)
	{
		String tokenType=JWTUtil.determineTokenType(token);
		String algorithm =jwtProvider.getHeaderAlgorithm(token);
		// Signed tokens are compared with the configured signing algorithm, and the check runs
		// only when that setting is not blank.
		if(tokenType.equals("signedJwt") && StringUtils.isNotBlank(relyingPartySelector.getRelyingPartyClient().getIdTokenSignedAlg())){

			logger.debug("Received a signed JWT, processing  for Algorithm validation. ");

			if((algorithm!=null) && (!(relyingPartySelector.getRelyingPartyClient().getIdTokenSignedAlg()).equals(algorithm))){
				logger.debug("Invalid JWT token: unsupported algorithm {} found in header!",algorithm);
				return ValidationResult.failure("Algorithm Validation Failed for Signed JWT!");
			}

		}

		else if(tokenType.equals("signedEncryptedJwt") && StringUtils.isNotBlank(relyingPartySelector.getRelyingPartyClient().getIdTokenEncryptedAlg())){
			// Signed and encrypted tokens are compared with the configured encryption algorithm
			// instead. The match is exact and case-sensitive because String.equals is used.
			logger.debug("Received a encrypted JWT, processing  for Algorithm validation.");
			if((algorithm!=null) && (!(relyingPartySelector.getRelyingPartyClient().getIdTokenEncryptedAlg()).equals(algorithm))){
				logger.debug("Invalid JWT token: unsupported algorithm {} found in header!",algorithm);
				return ValidationResult.failure("Algorithm Validation Failed for Encrypted JWT!");
			}

		}
		// Reached by any token that did not fail one of the comparisons above.
		logger.debug("Algorithm validation success!");
		return ValidationResult.succeeded();
	}

}
