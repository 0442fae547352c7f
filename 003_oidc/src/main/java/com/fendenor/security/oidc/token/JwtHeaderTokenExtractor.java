/*
 * Pulls the bearer token out of an Authorization header value by checking its prefix and cutting
 * it off.
 */
package com.fendenor.security.oidc.token;

import com.fendenor.security.oidc.exceptions.JwtTokenMissingException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.stereotype.Component;

@Component
public class JwtHeaderTokenExtractor implements TokenExtractor {

	private static final Logger logger = LoggerFactory.getLogger(JwtHeaderTokenExtractor.class);

	private static final String BEARER_HEADER_PREFIX = "Bearer ";

	@Override
	public String extract(String header) {

		// Null or blank input is reported as a missing token rather than as a malformed header.
		if (StringUtils.isBlank(header)) {
			logger.debug("Authorization header is blank or Null !");
			throw new JwtTokenMissingException("No or empty ID token Found");
		}

		if (StringUtils.isNotBlank(header) && header.length() < BEARER_HEADER_PREFIX.length()) {
			throw new AuthenticationServiceException("Invalid authorization header size.");
		}

		// Only "Bearer " and "bearer " pass, and both are seven characters, so the fixed cut below
		// works for either: "bearer abc" yields "abc", and "Bearer " alone yields an empty string.
		if (StringUtils.isNotBlank(header) && !header.startsWith(BEARER_HEADER_PREFIX)
				&& !header.startsWith("bearer ")) {
			throw new AuthenticationServiceException("Invalid authorization header.");
		}

		return header.substring(BEARER_HEADER_PREFIX.length(), header.length());
	}

}
