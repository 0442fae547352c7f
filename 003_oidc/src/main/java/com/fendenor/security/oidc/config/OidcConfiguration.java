/*
 * Wires OIDC sign-in into Spring. bind fills the settings beans from properties under fixed
 * prefixes. The token validators are gathered into one composite. Two filters are set up and
 * placed in a single FilterChainProxy: requests under /api/ go through the token validation
 * filter, and every other request goes through the authentication filter. Both filters get an
 * AuthenticationManager that returns what it is given, so the outcome of their own validation
 * stands as the authentication.
 */
package com.fendenor.security.oidc.config;

import com.fendenor.security.oidc.common.DefaultNonceValueGenerator;
import com.fendenor.security.oidc.common.NonceValueGenerator;
import com.fendenor.security.oidc.common.OidcAuthenticatorConfig;
import com.fendenor.security.oidc.common.OidcProviderConfig;
import com.fendenor.security.oidc.common.OidcProviderServer;
import com.fendenor.security.oidc.common.RelyingPartyClient;
import com.fendenor.security.oidc.common.RelyingPartyConfig;
import com.fendenor.security.oidc.common.TokenValidationConfig;
import com.fendenor.security.oidc.filter.ClientSecretProvider;
import com.fendenor.security.oidc.filter.DefaultClientSecretProvider;
import com.fendenor.security.oidc.filter.HttpURLConnectionClient;
import com.fendenor.security.oidc.filter.OidcAuthenticationFilter;
import com.fendenor.security.oidc.filter.OidcTokenValidationFilter;
import com.fendenor.security.oidc.token.validator.AlgorithmValidator;
import com.fendenor.security.oidc.token.validator.AudienceClaimValidation;
import com.fendenor.security.oidc.token.validator.ClaimValidator;
import com.fendenor.security.oidc.token.validator.ExpiryClaimValidation;
import com.fendenor.security.oidc.token.validator.IssuedAtClaimValidation;
import com.fendenor.security.oidc.token.validator.IssuerClaimValidation;
import com.fendenor.security.oidc.token.validator.SignatureValidator;
import com.fendenor.security.oidc.token.validator.SubjectClaimValidator;
import com.fendenor.security.oidc.token.validator.ValidatorComposite;

import java.beans.PropertyDescriptor;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.core.convert.support.DefaultConversionService;
import org.springframework.core.env.Environment;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.web.DefaultSecurityFilterChain;
import org.springframework.security.web.FilterChainProxy;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.security.web.util.matcher.AnyRequestMatcher;

/**
 * Creates the settings from oidc.properties (each key overridable by a system property of the same
 * name), the validators, and the two filter chains: the bearer-token filter in front of /api/**,
 * the browser sign-in filter in front of the rest.
 */
@Configuration
@ComponentScan("com.fendenor.security.oidc")
@PropertySource("classpath:oidc.properties")
public class OidcConfiguration {

	/**
	 * The filters validate the token themselves; the manager hands back the token it is given.
	 */
	private static final AuthenticationManager VALIDATED_TOKEN = authentication -> authentication;

	@Autowired
	private Environment environment;

	/**
	 * Sets each property of the bean that has a value under prefix + the property's name.
	 */
	private <T> T bind(T bean, String prefix) {
		// Works on bean properties found from getters and setters, so a property without a setter
		// is never bound. For example, class, from getClass, fails isWritableProperty and is
		// skipped.
		BeanWrapper wrapper = PropertyAccessorFactory.forBeanPropertyAccess(bean);
		// Converts the string into the property's type, for example "300" for an int. A value that
		// cannot be converted throws, and the bean is not created.
		wrapper.setConversionService(DefaultConversionService.getSharedInstance());
		for (PropertyDescriptor property : wrapper.getPropertyDescriptors()) {
			// With prefix oidc.client., the property scope is read from oidc.client.scope. A
			// missing key gives null, and the property keeps its current value.
			String value = environment.getProperty(prefix + property.getName());
			if (value != null && wrapper.isWritableProperty(property.getName())) {
				wrapper.setPropertyValue(property.getName(), value);
			}
		}
		return bean;
	}

