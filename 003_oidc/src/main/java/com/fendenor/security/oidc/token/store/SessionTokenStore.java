/*
 * Keeps token values as attributes of one HttpSession, keyed by the type string, so store,
 * retrieve and remove all act on that session's attribute map.
 */
package com.fendenor.security.oidc.token.store;

import javax.servlet.http.HttpSession;

public class SessionTokenStore implements TokenStore {
	
	private HttpSession session;
	
	private SessionTokenStore(HttpSession session) {
		this.session = session;
	}
	
	@Override
	public void store(String type, Object value) {
		session.setAttribute(type, value);
	}
	
	@Override
	public Object retrieve(String type) {
		return session.getAttribute(type);
	}

	@Override
	public void remove(String type) {
		session.removeAttribute(type);
	}
	
	/**
	 * Each call wraps the given session in a new store, since the constructor is private.
	 */
	public static TokenStore getSessionTokenStore(HttpSession session) {
		return new SessionTokenStore(session);
	}

}
