/*
 * Runs the OpenID Connect authorization code login for a web application inside Spring Security.
 * For every request, attemptAuthentication calls getOidcUserPrincipal, which does one of three
 * things: it redirects to the provider's authorization or logout endpoint, it exchanges a returned
 * code or a saved refresh token at the token endpoint, or it validates the ID token kept in the
 * session. Tokens, claims, user, tenant, state and the original query string are kept in the HTTP
 * session through SessionTokenStore between requests. A successfully processed ID token is passed
 * back through a ThreadLocal to attemptAuthentication, authenticated by the AuthenticationManager,
 * and exposed as the request's user principal by successfulAuthentication.
 */
package com.fendenor.security.oidc.filter;

import com.fendenor.security.oidc.common.NonceValueGenerator;
import com.fendenor.security.oidc.common.OidcAuthenticatorConfig;
import com.fendenor.security.oidc.common.OidcProviderSelector;
import com.fendenor.security.oidc.common.RelyingPartySelector;
import com.fendenor.security.oidc.exceptions.JwtExpiredTokenException;
import com.fendenor.security.oidc.token.JwtAuthenticationToken;
import com.fendenor.security.oidc.token.OidcUserPrincipal;
import com.fendenor.security.oidc.token.jwt.JWTUtil;
import com.fendenor.security.oidc.token.jwt.JwtProvider;
import com.fendenor.security.oidc.token.store.SessionTokenStore;
import com.fendenor.security.oidc.token.validator.ValidationResult;
import com.fendenor.security.oidc.token.validator.ValidatorComposite;

import java.io.IOException;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.oltu.oauth2.client.OAuthClient;
import org.apache.oltu.oauth2.client.request.OAuthClientRequest;
import org.apache.oltu.oauth2.client.response.OAuthClientResponse;
import org.apache.oltu.oauth2.common.exception.OAuthProblemException;
import org.apache.oltu.oauth2.common.exception.OAuthSystemException;
import org.apache.oltu.oauth2.common.message.types.GrantType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.AbstractAuthenticationProcessingFilter;

/**
 *
 * OidcAuthenticationFilter. The Relaying Party Authentication filter. This will
 * help to redirect the request to the OIDC provider's authorization endpoint if
 * the request is not authorized. Will take of verification of token and
 * forwarding the request based on the token authorization status.
 *
 */
public class OidcAuthenticationFilter extends AbstractAuthenticationProcessingFilter {
    private static final Logger logger = LoggerFactory.getLogger(OidcAuthenticationFilter.class);
    /**
     * Supplies the secret sent with both kinds of token endpoint request, code exchange and
     * refresh.
     */
    @Autowired
    private ClientSecretProvider clientSecretProvider;

    /**
     * Transport handed to each OAuthClient that requestIdToken creates.
     */
    @Autowired
    private HttpURLConnectionClient httpURLConnectionClient;

    @Autowired
    private JwtProvider jwtProvider;

    @Autowired
    private NonceValueGenerator nonceValueGenerator;

    /**
     * Supplies the session key names, the logout parameter name, and the refresh and
     * session-invalidation switches read below.
     */
    @Autowired
    private OidcAuthenticatorConfig oidcAuthenticatorConfig;
    
    /**
     * Gives the provider's authorization, token and logout endpoints and its principal claim; each
     * method reads them at call time.
     */
    @Autowired
    private OidcProviderSelector oidcProviderSelector;

    /**
     * Gives the client id, redirect URI, scope and grant type placed into every provider request.
     */
    @Autowired
    private RelyingPartySelector relyingPartySelector;
    
    /**
     * Checks an ID token in processToken before its claims are used or cached.
     */
    @Autowired
    private ValidatorComposite validatorComposite;

    private JwtAuthenticationToken jwtAuthenticationToken;

    /**
     * One filter instance serves all requests, so the token produced while handling a request is
     * kept per thread. forwardToken sets it, attemptAuthentication reads it, and
     * successfulAuthentication clears it.
     */
    private final ThreadLocal<JwtAuthenticationToken> currentAuthenticationToken = new ThreadLocal<>();

	/**
	 * Constructs the filter for all request paths.
	 */
	public OidcAuthenticationFilter() {
        // The pattern does not limit anything here, because requiresAuthentication is overridden
        // to return true for every request.
        super("/*");
    }

