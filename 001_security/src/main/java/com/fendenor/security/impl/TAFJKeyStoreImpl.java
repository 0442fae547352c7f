/*
 * Reads secrets kept as secret-key entries in a Java KeyStore, loaded from a file path or a stream
 * with a password that also unlocks each entry. getValue looks up an alias, has the
 * SecretKeyFactory express the stored key as a PBEKeySpec, and returns that spec's password chars
 * as a String. Both constructors load the store completely before any lookup.
 */
package com.fendenor.security.impl;

import com.fendenor.security.IKeyStoreSecurity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class TAFJKeyStoreImpl implements IKeyStoreSecurity {

	private final KeyStore ks;
	private final SecretKeyFactory factory;
	private final KeyStore.PasswordProtection p;

	public TAFJKeyStoreImpl(String keyStoreType, Path keystoreLocation, char[] keystorePassword, String secretKeyFactoryAlgo)
			throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
		ks = KeyStore.getInstance(keyStoreType);
		p = new KeyStore.PasswordProtection(keystorePassword);
		// The try block closes the file stream once the store is loaded.
		try (InputStream in = Files.newInputStream(keystoreLocation)) {
			ks.load(in, keystorePassword);
		}
		factory = SecretKeyFactory.getInstance(secretKeyFactoryAlgo);
	}
	
	/**
	 * Constructor 
	 * @param in
	 * @param keyStoreType
	 * @param keyStoreName
	 * @param keystorePassword
	 * @param secretKeyFactoryAlgo
	 */
	public TAFJKeyStoreImpl(InputStream in, String keyStoreType, String keyStoreName, char[] keystorePassword, String secretKeyFactoryAlgo)
			throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
		p = new KeyStore.PasswordProtection(keystorePassword);
		ks = KeyStore.getInstance(keyStoreType);
		// The stream is read but not closed here, so the caller keeps ownership of it.
		ks.load(in, keystorePassword);
		factory = SecretKeyFactory.getInstance(secretKeyFactoryAlgo);
	}

	@Override
	public String getValue(String alias) throws SecurityException {
		PBEKeySpec keySpec = null;
		try {
			// Entries are opened with the store password; an alias that names a non-secret-key
			// entry fails the cast and comes out as SecurityException.
			KeyStore.SecretKeyEntry ske = (KeyStore.SecretKeyEntry) ks.getEntry(alias, p);
			// An unknown alias yields null rather than an exception.
			if (ske == null)
				return null;
			// The factory algorithm must be able to turn the stored key into a PBEKeySpec; the
			// spec's password is the secret returned.
			keySpec = (PBEKeySpec) factory.getKeySpec(ske.getSecretKey(), PBEKeySpec.class);
		} catch (Exception e) {
			throw new SecurityException(e);
		}
		return new String(keySpec.getPassword());
	}

}
