/*
 * Runs the real OidcConfiguration the way the servlet container would, by calling the
 * FilterChainProxy bean with a chain that ends in PrincipalServlet. Each test starts its own
 * context, with system properties laid over oidc.properties. Browser tests go through an HTTP
 * provider on a free local port, which is started once for the class; bearer tests sign and
 * encrypt tokens here with two RSA keys, which are also made once. A response is judged by its
 * status, its redirect or the servlet's text. Session attributes such as ID_TOKEN show what the
 * filters stored between calls.
 */
package com.fendenor.security.oidc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendenor.security.oidc.common.OidcAuthenticatorConfig;
import com.fendenor.security.oidc.config.OidcConfiguration;
import com.fendenor.security.oidc.config.PrincipalServlet;
import com.fendenor.standin.OidcProvider;
import com.sun.net.httpserver.HttpServer;

import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.jose4j.jwe.ContentEncryptionAlgorithmIdentifiers;
import org.jose4j.jwe.JsonWebEncryption;
import org.jose4j.jwe.KeyManagementAlgorithmIdentifiers;
import org.jose4j.jwk.JsonWebKey.OutputControlLevel;
import org.jose4j.jwk.RsaJsonWebKey;
import org.jose4j.jwk.RsaJwkGenerator;
import org.jose4j.jws.AlgorithmIdentifiers;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.NumericDate;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;
import org.springframework.security.web.FilterChainProxy;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;

/**
 * The filter chains of OidcConfiguration, as the servlet container runs them in front of
 * PrincipalServlet: the browser flow against the stand-in provider, and bearer tokens made here.
 */
class OidcFiltersTest {

	/**
	 * Issuer of the tokens signed here; it differs from the provider's URL, so only contexts built
	 * by startWithTestKey accept them.
	 */
	private static final String ISSUER = "https://issuer.test";
	/**
	 * Shared by every test: startProvider sets these once, and stopProvider ends the server after
	 * the last test.
	 */
	private static HttpServer provider;
	private static String providerUrl;
	private static RsaJsonWebKey signingKey;
	private static RsaJsonWebKey encryptionKey;

	/**
	 * Static so that the same folder serves the whole class; the certificate test writes its file
	 * here.
	 */
	@TempDir
	static Path dir;

	@BeforeAll
	static void startProvider() throws Exception {
		// Binds port 0 to get a free port from the system, then closes the socket so the provider
		// can bind that port.
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		provider = OidcProvider.start(port, "alice", 2);
		providerUrl = "http://localhost:" + port;
		// Both keys are 2048-bit RSA; the signing key gets a key id so that each signed token
		// carries it in its kid header.
		signingKey = RsaJwkGenerator.generateJwk(2048);
		signingKey.setKeyId("test-key");
		encryptionKey = RsaJwkGenerator.generateJwk(2048);
	}

	@AfterAll
	static void stopProvider() {
		// A delay of zero stops the server at once, without waiting for open exchanges.
		provider.stop(0);
	}

	/** The real configuration, with these settings as system properties over oidc.properties. */
	private static AnnotationConfigWebApplicationContext start(Map<String, String> settings) {
		// The properties only need to exist while refresh reads the configuration; the finally
		// clears them even when refresh throws, so no setting leaks into the next test's context.
		settings.forEach(System::setProperty);
		try {
			AnnotationConfigWebApplicationContext context = new AnnotationConfigWebApplicationContext();
			// A web application context needs a servlet context before refresh, and the mock
			// supplies one.
			context.setServletContext(new MockServletContext());
			context.register(OidcConfiguration.class);
			context.refresh();
			return context;
		} finally {
			settings.keySet().forEach(System::clearProperty);
		}
	}

	private static AnnotationConfigWebApplicationContext startWithProvider() {
		// Points the issuer and all four endpoints at the local provider, so sign-in, token,
		// logout and key lookups all go through it.
		return start(Map.of("oidc.provider.issuer", providerUrl, "oidc.provider.authzEndpoint", providerUrl + "/authorize",
				"oidc.provider.tokenEndpoint", providerUrl + "/token", "oidc.provider.logoutEndpoint", providerUrl + "/logout",
				"oidc.provider.pkJwksUri", providerUrl + "/jwks"));
	}

	/** Signed with the test key: the encoded key, or the key in the given certificate setting. */
	private static AnnotationConfigWebApplicationContext startWithTestKey(String keySetting, String value) {
		// A HashMap copy is needed because Map.of is immutable and put adds the key setting below;
		// the decrypting key is the Base64 of the encryption key's JWK JSON, private part
		// included.
		Map<String, String> settings = new HashMap<>(Map.of("oidc.provider.issuer", ISSUER, "oidc.provider.pkJwksUri",
				providerUrl + "/jwks", "oidc.provider.decryptingJwkEncoded",
				base64(encryptionKey.toJson(OutputControlLevel.INCLUDE_PRIVATE).getBytes(StandardCharsets.UTF_8))));
		settings.put(keySetting, value);
		return start(settings);
	}

