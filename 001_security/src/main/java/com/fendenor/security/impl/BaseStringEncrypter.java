/*
 * Declares how subclasses supply encryption and decryption Cipher objects for a secret key and
 * algorithm parameter spec, such as an initialization vector.
 */
package com.fendenor.security.impl;

import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/**
 * Supplies the ciphers used to encrypt and decrypt strings.
 */
public abstract class BaseStringEncrypter {

	protected abstract Cipher getEncyptionCipher(SecretKey key, AlgorithmParameterSpec iVSpec);

	protected abstract Cipher getDecyptionCipher(SecretKey key, AlgorithmParameterSpec iVSpec);

	/**
	 * Only the create variants may throw InvalidKeySpecException; the get variants declare no
	 * checked exception.
	 */
	protected abstract Cipher createEncryptionCipher(SecretKey key, AlgorithmParameterSpec iVSpec)
			throws InvalidKeySpecException;

	protected abstract Cipher createDecryptionCipher(SecretKey key, AlgorithmParameterSpec iVSpec)
			throws InvalidKeySpecException;
	
}
