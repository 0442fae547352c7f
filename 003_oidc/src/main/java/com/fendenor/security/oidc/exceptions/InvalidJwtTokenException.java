package com.fendenor.security.oidc.exceptions;

import com.fendenor.security.oidc.common.Token;

import org.springframework.security.core.AuthenticationException;

/**
 * 
 * @ClassName InvalidJwtTokenException.java
 * 
 * InvalidJwtTokenException wraps an invalid token.
 *
 */
public class InvalidJwtTokenException extends AuthenticationException {
	private static final long serialVersionUID = -5299874975646256238L;
	private Token token;

	public InvalidJwtTokenException(String msg) {
		super(msg);
	}

	/**
	 * 
	 * @param token - JWT token
	 * @param msg - Message 
	 * @param t - Throwable
	 */
	public InvalidJwtTokenException(Token token, String msg, Throwable t) {
		super(msg, t);
		this.token = token;
	}

	/**
	 * 
	 * @param msg - Message
	 * @param t - Throwable
	 */
	public InvalidJwtTokenException(String msg, Throwable t) {
		super(msg, t);
	}

	/**
	 * Only the three-argument constructor sets the token. Call this only on exceptions built that
	 * way with a non-null token.
	 */
	public String token() {
		return this.token.getValue();
	}
}