    @Override
    public Authentication attemptAuthentication(HttpServletRequest request,
            HttpServletResponse response) throws IOException, ServletException {
        Authentication authentication = null;
        // Clearing first means a token left on a pooled thread by an earlier request cannot be
        // authenticated for this one.
        setJwtAuthenticationToken(null);
        // This call may instead write a redirect or a 401 to the response; only the path through
        // forwardToken sets a token.
        getOidcUserPrincipal(request, response);
        if (getJwtAuthenticationToken() != null) {
            authentication = this.getAuthenticationManager().authenticate(getJwtAuthenticationToken());
        }
        // A null result tells the base filter that authentication is not complete, so it stops
        // processing and the redirect or error already written stands.
        return authentication;
    }

    /**
     * @return the jwtAuthenticationToken
     */
    public JwtAuthenticationToken getJwtAuthenticationToken() {
        return currentAuthenticationToken.get();
    }

    /**
     * @param jwtAuthenticationToken the jwtAuthenticationToken to set
     */
    public void setJwtAuthenticationToken(JwtAuthenticationToken jwtAuthenticationToken) {
        // remove drops the thread's entry entirely, so a pooled thread holds no token between
        // requests.
        if (jwtAuthenticationToken == null) {
            currentAuthenticationToken.remove();
        } else {
            currentAuthenticationToken.set(jwtAuthenticationToken);
        }
    }

    @Override
    @Deprecated
	protected boolean requiresAuthentication(HttpServletRequest request, HttpServletResponse response) {
		return true;
	}

    @Override
    protected void successfulAuthentication(HttpServletRequest request,
            HttpServletResponse response, FilterChain chain,
            final Authentication authResult) throws IOException, ServletException {
    	// The token must be read before the next line clears the ThreadLocal; it is the one
    	// forwardToken set during attemptAuthentication.
    	JwtAuthenticationToken currentToken = getJwtAuthenticationToken();
    	setJwtAuthenticationToken(null);
    	OidcUserPrincipal userPrincipal = new OidcUserPrincipal(currentToken.getName(),currentToken.getToken(),currentToken.getTokenType());
        // The base filter does not continue the chain after successfulAuthentication, so this call
        // is what lets the request reach the application. The wrapper makes getUserPrincipal
        // return the OIDC principal.
        chain.doFilter( new HttpServletRequestWrapper(request){
            @Override
            public OidcUserPrincipal getUserPrincipal() {
                return userPrincipal;
            }
        } , response);
    }

    /**
     * Process the Authorization flow. Redirect to Authorization endpoint to
     * process the request.
     *
     * @param request
     * @param response
     * @param queryParam
     * @throws IOException
     */
    private void buildAuthCodeRequest(HttpServletRequest request, HttpServletResponse response, String queryParam)
            throws IOException {
        // Builds the redirect that starts a login; its parameters are placed in the query string
        // of the authorization endpoint URL.
        AuthCodeRequestBuilder builder = new AuthCodeRequestBuilder(
        		oidcProviderSelector.getOidcProvServer().getAuthzEndpoint());
        builder.setClientId(relyingPartySelector.getRelyingPartyClient().getClientId());
        String baseUri = relyingPartySelector.getRelyingPartyClient().getRedirectUri();
        String constructedUri = JWTUtil.constructRedirectURI(baseUri);
        // When constructRedirectURI yields nothing, the configured redirect URI is used with its
        // {host}:{port} placeholder replaced by the Host header; for example, a Host of app1:8443
        // is put in its place. In both branches the original query string is appended after a
        // question mark.
        if (constructedUri != null && !constructedUri.isEmpty()) {
            if (queryParam != null && !queryParam.isEmpty()) {
                constructedUri += "?" + queryParam;
            }
            builder.setRedirectURI(constructedUri);
        } else {
            String host = request.getHeader("Host");
            baseUri = baseUri.replaceFirst("\\{host\\}:\\{port\\}", host);
            if (queryParam != null && !queryParam.isEmpty()) {
                baseUri += "?" + queryParam;
            }
            builder.setRedirectURI(baseUri);
        }
        builder.setScope(relyingPartySelector.getRelyingPartyClient().getScope());
        builder.setResponseType("code");
        builder.setParameter("nonce", nonceValueGenerator.getNonceValue());
        // the state ties the provider's answer to the session that asked
        String state = nonceValueGenerator.getNonceValue();
        // getSession creates a session when none exists. Storing the state before the redirect is
        // required, because getOidcUserPrincipal rejects any callback whose state parameter
        // differs from this stored value.
        SessionTokenStore.getSessionTokenStore(request.getSession()).store("state", state);
        builder.setState(state);
        // On a URI ending in Logoff or logout, the parameter whose name comes from configuration
        // is sent with the value false.
        if(request.getRequestURI().endsWith("Logoff") || request.getRequestURI().endsWith("logout")){
	    	  builder.setParameter(oidcAuthenticatorConfig.getServerLogoutParameter(),"false");
	      }
        try {
            // On success the response becomes a redirect; if the message cannot be built, a 401 is
            // sent instead.
            response.sendRedirect(builder.buildQueryMessage().getLocationUri());
        } catch (OAuthSystemException e) {
            logger.warn("Error processing request Auth code {}", e.getMessage());
            sendError(request, response, e.getMessage());
        }
    }

