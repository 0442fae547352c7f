/*
 * Exercises signing and verification through two Integrity classes. The one in the java package
 * takes an operation name, which is looked up in conf/KeyConfig.json. The one in the jbc package
 * takes a single request string whose values are joined by value marks and name the algorithm,
 * keystore, passwords, entry and message themselves. createKeystore builds one JCEKS keystore with
 * RSA, expired, rotating and HMAC entries, writes it to a temporary folder, and points the
 * temn.keystore.location property at that folder. One test loads the same bytes from an in-memory
 * H2 table instead. Failures are checked by the error number carried by FendenorSecurityException.
 */
package com.fendenor.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendenor.security.java.Integrity;
import com.fendenor.security.java.MISecurityConstants;
import com.fendenor.security.java.MISecurityConstants.MessageType;
import com.fendenor.security.jbc.KeyProcessing;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Base64;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/**
 * Sign and verify through both facades, with the operations of conf/KeyConfig.json (test
 * resources) and keystores made here.
 */
class IntegrityTest {

	/**
	 * createKeystore sets this to a missing folder, then a comma, then the temporary folder. The
	 * database test clears it and restores it afterwards.
	 */
	private static final String LOCATION = "temn.keystore.location";
	/**
	 * One day in milliseconds, the unit in which certificate validity offsets are given.
	 */
	private static final long DAY = TimeUnit.DAYS.toMillis(1);

	@TempDir
	static Path dir;
	/**
	 * The stored keystore bytes, kept so the database test can insert the same store
	 * Base64-encoded.
	 */
	private static byte[] keystore;

	@BeforeAll
	static void createKeystore() throws Exception {
		// The store type is JCEKS because a JKS store cannot hold the secret key entry used for
		// HMAC.
		KeyStore ks = KeyStore.getInstance("JCEKS");
		// load(null, null) sets up an empty store; adding entries before loading throws
		// KeyStoreException.
		ks.load(null, null);
		// Every entry shares this password; storepass protects the store as a whole.
		char[] keyPass = "keypass".toCharArray();
		KeyPair rsa = rsaKeyPair();
		// rsakey is valid from one day ago for a year.
		ks.setKeyEntry("rsakey", rsa.getPrivate(), keyPass, new Certificate[] {certificate(rsa, -1, 365, null)});
		KeyPair old = rsaKeyPair();
		// ended yesterday, with ten days of grace in extension 0.0.0.1
		ks.setKeyEntry("oldkey", old.getPrivate(), keyPass, new Certificate[] {certificate(old, -30, -1, "10")});
		KeyPair next = rsaKeyPair();
		// started before rsakey and ends after it
		ks.setKeyEntry("newkey", next.getPrivate(), keyPass, new Certificate[] {certificate(next, -2, 730, null)});
		ks.setEntry("hmackey", new KeyStore.SecretKeyEntry(new SecretKeySpec(new byte[32], "HmacSHA256")),
				new KeyStore.PasswordProtection(keyPass));
		// A secret key entry carries no certificate chain, so a certificate is stored on its own
		// under the alias hmackey-cert.
		ks.setCertificateEntry("hmackey-cert", certificate(rsa, -1, 365, null));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ks.store(out, "storepass".toCharArray());
		keystore = out.toByteArray();
		// The file name teststore is the keystore name that jbc requests give.
		Files.write(dir.resolve("teststore"), keystore);
		System.setProperty(LOCATION, "/no/such/folder," + dir);
	}

