/*
 * Shared string and number constants for splitting tokens, naming claims and building messages;
 * the class holds no state.
 */
package com.fendenor.security.oidc.common;

public class OidcConstants {
	public final static String DIGITAL_CEARTIFICATE_INSTANCE = "X.509";
	/**
	 * Both capitalisations include the trailing space, so stripping either prefix leaves only the
	 * token text.
	 */
	public final static String HEADER_PREFIX_UPPER = "Bearer ";
	public final static String HEADER_PREFIX_LOWER = "bearer ";
	public final static String CONTENT_ENCRYPTION_ALGORITHM_HEADER = "enc";
	/**
	 * The dot is escaped for regular-expression use, as in String.split, where an unescaped dot
	 * would match any character.
	 */
	public static final String TOKEN_PERIOD = "\\.";
	public static final String PLAIN_JWT = "plainJwt";
	public static final String SIGNED_JWT = "signedJwt";
	public static final String SIGNED_ENCRYPTED_JWT = "signedEncryptedJwt";
	public static final String AUTH_ERROR = "error";
	public static final String AUTH_CODE = "code";
	public static final String ID_TOKEN = "id_token";
	public static final String REFRESH_TOKEN = "refresh_token";
	public static final String TOKEN_TYPE = "token_type";
	public static final String SPACE = " ";
	public static final String NONCE = "nonce";
	/**
	 * These are the part counts of compact JWS tokens (three) and JWE tokens (five) when split on
	 * TOKEN_PERIOD.
	 */
	public static final int SIGNED_TOKEN = 3;
	public static final int SIGNED_ENCRYPTED_TOKEN = 5;
	public static final String EXPIRY = "exp";
	public static final String ISSUER = "iss";
	public static final String AUDIENCE = "aud";
	public static final String SUBJECT = "sub";
	public static final String ISSUED_AT = "iat";
	public static final String SC_UNAUTHORIZED = "Unauthorized";
	public static final String TOKEN_EXPIRED = "Token Expired!";
	public static final String USER_NAME = "USER_ID";
	public static final String CLAIMS_MAP = "ClaimsMap";
	public static final String HOST = "host";
	public static final String PORT = "port";
	public static final String RSA = "RSA";
	/**
	 * The braces are escaped so these work as regex patterns in String.replaceAll on a template
	 * that contains {host} or {port}.
	 */
	public static final String PLACEHOLDER_HOST = "\\{host\\}";
	public static final String PLACEHOLDER_PORT = "\\{port\\}";
	public static final String TENANT_ID = "TenantId";
}