    /**
     * Process the RequestToken flow. The Grant Type Authorization code.
     *
     * @param request
     * @param response
     * @param queryParam
     * @throws IOException
     * @throws ServletException
     */
    private void buildIdTokenRequest(HttpServletRequest request, HttpServletResponse response, String queryParam)
            throws IOException, ServletException {
        // Exchanges the code from the provider's callback for tokens; the state check has already
        // passed in getOidcUserPrincipal.
        String authCode = request.getParameter("code");
        AccessTokenRequestBuilder builder = new AccessTokenRequestBuilder(
        		oidcProviderSelector.getOidcProvServer().getTokenEndpoint());
        // The configured grant type must be the exact name of a GrantType constant, because
        // valueOf throws IllegalArgumentException for any other string.
        builder.setGrantType(GrantType.valueOf(relyingPartySelector.getRelyingPartyClient().getGrantType()));
        builder.setClientId(relyingPartySelector.getRelyingPartyClient().getClientId());
        builder.setClientSecret(clientSecretProvider.getClientSecret());
        // Built exactly as in buildAuthCodeRequest, including the saved query string, because the
        // token endpoint expects the same redirect_uri that was sent to the authorization
        // endpoint.
        String baseUri = relyingPartySelector.getRelyingPartyClient().getRedirectUri();
        String constructedUri = JWTUtil.constructRedirectURI(baseUri);
        if (constructedUri != null && !constructedUri.isEmpty()) {
            if (queryParam != null && !queryParam.isEmpty()) {
                constructedUri += "?" + queryParam;
            }
            builder.setRedirectURI(constructedUri);
        } else {
            String host = request.getHeader("Host");
            baseUri = baseUri.replaceFirst("\\{host\\}:\\{port\\}", host);
            if (queryParam != null && !queryParam.isEmpty()) {
                baseUri += "?" + queryParam;
            }
            builder.setRedirectURI(baseUri);
        }
        builder.setCode(authCode);
        builder.setScope(relyingPartySelector.getRelyingPartyClient().getScope());
        builder.setParameter("nonce", nonceValueGenerator.getNonceValue());
        requestIdToken(request,response,builder);
    }

