/*
 * Implements the Spring Security success callback with an empty body, so this handler neither
 * redirects nor writes to the response when authentication succeeds.
 */
package com.fendenor.security.oidc.filter;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;

/**
 * Authentication Success Handler
 *
 */
public class OidcAuthenticationSuccessHandler implements AuthenticationSuccessHandler {


  @Override
  public void onAuthenticationSuccess(HttpServletRequest request,
      HttpServletResponse response, Authentication auth)
          throws IOException, ServletException {
  }

}
