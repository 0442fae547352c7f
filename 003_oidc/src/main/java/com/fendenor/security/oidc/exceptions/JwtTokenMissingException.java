package com.fendenor.security.oidc.exceptions;

import org.springframework.security.core.AuthenticationException;

/**
 * 
 * @ClassName JwtTokenMissingException.java
 * 
 * JwtTokenMissingException signals a missing token.
 *
 */
public class JwtTokenMissingException extends AuthenticationException {
	/**
	 * Fixed serial version; keep it unchanged so serialized instances stay readable.
	 */
	private static final long serialVersionUID = 3705043083010304496L;

	/**
	 * Takes message as parameter
	 * @param msg - Message
	 */
	public JwtTokenMissingException(String msg) {
		super(msg);
	}
}