	private static String base64(byte[] bytes) {
		return Base64.getEncoder().encodeToString(bytes);
	}

	private static MockHttpServletResponse call(AnnotationConfigWebApplicationContext context, MockHttpServletRequest request)
			throws Exception {
		request.addHeader("Host", "localhost:8080");
		MockHttpServletResponse response = new MockHttpServletResponse();
		// No servlet container is involved: when a filter ends the exchange with a redirect or a
		// 401, the servlet never runs and its text is missing.
		context.getBean(FilterChainProxy.class).doFilter(request, response, new MockFilterChain(new PrincipalServlet()));
		return response;
	}

	private static MockHttpServletRequest get(String uri, MockHttpSession session) {
		// The path is the part before any '?', and it also serves as the servlet path so that
		// path-based request matchers see it.
		MockHttpServletRequest request = new MockHttpServletRequest("GET", uri.split("\\?")[0]);
		request.setServletPath(request.getRequestURI());
		if (uri.contains("?")) {
			request.setQueryString(uri.substring(uri.indexOf('?') + 1));
			// The mock request does not take parameters from the query string, so each pair is
			// added by hand. For example, "view=all&code=x" adds view=all and code=x, and the
			// limit of 2 keeps "a=b=c" as a with value "b=c". A pair without '=' throws.
			for (String pair : request.getQueryString().split("&")) {
				request.addParameter(pair.split("=")[0], pair.split("=", 2)[1]);
			}
		}
		// A null session is allowed; api passes one for bearer calls.
		request.setSession(session);
		return request;
	}

	/** Signs in through the provider; gives the response to the return with the code. */
	private static MockHttpServletResponse signIn(AnnotationConfigWebApplicationContext context, MockHttpSession session)
			throws Exception {
		MockHttpServletResponse redirect = call(context, get("/accounts?view=all", session));
		assertEquals(302, redirect.getStatus());
		String location = redirect.getRedirectedUrl();
		assertTrue(location.startsWith(providerUrl + "/authorize?") && location.contains("client_id=webapp")
				&& location.contains("redirect_uri=http%3A%2F%2Flocalhost%3A8080%2F%3Fview%3Dall")
				&& location.contains("nonce="), location);

		// Calls the provider's authorize endpoint directly and does not follow its redirect, so
		// that the Location header holds the callback with the code; reading that header makes the
		// request.
		HttpURLConnection authorize = (HttpURLConnection) URI.create(location).toURL().openConnection();
		authorize.setInstanceFollowRedirects(false);
		String back = authorize.getHeaderField("Location");
		assertTrue(back.startsWith("http://localhost:8080/?view=all&code="), back);
		// Strips the scheme and host so that the callback becomes a mock request on the same
		// session.
		return call(context, get(back.substring("http://localhost:8080".length()), session));
	}

	private static String token(String algorithm, String issuer, long expiresInSeconds) throws Exception {
		return sign(claims(issuer, expiresInSeconds), algorithm);
	}

	private static JwtClaims claims(String issuer, long expiresInSeconds) {
		JwtClaims claims = new JwtClaims();
		claims.setIssuer(issuer);
		claims.setAudience("webapp");
		claims.setSubject("bob");
		claims.setIssuedAtToNow();
		// The expiry is now plus the given seconds, so -60 yields a token that expired a minute
		// ago.
		claims.setExpirationTime(NumericDate.fromSeconds(NumericDate.now().getValue() + expiresInSeconds));
		// api checks that this claim reaches the request as the TenantId attribute.
		claims.setClaim("TenantId", "tenant-1");
		return claims;
	}

	private static String sign(JwtClaims claims, String algorithm) throws Exception {
		JsonWebSignature jws = new JsonWebSignature();
		jws.setPayload(claims.toJson());
		jws.setKey(signingKey.getPrivateKey());
		jws.setKeyIdHeaderValue(signingKey.getKeyId());
		jws.setAlgorithmHeaderValue(algorithm);
		return jws.getCompactSerialization();
	}

	/**
	 * Bearer calls have no session. A null token sends no Authorization header at all.
	 */
	private static MockHttpServletResponse api(AnnotationConfigWebApplicationContext context, String token) throws Exception {
		MockHttpServletRequest request = get("/api/accounts", null);
		if (token != null) {
			request.addHeader("Authorization", "Bearer " + token);
		}
		MockHttpServletResponse response = call(context, request);
		// Only a passed request is checked for the TenantId attribute that the filters copy from
		// the token.
		if (response.getStatus() == 200) {
			assertEquals("tenant-1", request.getAttribute("TenantId"));
		}
		return response;
	}

