/*
 * Defines integer algorithm ids and an enum tying each id to a display name and, for most, a JCA
 * cipher or digest name. Variants with Base64 output are formed by OR-ing a high bit into a base
 * id. The enum offers lookups by constant name or by id, and a check of which ids need a key.
 */
package com.fendenor.security;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public interface SecurityConstants {

	public static final int CRYPT_GENERAL = 0;
	public static final int CRYPT_ROT13 = 1;
	public static final int CRYPT_XOR11 = 2;
	@Deprecated
	public static final int CRYPT_RC2 = 3;
	public static final int CRYPT_BASE64 = 4;
	public static final int CRYPT_DES = 5;
	public static final int CRYPT_3DES = 6;
	@Deprecated
	public static final int CRYPT_BLOWFISH = 7;
	@Deprecated
	public static final int CRYPT_AES = 8;
	public static final int CRYPT_REAL_AES = 9;
	public static final int CRYPT_AES_GSM = 10;
	public static final int CRYPT_RC2_NEW = 11;
	public static final int CRYPT_BLOWFISH_NEW = 12;
	public static final int SECUREHASH_SHA256 = 32;
	/**
	 * Bit 30 sits clear of every base id, so OR-ing it marks Base64 output and leaves the low bits
	 * intact: CRYPT_AES_GSM 10 becomes 0x4000000A.
	 */
	public static final int CRYPT_BASE64_MASK = 0x40000000;

	public static final int SECUREHASH_SHA256_BASE64 = SECUREHASH_SHA256 | CRYPT_BASE64_MASK;
	public static final int JBASE_CRYPT_AES_BASE64 = CRYPT_AES | CRYPT_BASE64_MASK; 
	public static final int JBASE_CRYPT_AES_GSM_BASE64 = CRYPT_AES_GSM | CRYPT_BASE64_MASK;
	public static final int JBASE_CRYPT_BASE64_MASK = CRYPT_BASE64 | CRYPT_BASE64_MASK;
	@Deprecated
	public static final int JBASE_CRYPT_RC2_BASE64 = CRYPT_RC2 | CRYPT_BASE64_MASK;
	public static final int JBASE_CRYPT_RC2_NEW_BASE64 = CRYPT_RC2_NEW | CRYPT_BASE64_MASK;
	public static final int JBASE_CRYPT_DES_BASE64 = CRYPT_DES | CRYPT_BASE64_MASK;
	public static final int JBASE_CRYPT_3DES_BASE64 = CRYPT_3DES | CRYPT_BASE64_MASK;
	@Deprecated
	public static final int JBASE_CRYPT_BLOWFISH_BASE64 = CRYPT_BLOWFISH | CRYPT_BASE64_MASK;
	public static final int JBASE_CRYPT_BLOWFISH_NEW_BASE64 = CRYPT_BLOWFISH_NEW | CRYPT_BASE64_MASK;

	public enum EncryptionAlgorithm {

		ROT13(CRYPT_ROT13, "ROT13"),
		XOR11(CRYPT_XOR11, "XOR11"),
		SHA256(SECUREHASH_SHA256, "SHA256", "SHA-256"),
		AES(CRYPT_AES, "AES", "AES"),
		AES_REAL(CRYPT_REAL_AES, "AES", "AES"),
		AES_GSM(CRYPT_AES_GSM, "AES", "AES/GCM/NoPadding"),
		CRYPT_BASE64_MASK(CRYPT_BASE64, "BASE64_MASK"),
		RC2(CRYPT_RC2, "RC2", "RC2"),
		RC2NEW(CRYPT_RC2_NEW, "RC2", "RC2"),
		DES(CRYPT_DES, "DES", "DES"),
		DES3(CRYPT_3DES, "DES3", "DESede"),
		BLOWFISH(CRYPT_BLOWFISH, "BLOWFISH", "BLOWFISH"),
		BLOWFISH_NEW(CRYPT_BLOWFISH_NEW, "BLOWFISH", "BLOWFISH"),

		SHA256_BASE64(SECUREHASH_SHA256_BASE64, "SHA256", "SHA-256"),
		AES_BASE64(JBASE_CRYPT_AES_BASE64, "AES", "AES"),
		AES_GSM_BASE64(JBASE_CRYPT_AES_GSM_BASE64, "AES", "AES/GCM/NoPadding"),
		BASE64_MASK(JBASE_CRYPT_BASE64_MASK, "BASE64_MASK"),
		RC2_BASE64(JBASE_CRYPT_RC2_BASE64, "RC2", "RC2"),
		RC2_NEW_BASE64(JBASE_CRYPT_RC2_NEW_BASE64, "RC2", "RC2"),
		DES_BASE64(JBASE_CRYPT_DES_BASE64, "DES", "DES"),
		DES3_BASE64(JBASE_CRYPT_3DES_BASE64, "DES3", "DESede"),
		BLOWFISH_BASE64(JBASE_CRYPT_BLOWFISH_BASE64, "BLOWFISH", "BLOWFISH"),
		BLOWFISH_NEW_BASE64(JBASE_CRYPT_BLOWFISH_NEW_BASE64, "BLOWFISH", "BLOWFISH");

		/**
		 * name is the display text returned by getName and toString, so AES and AES_REAL both
		 * print "AES". cypherName stays null for constants built with two arguments, such as ROT13
		 * and XOR11.
		 */
		private String name = null;
		private String cypherName = null;
		/**
		 * Holds the numeric id; this is not Enum.ordinal(), which is the declaration position.
		 */
		private int ordinal = CRYPT_DES;

		EncryptionAlgorithm(int nType, String sType) {
			this.name = sType;
			this.ordinal = nType;
		}

		EncryptionAlgorithm(int nType, String sType, String cypherName) {
			this.name = sType;
			this.ordinal = nType;
			this.cypherName = cypherName;
		}

		public int intValue() {
			return this.ordinal;
		}

		public String getName() {
			return this.name;
		}

		public String getCypherName() {
			return this.cypherName;
		}

		public String toString() {
			return this.name;
		}

		/**
		 * Matches against Enum.name(), the constant identifier, not the display name: "AES_REAL"
		 * finds AES_REAL while "AES" finds only AES. No match, including null, makes list.get(0)
		 * throw IndexOutOfBoundsException.
		 */
		public static final EncryptionAlgorithm getAlgo(String algo) {
			List<EncryptionAlgorithm> list = Stream.of(EncryptionAlgorithm.values()).filter(e -> e.name().equals(algo)).collect(Collectors.toList());
			return list.get(0);
		}

		/**
		 * Compares the numeric id field. Every id in the enum is distinct, so at most one constant
		 * matches. An id with no constant, such as CRYPT_GENERAL 0, throws
		 * IndexOutOfBoundsException.
		 */
		public static final EncryptionAlgorithm getAlgo(int algo) {
			List<EncryptionAlgorithm> list = Stream.of(EncryptionAlgorithm.values()).filter(e -> e.ordinal == algo).collect(Collectors.toList());
			return list.get(0);
		}

		/**
		 * Returns false only for the five listed keyless ids. Every other value, including XOR11
		 * and ids with no enum constant, is reported as needing a key.
		 */
		public static final boolean requiresNonNullKey(int algo) {
			if ((algo == CRYPT_ROT13) ||
					(algo == JBASE_CRYPT_BASE64_MASK) ||
					(algo == SECUREHASH_SHA256) ||
					(algo == SECUREHASH_SHA256_BASE64) ||
					(algo == CRYPT_BASE64)) {
				return false;
			}
			return true;
		}
	}
}
