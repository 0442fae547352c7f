/*
 * Single-method contract whose implementations supply a nonce string each time they are asked.
 */
package com.fendenor.security.oidc.common;

public interface NonceValueGenerator {

	public String getNonceValue();

}
