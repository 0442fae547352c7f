/*
 * Checks the symmetric encryption facade. For nine cipher algorithm ids, a StringEncrypter and a
 * ConcurrentEncrypter built from the same pass phrase must each turn strings, byte arrays and char
 * arrays into something else and back again. The keyless ids (rotate-13, Base64 and the SHA-256
 * digests) are checked against values worked out here with the JDK. The tests also check what a
 * wrong or too short key gives, and that SecurityUtilities finds algorithms by name. Each test
 * builds its own encrypters, so no state passes between tests.
 */
package com.fendenor.security;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fendenor.security.impl.ConcurrentEncrypter;
import com.fendenor.security.impl.SecurityUtilities;
import com.fendenor.security.impl.StringEncrypter;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import org.junit.jupiter.api.Test;

/** StringEncrypter and ConcurrentEncrypter for each algorithm id that init handles. */
class EncrypterTest {

	/**
	 * Long enough for every algorithm in the first test, 3DES included, which refuses the
	 * nine-character phrase in aWrongKeyGivesNoClearText.
	 */
	private static final String PASS_PHRASE = "a pass phrase longer than twenty-four characters";

	@Test
	void everyCipherAlgorithmRoundTripsStringsBytesAndChars() {
		// Every id here needs a key and is expected to round-trip; the ids that need no key are
		// covered in rot13Base64AndDigestNeedNoKey instead.
		int[] algorithms = {SecurityConstants.CRYPT_DES, SecurityConstants.CRYPT_3DES, SecurityConstants.CRYPT_BLOWFISH,
				SecurityConstants.CRYPT_BLOWFISH_NEW, SecurityConstants.CRYPT_RC2, SecurityConstants.CRYPT_RC2_NEW,
				SecurityConstants.CRYPT_REAL_AES, SecurityConstants.JBASE_CRYPT_AES_GSM_BASE64,
				SecurityConstants.JBASE_CRYPT_3DES_BASE64};
		for (int algorithm : algorithms) {
			// A ConcurrentEncrypter can stand where a StringEncrypter is expected, so both go
			// through the same assertions for each algorithm.
			for (StringEncrypter encrypter : new StringEncrypter[] {new StringEncrypter(PASS_PHRASE, algorithm),
					new ConcurrentEncrypter(PASS_PHRASE, algorithm)}) {
				String cipherText = encrypter.encrypt("clear text");
				// Only inequality with the clear text is required, so the test holds whatever form
				// the cipher text takes.
				assertNotEquals("clear text", cipherText, "algorithm " + algorithm);
				assertEquals("clear text", encrypter.decrypt(cipherText), "algorithm " + algorithm);
				byte[] bytes = {1, 2, 3, 4, 5};
				// The byte[] and char[] overloads are checked apart from the String one;
				// assertArrayEquals compares contents, not identity.
				assertArrayEquals(bytes, encrypter.decrypt(encrypter.encrypt(bytes)), "algorithm " + algorithm);
				char[] chars = "chars".toCharArray();
				assertArrayEquals(chars, encrypter.decrypt(encrypter.encrypt(chars)), "algorithm " + algorithm);
			}
		}
	}

	@Test
	void rot13Base64AndDigestNeedNoKey() throws Exception {
		// A null key is accepted for ids that use none. Rotation moves only the ASCII letters by
		// 13: H becomes U and e becomes r, while é in Café passes through unchanged, and a second
		// rotation restores the text.
		StringEncrypter rot13 = new StringEncrypter(null, SecurityConstants.CRYPT_ROT13);
		assertEquals("Uryyb", rot13.encrypt("Hello"));
		assertEquals("Hello", rot13.decrypt("Uryyb"));
		assertEquals("Pnsé", rot13.encrypt("Café"));
		assertEquals("Café", rot13.decrypt("Pnsé"));

		StringEncrypter base64 = new StringEncrypter(null, SecurityConstants.CRYPT_BASE64);
		assertEquals("aGVsbG8=", base64.encrypt("hello"));
		assertEquals("hello", base64.decrypt("aGVsbG8="));

		// The expected digest is taken over the UTF-8 bytes of hello; the _BASE64 id returns it
		// Base64-encoded, and the plain id returns the raw 32 bytes through the byte[] overload.
		byte[] sha = MessageDigest.getInstance("SHA-256").digest("hello".getBytes(StandardCharsets.UTF_8));
		assertEquals(Base64.getEncoder().encodeToString(sha),
				new StringEncrypter(null, SecurityConstants.SECUREHASH_SHA256_BASE64).encrypt("hello"));
		assertArrayEquals(sha, new StringEncrypter(null, SecurityConstants.SECUREHASH_SHA256).encrypt("hello".getBytes()));
	}

	@Test
	void aWrongKeyGivesNoClearText() {
		// AES text decrypted under a different pass phrase gives null rather than an exception,
		// whereas a too short 3DES key is refused as soon as the encrypter is built.
		String cipherText = new StringEncrypter(PASS_PHRASE, SecurityConstants.CRYPT_REAL_AES).encrypt("x");
		assertNull(new StringEncrypter("another pass phrase of length", SecurityConstants.CRYPT_REAL_AES).decrypt(cipherText));
		assertThrows(IllegalArgumentException.class, () -> new StringEncrypter("too short", SecurityConstants.CRYPT_3DES));
	}

	@Test
	void keysOfSixteenCharactersAndGcmTextsOfOtherInstancesAreUsable() {
		// Sixteen characters is enough for CRYPT_REAL_AES, unlike the nine-character phrase that
		// 3DES refuses.
		StringEncrypter aes = new StringEncrypter("sixteen chars ok", SecurityConstants.CRYPT_REAL_AES);
		assertEquals("clear text", aes.decrypt(aes.encrypt("clear text")));
		int gcm = SecurityConstants.JBASE_CRYPT_AES_GSM_BASE64;
		// Text made by one instance is decrypted by a different instance with the same pass
		// phrase, in both directions between the two classes, so decrypting GCM text needs nothing
		// an instance keeps between calls.
		String first = new ConcurrentEncrypter(PASS_PHRASE, gcm).encrypt("first");
		StringEncrypter other = new StringEncrypter(PASS_PHRASE, gcm);
		String second = other.encrypt("second");
		assertEquals("first", other.decrypt(first));
		assertEquals("second", new ConcurrentEncrypter(PASS_PHRASE, gcm).decrypt(second));
	}

	@Test
	void algorithmsAreFoundByName() {
		// getEncyptionAlgo maps a name to an EncryptionAlgorithm. Its intValue is the matching
		// CRYPT_ id, and getCypherName gives the JCE transformation string.
		assertEquals(SecurityConstants.EncryptionAlgorithm.DES3, SecurityUtilities.getEncyptionAlgo("DES3"));
		assertEquals(SecurityConstants.CRYPT_3DES, SecurityUtilities.getEncyptionAlgo("DES3").intValue());
		assertEquals("AES/GCM/NoPadding", SecurityUtilities.getEncyptionAlgo("AES_GSM_BASE64").getCypherName());
	}
}
