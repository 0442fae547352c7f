/*
 * A serializable java.security.Principal naming an OIDC user and optionally holding the raw token
 * and its type.
 */
package com.fendenor.security.oidc.token;

import java.io.Serializable;
import java.security.Principal;

public class OidcUserPrincipal implements Principal, Serializable {

	private static final long serialVersionUID = 2877954820905567501L;

	private String user;
    private String token;
    private String tokenType;
    
	
	public OidcUserPrincipal( String user, String token, String tokenType) {
		this.user = user;
        this.token = token;
        this.tokenType = tokenType;
	}
	
	public String getToken() {
        return token;
    }
    
    public String getTokenType() {
        return tokenType;
    }
    
    /**
     * Only this constructor rejects a null or empty user; the three-argument one accepts any
     * values, so getName may return null.
     */
    public OidcUserPrincipal(String user) {
        if (user == null || user.isEmpty()) {
            throw new IllegalArgumentException("Failed to create a Principal out of user "+user);
        }
        this.user = user;
    }
    
    @Override
    public String getName() {
        return this.user;
    }

}
