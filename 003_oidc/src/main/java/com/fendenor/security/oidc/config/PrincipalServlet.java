/*
 * Answers a GET with plain text naming the principal, taken from the container's request or else
 * from Spring Security's context, and adds a line for the TenantId request attribute when a filter
 * has set a non-empty one.
 */
package com.fendenor.security.oidc.config;

import java.io.IOException;
import java.security.Principal;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Shows that a request got through the filters: the principal's name, and the tenant of a bearer
 * token.
 */
public class PrincipalServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// The container's principal comes first; the Authentication in the thread's security
		// context is used only when there is none, and getName is then called on it.
		Principal principal = request.getUserPrincipal() != null ? request.getUserPrincipal()
				: SecurityContextHolder.getContext().getAuthentication();
		response.setContentType("text/plain");
		response.getWriter().println("Signed in as " + principal.getName());
		if (request.getAttribute("TenantId") != null && !"".equals(request.getAttribute("TenantId"))) {
			response.getWriter().println("Tenant " + request.getAttribute("TenantId"));
		}
	}
}
