package com.fendenor.security.oidc.config;

import javax.servlet.ServletContext;

import org.springframework.web.WebApplicationInitializer;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.filter.DelegatingFilterProxy;

/**
 * What the servlet container starts: the Spring context of OidcConfiguration, its filter chains in
 * front of every request, and the page behind them.
 */
public class OidcWebApplicationInitializer implements WebApplicationInitializer {

	@Override
	public void onStartup(ServletContext servletContext) {
		AnnotationConfigWebApplicationContext context = new AnnotationConfigWebApplicationContext();
		context.register(OidcConfiguration.class);
		servletContext.addListener(new ContextLoaderListener(context));
		servletContext.addFilter("springSecurityFilterChain", new DelegatingFilterProxy("springSecurityFilterChain"))
				.addMappingForUrlPatterns(null, false, "/*");
		servletContext.addServlet("principal", new PrincipalServlet()).addMapping("/");
	}
}