	@Test
	void browserSignInThroughTheProvider() throws Exception {
		AnnotationConfigWebApplicationContext context = startWithProvider();
		MockHttpSession session = new MockHttpSession();
		// One sign-in as alice; signedIn is the answer to the callback, which must already reach
		// the servlet.
		MockHttpServletResponse signedIn = signIn(context, session);
		assertEquals(200, signedIn.getStatus());
		assertEquals("Signed in as alice\n", signedIn.getContentAsString());

		// later requests pass on the stored token, with no new token request
		Object idToken = session.getAttribute("ID_TOKEN");
		// The same session is used with no code; the unchanged ID_TOKEN shows that no new token
		// was fetched.
		MockHttpServletResponse again = call(context, get("/accounts", session));
		assertEquals("Signed in as alice\n", again.getContentAsString());
		assertEquals(idToken, session.getAttribute("ID_TOKEN"));

		// A callback carrying the provider's error is refused.
		assertEquals(401, call(context, get("/?error=access_denied", new MockHttpSession())).getStatus());
		// a code the provider did not give
		assertEquals(401, call(context, get("/?code=forged", new MockHttpSession())).getStatus());
		// the callback again, its code used: the session goes on
		assertEquals("Signed in as alice\n", call(context, get("/?view=all&code=used", session)).getContentAsString());
		// a code from a sign-in that another session started
		HttpURLConnection authorize = (HttpURLConnection) URI.create(
				call(context, get("/accounts", new MockHttpSession())).getRedirectedUrl()).toURL().openConnection();
		authorize.setInstanceFollowRedirects(false);
		String foreign = authorize.getHeaderField("Location").substring("http://localhost:8080".length());
		// The code is real but was issued to a flow started by another session, so a fresh session
		// may not redeem it.
		assertEquals(401, call(context, get(foreign, new MockHttpSession())).getStatus());
	}

	@Test
	void aStoredIdTokenForAnotherClientOrWithABadExpiryIsRefused() throws Exception {
		// pkEncoded is Base64 applied twice: first to the public key's DER encoding, then to the
		// text that results.
		AnnotationConfigWebApplicationContext context = startWithTestKey("oidc.provider.pkEncoded",
				base64(base64(signingKey.getPublicKey().getEncoded()).getBytes(StandardCharsets.UTF_8)));
		JwtClaims own = claims(ISSUER, 60);
		JwtClaims foreign = claims(ISSUER, 60);
		// Same issuer, key and expiry as own; only the audience differs, and the configured client
		// here is webapp.
		foreign.setAudience("other-client");
		JwtClaims badExpiry = claims(ISSUER, 60);
		// The exp claim becomes a string, which is not a numeric date.
		badExpiry.setClaim("exp", "soon");
		for (JwtClaims claims : new JwtClaims[] {own, foreign, badExpiry}) {
			MockHttpSession session = new MockHttpSession();
			session.setAttribute("ID_TOKEN", sign(claims, AlgorithmIdentifiers.RSA_USING_SHA256));
			// Each token is put straight into a fresh session as ID_TOKEN, bypassing sign-in, so
			// only the filters' check of a stored token decides the status.
			assertEquals(claims == own ? 200 : 401, call(context, get("/accounts", session)).getStatus(), claims.toJson());
		}
	}

	@Test
	void logoutEndsTheSessionAtTheProvider() throws Exception {
		AnnotationConfigWebApplicationContext context = startWithProvider();
		MockHttpSession session = new MockHttpSession();
		signIn(context, session);
		MockHttpServletResponse logout = call(context, get("/app/logout", session));
		assertEquals(302, logout.getStatus());
		// The redirect goes to the provider's logout endpoint, and the local session is
		// invalidated as well.
		assertTrue(logout.getRedirectedUrl().startsWith(providerUrl + "/logout?"), logout.getRedirectedUrl());
		assertTrue(session.isInvalid());
	}

	@Test
	void anExpiredTokenIsRefreshedOrRefused() throws Exception {
		AnnotationConfigWebApplicationContext context = startWithProvider();
		MockHttpSession session = new MockHttpSession();
		signIn(context, session);
		Object idToken = session.getAttribute("ID_TOKEN");
		// The test expects the provider's ID token to have expired after this pause, so the next
		// call must take the refresh path.
		Thread.sleep(3100);
		MockHttpServletResponse refreshed = call(context, get("/accounts", session));
		assertEquals("Signed in as alice\n", refreshed.getContentAsString());
		// A different ID_TOKEN in the session shows that the refresh token was used.
		assertNotEquals(idToken, session.getAttribute("ID_TOKEN"));

		// The setting is changed on the live bean; after another expiry, the same session must now
		// be refused instead of refreshed.
		context.getBean(OidcAuthenticatorConfig.class).setUseRefreshToken(false);
		Thread.sleep(3100);
		assertEquals(401, call(context, get("/accounts", session)).getStatus());
	}

