/*
 * Runs the three command-line programs through main, the way a user starts them, and checks what
 * they leave behind. tCrypt rewrites one property of a properties file as encrypted text, and its
 * decrypt gives the value back. PBESecretKeyGenerator either stores values in a keystore that
 * SecurityFactory then reads, or prints one value encrypted with a named algorithm. Rotate prints
 * each input line rotated and then restored. The run helper swaps System.out and System.in around
 * each program and always puts them back, so each call's output is captured separately.
 */
package com.fendenor.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendenor.security.impl.PBESecretKeyGenerator;
import com.fendenor.security.impl.Rotate;
import com.fendenor.security.impl.StringEncrypter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The three command-line programs, run through their main as a user starts them. */
class ToolsTest {

	@TempDir
	Path dir;

	/**
	 * A null input leaves System.in as it is. The finally block puts the real streams back even
	 * when the program throws, which Rotate's wrapper can do.
	 */
	private static String run(Runnable program, String input) {
		PrintStream out = System.out;
		InputStream in = System.in;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		if (input != null) {
			System.setIn(new ByteArrayInputStream(input.getBytes()));
		}
		try {
			program.run();
		} finally {
			System.setOut(out);
			System.setIn(in);
		}
		return buffer.toString();
	}

	@Test
	void tCryptEncryptsAPropertyInPlaceAndDecryptGivesItBack() throws Exception {
		Path conf = dir.resolve("app.properties");
		// The four lines are a non-secret value, the first target, a value already starting with
		// :: that must be left alone, and a second target.
		Files.writeString(conf, "db.user=scott\ndb.password=tiger\nother.password=::kept\nmq.password=rabbit");

		run(() -> tCrypt.main(new String[] {"-conf", conf.toString(), "-pk", "db.password"}), null);

		String[] lines = Files.readString(conf).split("\n");
		assertEquals("db.user=scott", lines[0]);
		// An encrypted value is written as a space, then ::, then the cipher text; the value is
		// trimmed before it is passed to decrypt.
		assertTrue(lines[1].startsWith("db.password= ::"), lines[1]);
		String value = lines[1].substring(lines[1].indexOf('=') + 1).trim();
		// Without -key, the key is found in the conf file's folder, dir, as this decrypt shows.
		// Text without the :: marker comes back unchanged, as plain does.
		assertEquals("tiger", tCrypt.decrypt(value, dir.toString()));
		assertEquals("plain", tCrypt.decrypt("plain", dir.toString()));

		// with -key the .key is made in that folder; a value already encrypted is left alone
		Path keys = Files.createDirectory(dir.resolve("keys"));
		run(() -> tCrypt.main(new String[] {"-conf", conf.toString(), "-pk", "mq.password", "-key", keys.toString()}), null);
		run(() -> tCrypt.main(new String[] {"-conf", conf.toString(), "-pk", "other.password", "-key", keys.toString()}), null);
		String[] after = Files.readString(conf).split("\n");
		// The db.password line is unchanged by the later runs, so encrypting one property rewrites
		// no other line.
		assertEquals(lines[1], after[1]);
		assertEquals("other.password=::kept", after[2]);
		// mq.password was encrypted with -key, so it decrypts with the keys folder, not with dir.
		assertEquals("rabbit", tCrypt.decrypt(after[3].substring(after[3].indexOf('=') + 1).trim(), keys.toString()));

		// A missing conf file is reported on standard output, not by an exception.
		String missing = run(() -> tCrypt.main(new String[] {"-conf", dir.resolve("none").toString(), "-pk", "x"}), null);
		assertTrue(missing.contains("Invalid file path"), missing);
		String help = run(() -> tCrypt.main(new String[] {"-help"}), null);
		assertTrue(help.contains("-conf"), help);
	}

	@Test
	void tKeyStoreStoresValuesThatSecurityFactoryReadsBack() throws Exception {
		Path store = dir.resolve("cache.keystore");
		Path source = dir.resolve("entries.txt");
		// One key=value per line. The value keeps everything after the first =, so db gets a=b,
		// and the blank line adds nothing.
		Files.writeString(source, "db=a=b\n\nqueue=secret2\n");

		run(() -> PBESecretKeyGenerator.main(new String[] {"-keystorepassword", "storepw", "-key", "single",
				"-value", "value1", "-file", store.toString()}), null);
		// This second run writes to the same store file as the first, and single is still readable
		// afterwards, so entries are added to the file rather than replacing it.
		run(() -> PBESecretKeyGenerator.main(new String[] {"-keystorepassword", "storepw",
				"-sourcefile", source.toString(), "-file", store.toString()}), null);

		IKeyStoreSecurity fromFile = SecurityFactory.getKeyStoreSecurityInterface(store.toString(), "storepw", "PBE", null);
		assertEquals("value1", fromFile.getValue("single"));
		assertEquals("a=b", fromFile.getValue("db"));
		try (InputStream in = Files.newInputStream(store)) {
			// Given a stream, the store is read from it, and the name cache is not a file here.
			IKeyStoreSecurity fromStream = SecurityFactory.getKeyStoreSecurityInterface("cache", "storepw", "PBE", in);
			assertEquals("secret2", fromStream.getValue("queue"));
		}
		// An absent alias gives null. A wrong store password throws with the message of
		// ERROR_INVALID_KEYSTORE.
		assertEquals(null, fromFile.getValue("absent"));
		FendenorSecurityException e = assertThrows(FendenorSecurityException.class,
				() -> SecurityFactory.getKeyStoreSecurityInterface(store.toString(), "wrong", "PBE", null));
		assertEquals(SecurityErrors.ERROR_INVALID_KEYSTORE.getErrorMsg(), e.getMessage());
	}

	@Test
	void tKeyStorePrintsAValueEncryptedWithTheGivenAlgorithm() {
		// At least 24 characters, as 3DES needs. The printed cipher text decrypts with a
		// CRYPT_3DES StringEncrypter, which shows that the name DES3 selects that id.
		String initializer = "an initializer of 24 chars or more";
		String out = run(() -> PBESecretKeyGenerator.main(new String[] {"-algo", "DES3", "-initializer", initializer,
				"-value", "hidden"}), null);
		Matcher m = Pattern.compile("Encrypted value of hidden is (\\S+) for algo DES3").matcher(out);
		assertTrue(m.find(), out);
		assertEquals("hidden", new StringEncrypter(initializer, SecurityConstants.CRYPT_3DES).decrypt(m.group(1)));
	}

	@Test
	void rotatePrintsEachLineRotatedThenBack() {
		String out = run(() -> {
			try {
				Rotate.main(new String[0]);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}, "Hello, World\nabc xyz Café\n");
		// Each line is printed rotated, then rotated again back to the input; punctuation, spaces
		// and é pass through. The final empty element accounts for the trailing line separator.
		assertEquals(String.join(System.lineSeparator(), "Uryyb, Jbeyq", "Hello, World", "nop klm Pnsé", "abc xyz Café", ""), out);
	}
}