    /**
     * Process the RequestToken flow. The Grant Type Refresh Token.
     *
     * @param request
     * @param response
     * @throws IOException
     * @throws ServletException
     */
    private void buildRefreshTokenRequest(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {
        AccessTokenRequestBuilder builder = new AccessTokenRequestBuilder(
        		oidcProviderSelector.getOidcProvServer().getTokenEndpoint());
        // The grant type is fixed here whatever the configuration says, and unlike the code
        // exchange, no query string is added to the redirect URI.
        builder.setGrantType(GrantType.REFRESH_TOKEN);
        builder.setClientId(relyingPartySelector.getRelyingPartyClient().getClientId());
        builder.setClientSecret(clientSecretProvider.getClientSecret());
        String baseUri = relyingPartySelector.getRelyingPartyClient().getRedirectUri();
        String constructedUri = JWTUtil.constructRedirectURI(baseUri);
        if (constructedUri != null && !constructedUri.isEmpty()) {
            builder.setRedirectURI(constructedUri);
        } else {
            String host = request.getHeader("Host");
            baseUri = baseUri.replaceFirst("\\{host\\}:\\{port\\}", host);
            builder.setRedirectURI(baseUri);
        }
        // The refresh token comes from the session, where requestIdToken stored it from the
        // previous token response.
        builder.setRefreshToken((String)SessionTokenStore.getSessionTokenStore(request.getSession()).retrieve(oidcAuthenticatorConfig.getSavedRefreshTokenParam()));
        builder.setScope(relyingPartySelector.getRelyingPartyClient().getScope());
        builder.setParameter("nonce", nonceValueGenerator.getNonceValue());
        requestIdToken(request,response,builder);
        
    }

	/**
	 * Generate Logout Request.
	 *
	 * @param request
	 * @param response
	 * @param queryParam
	 * @throws IOException
	 */
	private void buildLogoutRequest(HttpServletRequest request,
			HttpServletResponse response, String queryParam) throws IOException {
		// Reuses the authorization request builder to put client id, redirect URI and scope into
		// the logout endpoint's query string; processToken passes a null queryParam, so nothing is
		// appended.
		AuthCodeRequestBuilder builder = new AuthCodeRequestBuilder(
				oidcProviderSelector.getOidcProvServer().getLogoutEndpoint());
		builder.setClientId(relyingPartySelector.getRelyingPartyClient().getClientId());
		String baseUri = relyingPartySelector.getRelyingPartyClient().getRedirectUri();
		String constructedUri = JWTUtil.constructRedirectURI(baseUri);
		if (constructedUri != null && !constructedUri.isEmpty()) {
			if (queryParam != null && !queryParam.isEmpty()) {
				constructedUri += "?" + queryParam;
			}
			builder.setRedirectURI(constructedUri);
		} else {
			String host = request.getHeader("Host");
			baseUri = baseUri.replaceFirst("\\{host\\}:\\{port\\}", host);
			if (queryParam != null && !queryParam.isEmpty()) {
				baseUri += "?" + queryParam;
			}
			builder.setRedirectURI(baseUri);
		}
		builder.setScope(relyingPartySelector.getRelyingPartyClient().getScope());
		try {
			response.sendRedirect(builder.buildQueryMessage().getLocationUri());
		} catch (OAuthSystemException e) {
			logger.warn("Error processing Logout request using logout url {}",
					e.getMessage());
			sendError(request, response, e.getMessage());
		}
	}

    //Extract the id_token from session
    private String extractToken(HttpServletRequest request) {
        String idToken = null;
        // getSession(false) avoids creating a session just to look. Without a session the result
        // is null, which sends getOidcUserPrincipal to the callback or login branch.
        if(null != request.getSession(false)){
            idToken = (String)SessionTokenStore.getSessionTokenStore(request.getSession()).retrieve(oidcAuthenticatorConfig.getSavedIdTokenParam());
        }
        return idToken;
    }

    /**
     * Calls the verifyClaimExpiy to verify whether theclaim has expired or not. Processes the Id Token and sets the authentication token.
     * @param request
     * @param idToken
     * @throws IOException
     * @throws ServletException
     */
    
    private void forwardToken(HttpServletRequest request, String idToken) throws IOException, ServletException  {
        // USER_ID in the session marks that this token's claims were already parsed, so the else
        // branch skips parsing and only checks the saved claims for expiry.
        String userName = (String)SessionTokenStore.getSessionTokenStore(request.getSession()).retrieve("USER_ID");
        // getTenantId turns a missing session value into an empty string.
        String tenantId =  getTenantId(SessionTokenStore.getSessionTokenStore(request.getSession()).retrieve("TenantId"));
        
        String tokenType = JWTUtil.determineTokenType(idToken);
        Map<String,Object> claimsMap = null ;
        
        // On first use in a session, claims are read from the token itself, decrypting first when
        // it is signed and encrypted. For any other token type, claimsMap and userName stay null
        // and are stored that way.
        if (userName == null){
        	if (tokenType.equals("signedJwt")) {
               logger.debug("Received a signed JWT, processing claim validation ");
               //Getting the user name
               claimsMap = jwtProvider.getClaims(idToken);
               userName = (String) claimsMap.get(oidcProviderSelector.getOidcProvServer().getPrincipalClaim());
               tenantId = getTenantId(claimsMap.get("TenantId"));
            } 
            else if (tokenType.equals("signedEncryptedJwt")) {
                logger.debug("Received a encrypted JWT, decrypting this first and then proceeding to claim Validation.");
                claimsMap= jwtProvider.getClaims(jwtProvider.getDecryptedJwt(idToken));
                userName = (String)claimsMap.get(oidcProviderSelector.getOidcProvServer().getPrincipalClaim());
    			tenantId = getTenantId(claimsMap.get("TenantId"));
            }
        	//Storing the map and the subject of the claim in session
            SessionTokenStore.getSessionTokenStore(request.getSession()).store("ClaimsMap", claimsMap);
            SessionTokenStore.getSessionTokenStore(request.getSession()).store("USER_ID",userName);
            SessionTokenStore.getSessionTokenStore(request.getSession()).store("TenantId", tenantId);
        }
        else {
          claimsMap = (Map<String,Object>) SessionTokenStore.getSessionTokenStore(request.getSession()).retrieve("ClaimsMap");
          // An exception here leaves forwardToken before any token is set; processToken handles
          // JwtExpiredTokenException by removing these cached entries.
          jwtProvider.verifyClaimExpiry(claimsMap);
        }
        // Storing the ID token lets extractToken find it on the next request, which then goes to
        // processToken instead of starting a login.
        SessionTokenStore.getSessionTokenStore(request.getSession()).store(oidcAuthenticatorConfig.getSavedIdTokenParam(), idToken);
        // token_type is the value requestIdToken stored from the most recent token response.
        JwtAuthenticationToken authenticationToken = new JwtAuthenticationToken(userName, idToken,(String)SessionTokenStore.getSessionTokenStore(request.getSession()).retrieve("token_type"),tenantId);
        // This is the token attemptAuthentication passes to the AuthenticationManager.
        setJwtAuthenticationToken(authenticationToken);
    }


    /**
     * The main flow...
     * @param request
     * @param response
     * @throws IOException
     * @throws ServletException
     */
    private void getOidcUserPrincipal(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {
        // The branch order decides the flow: a provider error comes first, then a callback code
        // while no ID token is saved, then a saved ID token, and otherwise a new login. For
        // example, a first visit with query x=1 saves x=1 and redirects; the callback carrying
        // code and state exchanges the code; later requests validate the saved token. A code on a
        // request whose session already holds an ID token is ignored.
        String savedIdToken = extractToken(request);
        String error = request.getParameter("error");
        String authCode = request.getParameter("code");
        String queryParam = null;
        if (error != null && !error.isEmpty()) {
            sendError(request,response,error);
        } else if (authCode != null && !authCode.isEmpty() && savedIdToken == null) {
            Object state = SessionTokenStore.getSessionTokenStore(request.getSession()).retrieve("state");
            // A missing stored state, or a missing or different state parameter, gets a 401 before
            // any token request is made.
            if (state == null || !state.equals(request.getParameter("state"))) {
                sendError(request, response, "Unauthorized");
                return;
            }
            // The query string saved before the login redirect is re-attached, so the redirect URI
            // matches the one sent then.
            queryParam = (String)SessionTokenStore.getSessionTokenStore(request.getSession()).retrieve(oidcAuthenticatorConfig.getQueryParameter());
            buildIdTokenRequest(request, response, queryParam);
        } else if(savedIdToken != null) {
            processToken(request, response, savedIdToken);
        } else {
            queryParam = request.getQueryString();
            if (queryParam != null) {
                // Saved so that the callback, which carries only code and state, can rebuild the
                // same redirect URI.
                SessionTokenStore.getSessionTokenStore(request.getSession()).store(oidcAuthenticatorConfig.getQueryParameter(), queryParam);
            }
            buildAuthCodeRequest(request, response, queryParam);
        }
    }

	/**
	 * Handles logout, validation and expiry for an ID token, whether it was saved in the session
	 * or just returned by the token endpoint.
	 */
	private void processToken(HttpServletRequest request,HttpServletResponse response, String idToken)
			throws IOException, ServletException {
		boolean isTokenExpired = false;
		try {
			// Logout requires all three conditions, and the session with its saved tokens is
			// dropped before redirecting. If the server logout parameter equals logouturl in any
			// case, the user goes to the provider's logout endpoint. Otherwise they go to a fresh
			// authorization request, which also sends that parameter as false because the URI
			// still ends in Logoff or logout.
			if ((request.getRequestURI().endsWith("Logoff") || request
					.getRequestURI().endsWith("logout"))
					&& oidcAuthenticatorConfig.getEnableSessionInvalidate()
					&& null != request.getSession(false)) {
				request.getSession().invalidate();
          if (StringUtils.isNotBlank(oidcAuthenticatorConfig
							.getServerLogoutParameter())
							&& oidcAuthenticatorConfig
									.getServerLogoutParameter()
									.equalsIgnoreCase("logouturl")) {
						buildLogoutRequest(request, response, null);
						return;
					}
				buildAuthCodeRequest(request, response, null);
				return;
			}
			
			/**
			 * Check if the Token is valid
			 */
      ValidationResult result = validatorComposite.verify(idToken);
      // An invalid token gets a 401 and no authentication token is set, so attemptAuthentication
      // returns null.
      if(!result.isValid()){
          sendError(request, response, "Unauthorized");
      }else{
          forwardToken(request, idToken);
      }
	} catch (JwtExpiredTokenException expired) {
		logger.debug("Token expired!, looking for refresh token");
            isTokenExpired = true;
		}
		if (isTokenExpired) {
			// Clear existing Session entries as the token has expired and
			// remove the token fro JWT filter
			SessionTokenStore.getSessionTokenStore(request.getSession()).remove("USER_ID");
			SessionTokenStore.getSessionTokenStore(request.getSession()).remove("ClaimsMap");
			SessionTokenStore.getSessionTokenStore(request.getSession()).remove(oidcAuthenticatorConfig.getSavedIdTokenParam());
			// With refresh enabled, buildRefreshTokenRequest calls requestIdToken, which calls
			// processToken again with the new ID token; otherwise a 401 also invalidates the
			// session.
			if (oidcAuthenticatorConfig.isUseRefreshToken()) {
				buildRefreshTokenRequest(request, response);
			} else {
				sendError(request, response, "Token Expired!");
			}
		}
	}

    /**
     * Requests the tokens from the token endpoint and processes the returned ID token.
     *
     * @param request
     * @param response
     * @param builder
     * @throws IOException
     * @throws ServletException
     */
    //Generalized for Refresh and Initial token Request
    private void requestIdToken(HttpServletRequest request, HttpServletResponse response,AccessTokenRequestBuilder builder) throws IOException, ServletException 
    {
        OAuthClientRequest oAuthRequest;
        try {
           // buildBodyMessage puts the parameters in the request body sent to the token endpoint,
           // unlike the query-string redirects built above.
           oAuthRequest = builder.buildBodyMessage();
           OAuthClient oAuthClient = new OAuthClient(httpURLConnectionClient);
           // The nanosecond difference measures only the round trip to the token endpoint and is
           // logged at debug level.
           long begin = System.nanoTime();
           OAuthClientResponse oAuthResponse = oAuthClient.accessToken(oAuthRequest);
           long end = System.nanoTime();
           logger.debug(" Request for ID token time(ns)=" + (end - begin));
           String tokenType = oAuthResponse.getParam("token_type");
           String refreshToken = oAuthResponse.getParam("refresh_token");
           String idToken = oAuthResponse.getParam("id_token");
        
           // Both values are stored before processToken runs, because forwardToken reads
           // token_type from the session and a later refresh reads the refresh token.
           SessionTokenStore.getSessionTokenStore(request.getSession()).store("token_type", tokenType);
           SessionTokenStore.getSessionTokenStore(request.getSession()).store(oidcAuthenticatorConfig.getSavedRefreshTokenParam(), refreshToken);
           // A response without an ID token is treated as a failed login, even if it carried an
           // access token.
           if(null != idToken && !idToken.isEmpty()){
              processToken(request, response, idToken);
           }else{
              sendError(request, response, "Unauthorized");
           }
        }catch (OAuthSystemException | OAuthProblemException e) {
        	// Either a failure to build or send the request, or an error answer from the endpoint,
        	// ends in a 401 carrying the exception message.
        	logger.warn("Error calling Refresh Token Endpoint {}", e.getMessage());
               sendError(request, response, e.getMessage());
        }
    }

	/**
	 * Return Status code 401.
	 *
	 * @param request
	 * @param response
	 * @param error
	 * @throws IOException
	 */
	private void sendError(HttpServletRequest request,HttpServletResponse response, String error) throws IOException {
		/*
		 * Generate response for error here.
		 */
		response.sendError(HttpServletResponse.SC_UNAUTHORIZED, error);
		// Invalidating after the 401 discards the stored state, tokens and claims, so the next
		// request starts a new login; getSession(false) avoids creating a session only to destroy
		// it.
		if(null != request.getSession(false)){
       	request.getSession().invalidate();
      }
    }

    /**
	 * get tenant id
     * @param claims
     * @return
     */
    private String getTenantId(Object claims) {
    	// For example, an Integer claim 42 becomes "42", and a missing claim becomes an empty
    	// string.
    	return claims!=null ? claims.toString() : "";
	}
    

}
