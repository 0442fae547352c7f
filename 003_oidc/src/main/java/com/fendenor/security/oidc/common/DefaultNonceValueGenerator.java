package com.fendenor.security.oidc.common;

import java.security.SecureRandom;
import java.util.Base64;

public class DefaultNonceValueGenerator implements NonceValueGenerator {

	private final SecureRandom random = new SecureRandom();

	/**
	 * A new unguessable value on every call: 128 random bits, URL-safe Base64.
	 */
	@Override
	public String getNonceValue() {
		byte[] nonce = new byte[16];
		random.nextBytes(nonce);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(nonce);
	}

}
