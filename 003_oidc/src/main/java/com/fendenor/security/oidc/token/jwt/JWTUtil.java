package com.fendenor.security.oidc.token.jwt;

import com.fendenor.security.oidc.common.OidcConstants;
import com.fendenor.security.oidc.exceptions.InvalidJwtTokenException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("jwtUtil")
@Scope("prototype")
public class JWTUtil {
	
	private static final Logger logger = LoggerFactory.getLogger(JWTUtil.class);
	
	/**
	 * Method to determine the type of JWT from a string JWT received.
	 */
	public static String determineTokenType(String token) {
		String[] tokenParts = token.split(OidcConstants.TOKEN_PERIOD);

		switch (tokenParts.length) {
		case OidcConstants.SIGNED_TOKEN:
			return OidcConstants.SIGNED_JWT;
		case OidcConstants.SIGNED_ENCRYPTED_TOKEN:
			return OidcConstants.SIGNED_ENCRYPTED_JWT;
		default:
			logger.warn("Un expected JWT type token found");
			throw new InvalidJwtTokenException("Un expected JWT type token found");
		}
	}

	/**
	 * Fills {host} and {port} in the template from the "host" and "port" system
	 * properties; returns null when either property is unset.
	 */
	public static String constructRedirectURI(String uriTemplate) {
		String host = System.getProperty("host");
		String port = System.getProperty("port");

		String constructedURI = null;

		if (host != null && port != null) {
			constructedURI = uriTemplate.replaceFirst("\\{host\\}", host).replaceFirst("\\{port\\}", port);
		}

		return constructedURI;
	}

}