	@Bean
	public OidcAuthenticatorConfig oidcAuthenticatorConfig() {
		return bind(new OidcAuthenticatorConfig(), "oidc.authenticator.");
	}

	@Bean
	public TokenValidationConfig tokenValidationConfig() {
		return bind(new TokenValidationConfig(), "oidc.validation.");
	}

	@Bean
	public OidcProviderConfig oidcProviderConfig() {
		OidcProviderConfig config = new OidcProviderConfig();
		// getRequiredProperty throws IllegalStateException when oidc.provider.name is absent, so
		// the context fails to start.
		config.setSelectedProvider(environment.getRequiredProperty("oidc.provider.name"));
		// Map.of gives an immutable one-entry map holding only the selected provider, so a lookup
		// under any other name finds nothing.
		config.setOidcProviderConfigMap(Map.of(config.getSelectedProvider(), bind(new OidcProviderServer(), "oidc.provider.")));
		return config;
	}

	@Bean
	public RelyingPartyConfig relyingPartyConfig() {
		RelyingPartyConfig config = new RelyingPartyConfig();
		// Same pattern as the provider: the one client read from oidc.client. keys is stored under
		// the value of oidc.client.name.
		config.setCurrentRP(environment.getRequiredProperty("oidc.client.name"));
		config.setRelyingPartyClientMap(Map.of(config.getCurrentRP(), bind(new RelyingPartyClient(), "oidc.client.")));
		return config;
	}

	@Bean
	public ClientSecretProvider clientSecretProvider() {
		// getProperty gives null when oidc.client.secret is unset, and that null is passed on to
		// the provider as it is.
		return new DefaultClientSecretProvider(environment.getProperty("oidc.client.secret"));
	}

	@Bean
	public HttpURLConnectionClient httpURLConnectionClient() {
		return new HttpURLConnectionClient();
	}

	@Bean
	public NonceValueGenerator nonceValueGenerator() {
		return new DefaultNonceValueGenerator();
	}

	/**
	 * Spring resolves each parameter as a bean by type, so every validator class must be a bean,
	 * for example one found by the component scan.
	 */
	@Bean
	public ValidatorComposite validatorComposite(SignatureValidator signature, AlgorithmValidator algorithm,
			ClaimValidator claim, IssuerClaimValidation iss, AudienceClaimValidation aud, SubjectClaimValidator sub,
			ExpiryClaimValidation exp, IssuedAtClaimValidation iat) {
		// The five claim checks go into the claim validator, which then becomes one member of the
		// composite. In the composite's list, the signature and algorithm validators come before
		// it.
		claim.setClaims(List.of(iss, aud, sub, exp, iat));
		ValidatorComposite validatorComposite = new ValidatorComposite();
		validatorComposite.setValidations(List.of(signature, algorithm, claim));
		return validatorComposite;
	}

	@Bean
	public OidcAuthenticationFilter oidcAuthenticationFilter() {
		OidcAuthenticationFilter filter = new OidcAuthenticationFilter();
		filter.setAuthenticationManager(VALIDATED_TOKEN);
		return filter;
	}

	@Bean
	public OidcTokenValidationFilter oidcTokenValidationFilter() {
		OidcTokenValidationFilter filter = new OidcTokenValidationFilter();
		filter.setAuthenticationManager(VALIDATED_TOKEN);
		return filter;
	}

	@Bean
	public FilterChainProxy springSecurityFilterChain(OidcTokenValidationFilter api, OidcAuthenticationFilter browser) {
		return new FilterChainProxy(List.of(
				new DefaultSecurityFilterChain(new AntPathRequestMatcher("/api/**"), api),
				new DefaultSecurityFilterChain(AnyRequestMatcher.INSTANCE, browser)));
	}
}