	@Test
	void bearerTokensAreValidated() throws Exception {
		AnnotationConfigWebApplicationContext context = startWithTestKey("oidc.provider.pkEncoded",
				base64(base64(signingKey.getPublicKey().getEncoded()).getBytes(StandardCharsets.UTF_8)));
		MockHttpServletResponse through = api(context, token(AlgorithmIdentifiers.RSA_USING_SHA256, ISSUER, 60));
		assertEquals(200, through.getStatus());
		// The subject and the TenantId claim of the bearer token both reach the servlet.
		assertEquals("Signed in as bob\nTenant tenant-1\n", through.getContentAsString());

		assertEquals(401, api(context, null).getStatus());
		assertEquals(401, api(context, token(AlgorithmIdentifiers.RSA_USING_SHA256, "https://other.test", 60)).getStatus());
		// RS384 is signed with the same key, so only the algorithm differs from the accepted
		// RS256.
		assertEquals(401, api(context, token(AlgorithmIdentifiers.RSA_USING_SHA384, ISSUER, 60)).getStatus());
		assertEquals(401, api(context, token(AlgorithmIdentifiers.RSA_USING_SHA256, ISSUER, -60)).getStatus());
		String valid = token(AlgorithmIdentifiers.RSA_USING_SHA256, ISSUER, 60);
		// Replaces the first four Base64url characters of the signature (the part after the last
		// '.') with "AAAA"; for example, a signature "abcdXYZ…" becomes "AAAAXYZ…".
		String tampered = valid.substring(0, valid.lastIndexOf('.') + 1) + "AAAA" + valid.substring(valid.lastIndexOf('.') + 5);
		assertEquals(401, api(context, tampered).getStatus());
	}

	@Test
	void signedAndEncryptedTokensAreDecryptedThenValidated() throws Exception {
		AnnotationConfigWebApplicationContext context = startWithTestKey("oidc.provider.pkEncoded",
				base64(base64(signingKey.getPublicKey().getEncoded()).getBytes(StandardCharsets.UTF_8)));
		JsonWebEncryption jwe = new JsonWebEncryption();
		// The payload is a signed JWT, so the token is nested: it is encrypted with RSA-OAEP-256
		// under the encryption key's public half, and cty JWT marks the nesting.
		jwe.setPayload(token(AlgorithmIdentifiers.RSA_USING_SHA256, ISSUER, 60));
		jwe.setAlgorithmHeaderValue(KeyManagementAlgorithmIdentifiers.RSA_OAEP_256);
		jwe.setEncryptionMethodHeaderParameter(ContentEncryptionAlgorithmIdentifiers.AES_128_CBC_HMAC_SHA_256);
		jwe.setContentTypeHeaderValue("JWT");
		jwe.setKey(encryptionKey.getPublicKey());
		MockHttpServletResponse through = api(context, jwe.getCompactSerialization());
		assertEquals(200, through.getStatus());
		assertEquals("Signed in as bob\nTenant tenant-1\n", through.getContentAsString());
		// only the configured content encryption
		jwe.setEncryptionMethodHeaderParameter(ContentEncryptionAlgorithmIdentifiers.AES_256_GCM);
		assertEquals(401, api(context, jwe.getCompactSerialization()).getStatus());
	}

	@Test
	void theSigningKeyComesFromACertificate() throws Exception {
		long now = System.currentTimeMillis();
		X500Name name = new X500Name("CN=issuer.test");
		// A self-signed certificate for the signing key, serial 1, valid from a minute ago until
		// an hour from now, signed with SHA256withRSA.
		byte[] certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
				BigInteger.ONE, new Date(now - 60000), new Date(now + 3600000), name, signingKey.getPublicKey())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(signingKey.getPrivateKey()))).getEncoded();
		Path file = Files.write(dir.resolve("issuer.cer"), certificate);
		// The same certificate is given once as Base64 and once as a file path; both contexts must
		// accept a token signed with its key.
		for (AnnotationConfigWebApplicationContext context : new AnnotationConfigWebApplicationContext[] {
				startWithTestKey("oidc.provider.pkCertEncoded", base64(certificate)),
				startWithTestKey("oidc.provider.pkCertFilePath", file.toString())}) {
			assertEquals(200, api(context, token(AlgorithmIdentifiers.RSA_USING_SHA256, ISSUER, 60)).getStatus());
		}
	}
}
