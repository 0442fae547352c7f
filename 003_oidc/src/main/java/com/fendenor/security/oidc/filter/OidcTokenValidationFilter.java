/*
 * Authenticates requests that carry a JWT in a header instead of going through a browser login.
 * getAuthenticationToken takes the first non-blank value among the configured headers, extracts
 * the token, checks it with ValidatorComposite, and parses user and tenant from its claims with
 * RawJwtTokenParser. The resulting token goes to the AuthenticationManager. On success,
 * successfulAuthentication installs the result in a new SecurityContext and continues the chain. A
 * failed check throws InvalidJwtTokenException out of attemptAuthentication.
 */
package com.fendenor.security.oidc.filter;

import com.fendenor.security.oidc.common.OidcAuthenticatorConfig;
import com.fendenor.security.oidc.exceptions.InvalidJwtTokenException;
import com.fendenor.security.oidc.token.JwtAuthenticationToken;
import com.fendenor.security.oidc.token.JwtHeaderTokenExtractor;
import com.fendenor.security.oidc.token.RawJwtTokenParser;
import com.fendenor.security.oidc.token.TokenExtractor;
import com.fendenor.security.oidc.token.TokenStatus;
import com.fendenor.security.oidc.token.validator.ValidationResult;
import com.fendenor.security.oidc.token.validator.ValidatorComposite;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.authentication.AbstractAuthenticationProcessingFilter;

/**
 *
 * OidcTokenValidationFilter. Reads the token from the configured authentication
 * headers, validates it and authenticates the request with the user and tenant
 * taken from its claims.
 *
 */

 public class OidcTokenValidationFilter extends AbstractAuthenticationProcessingFilter {

    private static final Logger logger = LoggerFactory.getLogger(OidcTokenValidationFilter.class);

    /**
     * Supplies the ordered list of header names searched for the token.
     */
    @Autowired
    private OidcAuthenticatorConfig oidcAuthenticatorConfig;
    
    @Autowired
    private ValidatorComposite validatorComposite;

    @Autowired
    private RawJwtTokenParser rawJwtTokenParser;

    /**
     * Constructs the filter for all request paths.
     */
    public OidcTokenValidationFilter() {
        // Because requiresAuthentication returns true, every request is processed regardless of
        // this pattern.
        super("/**");
    }

    @Override
	protected boolean requiresAuthentication(HttpServletRequest request, HttpServletResponse response) {
		return true;
	}

    @Override
    public Authentication attemptAuthentication(HttpServletRequest request,
            HttpServletResponse response) throws AuthenticationException, IOException, ServletException {
        // Any failure in getAuthenticationToken throws before the AuthenticationManager is called.
        JwtAuthenticationToken authRequest = getAuthenticationToken(request);
        return this.getAuthenticationManager().authenticate(authRequest);
    }

    protected JwtAuthenticationToken getAuthenticationToken(HttpServletRequest request) throws IOException, ServletException, AuthenticationException {  
        String tokenPayload = "";
        
        // The loop stops at the first header with a non-blank value. With two configured names
        // where only the second is present, the first read gives null and the second value is
        // used. If none is set, the last header's value remains, and with an empty list it stays
        // the empty string.
        for(String authenticationHeaders:oidcAuthenticatorConfig.getAuthHeaders()){
        	tokenPayload = request.getHeader(authenticationHeaders);
        	if(StringUtils.isNotBlank(tokenPayload)) {
        		logger.debug("using header :{}", authenticationHeaders);
            	break;
        	}
        }

        // extract the token from the header value
        TokenExtractor idTokenExtractor = new JwtHeaderTokenExtractor();
        String token = idTokenExtractor.extract(tokenPayload);

        // There are two separate checks, each with its own message: the validators must accept the
        // token, and then its claims must parse into a valid status whose failure text is included
        // otherwise.
        ValidationResult result = validatorComposite.verify(token);
        // check the result
        if (result.isValid()) {
            TokenStatus tokenStatus = rawJwtTokenParser.parseClaims(token);
            if (tokenStatus.isValid()) {
                // Built from user and tenant only; unlike the browser-login filter, the raw token
                // is not kept in it.
                JwtAuthenticationToken jwtAuthenticationToken = new JwtAuthenticationToken(tokenStatus.getUser(),tokenStatus.getTenantId());
                //put tenantID in request attribute
                request.setAttribute("TenantId",jwtAuthenticationToken.getTenantId());
                return jwtAuthenticationToken;
            } else {
                throw new InvalidJwtTokenException("Invalid ID Token [" + tokenStatus.failure() + "]");
            }
        } else {
            throw new InvalidJwtTokenException("Token Validation Failed!");
        }
    }

    @Override
    protected void successfulAuthentication(HttpServletRequest request,
            HttpServletResponse response, FilterChain chain,
            Authentication authResult) throws IOException, ServletException {
        // A fresh context is created rather than changing the current one, so no other holder of
        // the existing context sees the new authentication.
        SecurityContext context = SecurityContextHolder.createEmptyContext();
        context.setAuthentication(authResult);
        SecurityContextHolder.setContext(context);
        logger.debug("Token validation success, forwarding to next filter");
        // The base filter does not continue the chain after a successful authentication, so this
        // call is what passes the request on.
        chain.doFilter(request, response);
    }


}
