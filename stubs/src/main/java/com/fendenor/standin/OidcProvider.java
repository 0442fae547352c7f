// Stand-in for an OpenID Connect provider, a sign-in service that is not rebuilt: a small HTTP server on
// localhost that signs every request in as the one user named at its start, so that 003_oidc can run.
package com.fendenor.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jose4j.jwk.JsonWebKeySet;
import org.jose4j.jwk.RsaJsonWebKey;
import org.jose4j.jwk.RsaJwkGenerator;
import org.jose4j.jws.AlgorithmIdentifiers;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.NumericDate;

/**
 * {@code java com.fendenor.standin.OidcProvider PORT USER [TOKEN_LIFETIME_SECONDS]}: /authorize redirects
 * back with a code, /token answers the authorization_code and refresh_token grants with an RS256
 * ID token, /jwks publishes the key made at start, /logout redirects back.
 */
public class OidcProvider {

	private final String issuer;
	private final String user;
	private final long lifetimeSeconds;
	private final RsaJsonWebKey key;
	private final SecureRandom random = new SecureRandom();
	/** Nonce of each code not yet exchanged; the refresh tokens handed out. */
	private final Map<String, String> codes = new ConcurrentHashMap<>();
	private final Map<String, Boolean> refreshTokens = new ConcurrentHashMap<>();

	private OidcProvider(int port, String user, long lifetimeSeconds) throws Exception {
		this.issuer = "http://localhost:" + port;
		this.user = user;
		this.lifetimeSeconds = lifetimeSeconds;
		this.key = RsaJwkGenerator.generateJwk(2048);
		key.setKeyId(newValue());
		key.setAlgorithm(AlgorithmIdentifiers.RSA_USING_SHA256);
	}

	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[0]), args[1], args.length > 2 ? Long.parseLong(args[2]) : 300);
		System.out.println("OpenID provider stand-in on http://localhost:" + args[0] + " for user " + args[1]);
	}

	public static HttpServer start(int port, String user, long lifetimeSeconds) throws Exception {
		OidcProvider provider = new OidcProvider(port, user, lifetimeSeconds);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/authorize", provider::authorize);
		server.createContext("/token", provider::token);
		server.createContext("/jwks", exchange -> reply(exchange, 200, new JsonWebKeySet(provider.key).toJson()));
		// This logout reads the redirect target from redirect_uri and redirects to it without any
		// check; OpenID Connect RP-Initiated Logout names that parameter post_logout_redirect_uri
		// and only redirects to a URI registered for the client.
		server.createContext("/logout", exchange -> redirect(exchange, parameters(exchange.getRequestURI().getRawQuery()).get("redirect_uri")));
		server.start();
		return server;
	}

	private void authorize(HttpExchange exchange) throws IOException {
		Map<String, String> query = parameters(exchange.getRequestURI().getRawQuery());
		String code = newValue();
		codes.put(code, query.getOrDefault("nonce", ""));
		String redirectUri = query.get("redirect_uri");
		// A code is issued at once, and redirect_uri is used without checking client_id or a
		// registered URI; a real provider first authenticates the user and checks the redirect
		// URI.
		redirect(exchange, redirectUri + (redirectUri.contains("?") ? "&" : "?") + "code=" + code
				+ (query.containsKey("state") ? "&state=" + query.get("state") : ""));
	}

	private void token(HttpExchange exchange) throws IOException {
		Map<String, String> form = parameters(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String nonce = null;
		if ("authorization_code".equals(form.get("grant_type")) && form.containsKey("code")) {
			// The code is redeemed without authenticating the client or matching redirect_uri,
			// both of which an OAuth 2.0 token endpoint checks.
			nonce = codes.remove(form.get("code"));
		} else if ("refresh_token".equals(form.get("grant_type")) && refreshTokens.remove(form.getOrDefault("refresh_token", "")) != null) {
			nonce = "";
		}
		if (nonce == null) {
			reply(exchange, 400, "{\"error\":\"invalid_grant\"}");
			return;
		}
		JwtClaims claims = new JwtClaims();
		claims.setIssuer(issuer);
		claims.setAudience(form.getOrDefault("client_id", ""));
		claims.setSubject(user);
		NumericDate now = NumericDate.now();
		claims.setIssuedAt(now);
		claims.setExpirationTime(NumericDate.fromSeconds(now.getValue() + lifetimeSeconds));
		if (!nonce.isEmpty()) {
			claims.setClaim("nonce", nonce);
		}
		JsonWebSignature jws = new JsonWebSignature();
		jws.setPayload(claims.toJson());
		jws.setKey(key.getPrivateKey());
		jws.setKeyIdHeaderValue(key.getKeyId());
		jws.setAlgorithmHeaderValue(AlgorithmIdentifiers.RSA_USING_SHA256);
		String refreshToken = newValue();
		refreshTokens.put(refreshToken, Boolean.TRUE);
		try {
			reply(exchange, 200, "{\"token_type\":\"Bearer\",\"access_token\":\"" + newValue() + "\",\"expires_in\":"
					+ lifetimeSeconds + ",\"refresh_token\":\"" + refreshToken + "\",\"id_token\":\""
					+ jws.getCompactSerialization() + "\"}");
		} catch (Exception e) {
			reply(exchange, 500, "{\"error\":\"server_error\"}");
		}
	}

	private String newValue() {
		byte[] value = new byte[16];
		random.nextBytes(value);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(value);
	}

	private static Map<String, String> parameters(String encoded) {
		Map<String, String> parameters = new HashMap<>();
		for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				parameters.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		return parameters;
	}

	private static void redirect(HttpExchange exchange, String location) throws IOException {
		exchange.getResponseHeaders().set("Location", location);
		exchange.sendResponseHeaders(302, -1);
		exchange.close();
	}

	private static void reply(HttpExchange exchange, int status, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
