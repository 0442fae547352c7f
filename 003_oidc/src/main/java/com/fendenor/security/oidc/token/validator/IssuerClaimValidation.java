/*
 * Accepts a token when at least one of its iss values appears in the comma-separated issuer list
 * configured for the selected OIDC provider.
 */
package com.fendenor.security.oidc.token.validator;

import com.fendenor.security.oidc.common.OidcProviderSelector;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This class verifies the iss claim in the ID_Token
 * 
 *
 */

@Component("iss")
public class IssuerClaimValidation implements JwtClaimValidator
{
	private final static Logger logger = LoggerFactory.getLogger(AudienceClaimValidation.class);

	@Autowired
	private OidcProviderSelector oidcProviderSelector;

	public IssuerClaimValidation()
	{
	}

	public ValidationResult validateClaim(Map<String, Object> claims)
	{
		Object value = claims.get("iss");

		Set<String> valueFromToken = new HashSet<String>();;
		// Config entries are split on commas but not trimmed, so a setting like "a, b" holds " b"
		// with its leading space.
		Set<String> valueFromConfig = new HashSet<String>(Arrays.asList(oidcProviderSelector.getOidcProvServer().getIssuer().split(",")));


		// A list claim adds each element with brackets and double quotes stripped. A string claim
		// is stripped the same way and then split on commas, so ["x","y"] yields x and y.
		if (value instanceof java.util.List) {
			List<String> val_list = (List<String>) value;
			for(String val : val_list)
			{
				valueFromToken.add(val.replaceAll("\\[|\\]","").replaceAll("\"",""));
			}
		}
		else if(value instanceof String)
		{	
			value=value.toString().replaceAll("\\[|\\]","").replaceAll("\"","");
			for(String head : ((String)value).split(","))
			{
				valueFromToken.add(head);
			}
		}

		// A missing iss, or one of another type, leaves the token set empty, so nothing matches
		// and the result is a failure.
		boolean isMatch = false;
		for (String tokenValue : valueFromToken)
		{
			if (valueFromConfig.contains(tokenValue))
			{
				isMatch = true;
				break;
			}
		}

		if(!isMatch){
			logger.debug("Expected issue dosen't match with actual issuer!");
			return ValidationResult.failure("Expected issue dosen't match with actual issuer!");
		}

		return ValidationResult.succeeded();
	}
}