	private static KeyPair rsaKeyPair() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		return generator.generateKeyPair();
	}

	/**
	 * Builds a self-signed certificate: subject and issuer are the same name, and the pair's own
	 * private key signs it. fromDays and toDays are offsets from now, so (-30, -1) gives a
	 * certificate that ended yesterday. fromDays * DAY is computed as a long because DAY is a
	 * long, so 730 days does not overflow int. The current time is also used as the serial number.
	 * A non-null graceDays goes in as the raw bytes of the string, under the non-critical
	 * extension 0.0.0.1.
	 */
	private static X509Certificate certificate(KeyPair pair, int fromDays, int toDays, String graceDays) throws Exception {
		long now = System.currentTimeMillis();
		X500Name name = new X500Name("CN=test");
		X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now),
				new Date(now + fromDays * DAY), new Date(now + toDays * DAY), name, pair.getPublic());
		if (graceDays != null) {
			builder.addExtension(new ASN1ObjectIdentifier("0.0.0.1"), false, graceDays.getBytes());
		}
		return new JcaX509CertificateConverter()
				.getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
	}

	/**
	 * Compares error numbers, not messages; the message is used only as the failure text.
	 */
	private static void assertError(SecurityErrors expected, Executable call) {
		FendenorSecurityException e = assertThrows(FendenorSecurityException.class, call);
		assertEquals(expected.getInternalErrorNum(), e.getErrorNumber(), e.getMessage());
	}

	/** A jBC request: its values joined by value marks. */
	private static String request(String... values) {
		// For example, request("a", "b") gives a, then the value mark, then b.
		return String.join(MISecurityConstants.sVM, values);
	}

	/**
	 * The RSA operation's signature verifies to "0" for the same message, and a changed message
	 * throws ERROR_VERFICATION_FAILED instead of returning a code. The HMAC result must be exactly
	 * 64 upper-case hex digits, which is 32 bytes.
	 */
	@Test
	void textMessagesAreSignedAndVerifiedWithRsaAndHmacEntries() throws Exception {
		String signature = new Integrity().sign("pay 100", "RSA");
		assertEquals("0", new Integrity().verify("pay 100", "RSA", signature));
		assertError(SecurityErrors.ERROR_VERFICATION_FAILED, () -> new Integrity().verify("pay 900", "RSA", signature));

		String mac = new Integrity().sign("pay 100", "HMAC");
		assertTrue(mac.matches("[0-9A-F]{64}"), mac);
		assertEquals("0", new Integrity().verify("pay 100", "HMAC", mac));
		assertError(SecurityErrors.ERROR_VERFICATION_FAILED, () -> new Integrity().verify("pay 900", "HMAC", mac));
	}

	/**
	 * For XML, sign returns the whole document with the signature inside it, so verify is passed
	 * null for the signature. A tampered amount returns "1" here, whereas tampered text throws.
	 */
	@Test
	void xmlMessagesGetAnEnvelopedSignature() throws Exception {
		String signed = new Integrity().sign("<order><amount>100</amount></order>", "XML", MessageType.XML);
		assertTrue(signed.contains("Signature") && signed.contains("xmldsig-more#rsa-sha256"), signed);
		assertEquals("0", new Integrity().verify(signed, "XML", null, MessageType.XML));
		assertEquals("1", new Integrity().verify(signed.replace(">100<", ">900<"), "XML", null, MessageType.XML));
	}

	@Test
	void keyDatesAndGraceDaysDecideWhetherAKeyIsUsed() throws Exception {
		// Per these assertions, the EXPIRED operation is refused with ERROR_ENTRY_EXPIRED when
		// signing, while GRACE both signs and verifies.
		assertError(SecurityErrors.ERROR_ENTRY_EXPIRED, () -> new Integrity().sign("m", "EXPIRED"));
		String signature = new Integrity().sign("m", "GRACE");
		assertEquals("0", new Integrity().verify("m", "GRACE", signature));
		// the grace flag is the one of the matching USED.FOR element
		assertEquals("0", new Integrity().verify("m", "GRACE", new Integrity().sign("m", "GRACESIGN")));
		assertError(SecurityErrors.ERROR_ENTRY_EXPIRED, () -> new Integrity().verify("m", "GRACESIGN", signature));
		// rotation: an expired first entry gives way to the later ones; newkey signs (earliest start)
		// and verify tries rsakey (soonest end) before it
		assertEquals("0", new Integrity().verify("m", "ROTATION", new Integrity().sign("m", "ROTATION")));
	}

	/**
	 * Each case expects its own error number, so a change that folds two of these outcomes into
	 * one error shows up here.
	 */
	@Test
	void badConfigurationIsRefused() {
		assertError(SecurityErrors.ERROR_NO_CONFIG_FOUND, () -> new Integrity().sign("m", "NOSUCHOPERATION"));
		assertError(SecurityErrors.ERROR_NO_CONFIG_FOUND, () -> new Integrity().sign("m", "VERIFYONLY"));
		assertError(SecurityErrors.ERROR_KEYSTORE_NOT_EXIST, () -> new Integrity().sign("m", "BADNAME"));
		assertError(SecurityErrors.ERROR_INVALID_ENTRY_PSWD, () -> new Integrity().sign("m", "BADENTRYPASSWORD"));
		assertError(SecurityErrors.ERROR_INVALID_REQUEST, () -> new Integrity().sign(null, "RSA"));
	}

	/**
	 * A jbc request lists the algorithm, keystore name, store password, entry alias and entry
	 * password, then three more settings and the message. The tenth value holds the signature: it
	 * is empty when signing HMAC, with further values after it, and holds the MAC when verifying.
	 * The RSA requests stop at the message, and verify only appends the signature as the tenth
	 * value.
	 */
	@Test
	void jbcRequestsCarryTheirOwnKeysAndCompliance() throws Exception {
		String sign = request("HmacSHA256", "teststore", "storepass", "hmackey", "keypass", "bidirectional", "false",
				"30", "pay 100", "", "SwiftLAU");
		String mac = new com.fendenor.security.jbc.Integrity().sign(sign);
		assertTrue(mac.matches("[0-9A-F]{64}"), mac);
		String verify = request("HmacSHA256", "teststore", "storepass", "hmackey", "keypass", "bidirectional", "false",
				"30", "pay 100", mac, "SwiftLAU", "TEXT");
		assertEquals("0", new com.fendenor.security.jbc.Integrity().verify(verify));

		String rsa = request("SHA256withRSA", "teststore", "storepass", "rsakey", "keypass", "unidirectional", "false",
				"30", "pay 100");
		String signature = new com.fendenor.security.jbc.Integrity().sign(rsa);
		assertEquals("0", new com.fendenor.security.jbc.Integrity().verify(rsa + MISecurityConstants.sVM + signature));
	}

	/**
	 * Each request differs from a working RSA request in one value: an empty message, a wrong
	 * store password, a wrong entry password, a keystore name with a parent-folder step, or a
	 * verify with no signature. A wrong store password and the ../ name both give
	 * ERROR_KEYSTORE_NOT_EXIST.
	 */
	@Test
	void jbcRequestsWithBadValuesAreRefused() {
		com.fendenor.security.jbc.Integrity integrity = new com.fendenor.security.jbc.Integrity();
		assertError(SecurityErrors.ERROR_INVALID_REQUEST, () -> integrity.sign(request("SHA256withRSA", "teststore",
				"storepass", "rsakey", "keypass", "unidirectional", "false", "30", "")));
		assertError(SecurityErrors.ERROR_KEYSTORE_NOT_EXIST, () -> integrity.sign(request("SHA256withRSA", "teststore",
				"wrongpass", "rsakey", "keypass", "unidirectional", "false", "30", "m")));
		assertError(SecurityErrors.ERROR_INVALID_ENTRY_PSWD, () -> integrity.sign(request("SHA256withRSA", "teststore",
				"storepass", "rsakey", "wrongpass", "unidirectional", "false", "30", "m")));
		assertError(SecurityErrors.ERROR_KEYSTORE_NOT_EXIST, () -> integrity.sign(request("SHA256withRSA", "../teststore",
				"storepass", "rsakey", "keypass", "unidirectional", "false", "30", "m")));
		assertError(SecurityErrors.ERROR_INVALID_REQUEST, () -> integrity.verify(request("SHA256withRSA", "teststore",
				"storepass", "rsakey", "keypass", "unidirectional", "false", "30", "m")));
	}

	@Test
	void withoutALocationTheKeystoreIsReadFromTheDatabase() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive after this connection closes, so
		// the code under test still finds the table when it opens its own connection.
		String url = "jdbc:h2:mem:keystores;DB_CLOSE_DELAY=-1";
		try (Connection db = DriverManager.getConnection(url, "sa", "sa")) {
			db.createStatement().execute("CREATE TABLE TEMN_KEYSTORE (RECID VARCHAR(64), KEYSTORERECORD BLOB)");
			PreparedStatement insert = db.prepareStatement("INSERT INTO TEMN_KEYSTORE VALUES (?, ?)");
			// The RECID dbstore is the keystore name the request then gives, and the record is
			// stored Base64-encoded.
			insert.setString(1, "dbstore");
			insert.setBytes(2, Base64.getEncoder().encode(keystore));
			insert.execute();
		}
		// With the location property cleared, keystores come from the database named by these
		// properties. The finally block restores the location so that later tests still find the
		// file store.
		String location = System.clearProperty(LOCATION);
		System.setProperty("temn.keystore.database.url", url);
		System.setProperty("temn.keystore.database.driver", "org.h2.Driver");
		System.setProperty("temn.keystore.database.user", "sa");
		System.setProperty("temn.keystore.database.password", "sa");
		try {
			String rsa = request("SHA256withRSA", "dbstore", "storepass", "rsakey", "keypass", "unidirectional", "false",
					"30", "pay 100");
			String signature = new com.fendenor.security.jbc.Integrity().sign(rsa);
			assertEquals("0", new com.fendenor.security.jbc.Integrity().verify(rsa + MISecurityConstants.sVM + signature));
		} finally {
			System.clearProperty("temn.keystore.database.url");
			System.setProperty(LOCATION, location);
		}
	}

	@Test
	void digestIsTheUrlSafeSha256OfTheMessage() throws Exception {
		byte[] sha = MessageDigest.getInstance("SHA-256").digest("pay 100".getBytes(StandardCharsets.UTF_8));
		assertEquals(Base64.getUrlEncoder().encodeToString(sha), KeyProcessing.digest("pay 100"));
		assertNotEquals(KeyProcessing.digest("pay 100"), KeyProcessing.digest("pay 900"));
	}
}
