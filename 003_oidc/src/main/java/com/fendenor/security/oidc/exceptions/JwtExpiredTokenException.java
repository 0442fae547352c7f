package com.fendenor.security.oidc.exceptions;

import org.springframework.security.core.AuthenticationException;

/**
 * 
 * @ClassName JwtExpiredTokenException.java
 * 
 * JwtExpiredTokenException signals an ID token past its expiry time.
 *
 */
public class JwtExpiredTokenException extends AuthenticationException {
	private static final long serialVersionUID = -1850212478136585723L;

	/**
	 * Takes message as parameter
	 * @param msg - Message
	 */
	public JwtExpiredTokenException(String msg) {
		super(msg);
	}
}
