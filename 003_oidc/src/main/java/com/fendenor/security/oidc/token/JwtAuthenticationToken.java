/*
 * Carries an OIDC user name, with the raw token, its type and a tenant id, as a Spring Security
 * Authentication whose principal is the object itself and whose credentials are always null.
 */
package com.fendenor.security.oidc.token;

import java.io.Serializable;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;

public class JwtAuthenticationToken extends UsernamePasswordAuthenticationToken implements Serializable {

	private static final long serialVersionUID = 2877954820905567501L;

	private String user;
    private String token;
    private String tokenType;
    private String tenantId;
    
	public JwtAuthenticationToken( String user, String token, String tokenType) {
		// The two-argument superclass constructor marks the token unauthenticated; principal and
		// credentials come from the overrides below, not from these nulls.
		super(null, null);
		this.user = user;
        this.token = token;
        this.tokenType = tokenType;
	}
	
	public JwtAuthenticationToken( String user, String token, String tokenType, String tenantId) {
		super(null, null);
		this.user = user;
        this.token = token;
        this.tokenType = tokenType;
        this.tenantId = tenantId;
	}
	
	public String getToken() {
        return token;
    }
    
    public String getTokenType() {
        return tokenType;
    }
    
    /**
     * Unlike the token-carrying constructors, the user-only forms reject a null or empty user and
     * leave token and type null.
     */
    public JwtAuthenticationToken(String user) {
        super(null, null);
        if (user == null || user.isEmpty()) {
            throw new IllegalArgumentException("Failed to create a Principal out of user "+user);
        }
        this.user = user;
    }
    
    public JwtAuthenticationToken(String user, String tenantId) {
        super(null, null);
        if (user == null || user.isEmpty()) {
            throw new IllegalArgumentException("Failed to create a Principal out of user "+user);
        }
        this.tenantId = tenantId;
        this.user = user;
    }
	
    /**
     * Replaces the superclass name lookup with the stored user, which can be null when built by
     * the first two constructors.
     */
    public String getName() {
        return this.user;
    }
    
	@Override
	public Object getCredentials() {
		return null;
	}

	@Override
	public Object getPrincipal() {
		return this;
	}
	
	public String getTenantId() {
		return tenantId;
	}

}
