package com.fendenor.security.oidc.token.validator;

import com.fendenor.security.oidc.common.RelyingPartySelector;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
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

	@Autowired
	private RelyingPartySelector relyingPartySelector;

	public AudienceClaimValidation()
	{
	}

	public ValidationResult validateClaim(Map<String, Object> claims)
	{

		// aud is one client id or a list of them, and must name the configured client
		Object audience = claims.get("aud");
		String clientId = relyingPartySelector.getRelyingPartyClient().getClientId();
		if(audience==null || !(audience instanceof List ? ((List<?>) audience).contains(clientId) : audience.equals(clientId))){
			logger.debug("Audience is null, empty or another client!");
			return ValidationResult.failure("Expected audience dosen't match with actual audiance!");
		}

		return ValidationResult.succeeded();
	}
}
