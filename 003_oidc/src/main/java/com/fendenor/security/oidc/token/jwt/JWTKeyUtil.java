/*
 * Loads, once at startup, the keys the token code needs from the selected OIDC provider's
 * settings: a public signing key and an optional RSA decryption key. init picks the signing key
 * source in a fixed order: an encoded public key, then an encoded certificate, then a certificate
 * file. It then reads the decryption key. Both keys live in fields that other beans read through
 * the getters once this bean is built. Parse failures in the encoded sources and in the decryption
 * key propagate out of init and abort bean creation. A failing certificate file is only logged and
 * leaves the signing key null.
 */
package com.fendenor.security.oidc.token.jwt;

import com.fendenor.security.oidc.common.OidcProviderConfig;
import com.fendenor.security.oidc.common.OidcProviderSelector;
import com.fendenor.security.oidc.common.RelyingPartyConfig;
import com.fendenor.security.oidc.common.RelyingPartySelector;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.jose4j.base64url.Base64;
import org.jose4j.jwk.JsonWebKey;
import org.jose4j.jwk.RsaJsonWebKey;
import org.jose4j.lang.JoseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("jwtKeyUtil")
public class JWTKeyUtil {

	private static final Logger logger = LoggerFactory.getLogger(JWTKeyUtil.class);

	@Autowired
	private OidcProviderConfig oidcProviderConfig;

	@Autowired
	private RelyingPartyConfig relyingPartyConfig;

	@Autowired
	private OidcProviderSelector oidcProviderSelector;

	@Autowired
	private RelyingPartySelector relyingPartySelector;

	/**
	 * Public key taken from the provider's encoded key or certificate; stays null if no source is
	 * configured or the file read fails.
	 */
	private JsonWebKey signingKey;
	/**
	 * RSA JWK read from the provider's encoded decryption property; null when that property is
	 * blank.
	 */
	private RsaJsonWebKey decryptionKey;
	/**
	 * This and decryptedJwt are filled only through their setters; init leaves them untouched.
	 */
	private String privateKeyString;
	private String decryptedJwt;

	public String getDecryptedJwt() {
		return decryptedJwt;
	}

	public void setDecryptedJwt(String decryptedJwt) {
		this.decryptedJwt = decryptedJwt;
	}

	/**
	 * Runs once after injection, so the configs and selectors are available; an exception thrown
	 * here fails creation of this bean.
	 */
	@PostConstruct
	public void init() throws IOException, CertificateException, JoseException {
		// Both return values are dropped, so these calls matter only for any effect on the
		// selectors, and they run before any getOidcProvServer read below.
		oidcProviderSelector.getProvider(oidcProviderConfig.getSelectedProvider());
		relyingPartySelector.getProvider(relyingPartyConfig.getCurrentRP());

		// An encoded public key wins over any certificate; the later branches also require that no
		// signing key is set yet, so an existing key is never replaced.
		if (StringUtils.isNotBlank(oidcProviderSelector.getOidcProvServer().getPkEncoded())) {
			logger.debug("Found an encoded public key, proceeding with this key.");
			readKeyFromEncodedString();
		} else if (getSigningKey() == null
				&& StringUtils.isNotBlank(oidcProviderSelector.getOidcProvServer().getPkCertEncoded())) {
			logger.debug(
					"Found an encoded public key certificate, reading this certificate and proceeding with this key.");
			readCertificateFromEncodedString();
		} else if (getSigningKey() == null
				&& (StringUtils.isNotBlank(oidcProviderSelector.getOidcProvServer().getPkCertFilePath())
						|| StringUtils.isNotBlank(oidcProviderSelector.getOidcProvServer().getPkCertFileClassPath()))) {
			logger.debug("Found a key certificate file path, reading this file and proceeding with this key.");
			// Reached when either a file path or a classpath location is set; readCertificateFile
			// prefers the classpath one.
			readCertificateFile();
		}
		// Runs whatever the signing branches did, including when none of them matched.
		getDecryptionKeyfromBase64EncodedProperty();
	}

	/**
	 * Get Public from {@link String}, the String is expected to be the Base64
	 * encoded string of the Pubic Key and this method Base64 decodes and derive a
	 * {@link JsonWebKey} out of it.
	 * 
	 * @throws CertificateException
	 */
	private void readKeyFromEncodedString() throws CertificateException {
		// The property is decoded twice: its Base64 decodes to UTF-8 text that is itself Base64 of
		// the X.509 public key bytes, which KeyFactory turns into an RSA public key.
		String pKeyBase64 = oidcProviderSelector.getOidcProvServer().getPkEncoded();

		byte[] decodedPk = Base64.decode(pKeyBase64);
		try {
			String decodedKey = new String(decodedPk, StandardCharsets.UTF_8);
			byte[] encodedPublicKey = Base64.decode(decodedKey);

			X509EncodedKeySpec spec = new X509EncodedKeySpec(encodedPublicKey);
			KeyFactory kf = KeyFactory.getInstance("RSA");
			JsonWebKey jWebKey = JsonWebKey.Factory.newJwk(kf.generatePublic(spec));
			setSigningKey(jWebKey);

		} catch (Exception e) {
			// Any failure, such as a non-RSA key or malformed bytes, becomes a
			// CertificateException, which aborts init.
			logger.warn("Unable to read the signing key from the key string provided", e.getMessage());
			throw new CertificateException("Failed Reading signing key from the certificate string provided", e);
		}
	}

	/**
	 * Get Certificate from {@link String}, the String is expected to be the Base64
	 * encoded string of the Certificate and this method Base64 decodes and derive a
	 * {@link JsonWebKey} out of it.
	 * 
	 */
	private void readCertificateFromEncodedString() throws CertificateException {
		// Unlike the public key path, this property is decoded once, straight to the certificate
		// bytes read by the X.509 factory.
		String certB64 = oidcProviderSelector.getOidcProvServer().getPkCertEncoded();

		byte[] encodedCert = Base64.decode(certB64);
		try (ByteArrayInputStream inputStream = new ByteArrayInputStream(encodedCert);) {

			CertificateFactory certFactory;
			certFactory = CertificateFactory.getInstance("X.509");

			X509Certificate cert = (X509Certificate) certFactory.generateCertificate(inputStream);
			JsonWebKey jWebKey;

			jWebKey = JsonWebKey.Factory.newJwk(cert.getPublicKey());
			setSigningKey(jWebKey);

		} catch (CertificateException | JoseException e) {
			logger.warn("Unable to read the signing key from the certificate string provided", e.getMessage());
			throw new CertificateException("Failed Reading signing key from the certificate string provided", e);

		} catch (IOException ioException) {
			// Only closing the in-memory stream can throw here; it is logged, and the method
			// returns normally.
			logger.warn("IO ecception while reading key from the certificate string provided", ioException.getMessage());

		}
	}

	/**
	 * Load the certificate file and derive the Public key, the source may be
	 * classpath or absolute file path
	 */
	private void readCertificateFile() throws IOException {
		// Holds whichever source gets opened, so the finally block can close it.
		InputStream fis = null;
		try {
			
			// The classpath location is checked first, so it wins when both are set.
			if (StringUtils.isNotBlank(oidcProviderSelector.getOidcProvServer().getPkCertFileClassPath())) {
				// getResourceAsStream returns null for a missing resource, which leads to the
				// warning below rather than an exception.
				fis = getClass().getClassLoader().getResourceAsStream(oidcProviderSelector.getOidcProvServer().getPkCertFileClassPath());
			} else if (StringUtils.isNotBlank(oidcProviderSelector.getOidcProvServer().getPkCertFilePath())) {
				fis = new FileInputStream(new File(oidcProviderSelector.getOidcProvServer().getPkCertFilePath()));
			}

			if (fis != null) {
				CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
				Certificate certificate = certFactory.generateCertificate(fis);
				JsonWebKey jWebKey;

				jWebKey = JsonWebKey.Factory.newJwk(certificate.getPublicKey());
				setSigningKey(jWebKey);
			} else {
				logger.warn("Error Loading the certificate file from specified path");
			}
		} catch (Exception e) {
			// Any failure, such as a missing file or a bad certificate, is only logged and leaves
			// the signing key null; init still goes on to the decryption key.
			logger.warn("Error Loading the certificate file", e.getMessage());
		} finally {
			if (fis != null) {
				// Closing can still throw an IOException, which propagates out of init.
				fis.close();
			}
		}
	}

	/**
	 * Leaves the decryption key unchanged when the property is blank.
	 */
	public void getDecryptionKeyfromBase64EncodedProperty() throws JoseException {
		if (StringUtils.isNotBlank(oidcProviderSelector.getOidcProvServer().getDecryptingJwkEncoded())) {

			logger.debug("Encoded Decryption key property found");
			RsaJsonWebKey rsaJwKey;
			try {
				String decryptB64 = oidcProviderSelector.getOidcProvServer().getDecryptingJwkEncoded();
				byte[] decodedBytes = Base64.decode(decryptB64);

				// The Base64 decodes to the JWK's JSON text; this String uses the platform default
				// charset.
				String decodedString = new String(decodedBytes);

				// The cast requires an RSA JWK; any other key type, like malformed JSON, is caught
				// below and rethrown as a JoseException.
				rsaJwKey = (RsaJsonWebKey) JsonWebKey.Factory.newJwk(decodedString);
				setDecryptionKey(rsaJwKey);

			} catch (Exception e) {
				logger.error("Unable to read the Decryption Key from the key string provided {}", e);
				throw new JoseException("Unable to read the Decryption Key from the key string provided", e);
			}
		}
	}

	public String getPrivateKeyString() {
		return privateKeyString;
	}

	public void setPrivateKeyString(String privateKeyString) {
		this.privateKeyString = privateKeyString;
	}

	public JsonWebKey getSigningKey() {
		return signingKey;
	}

	public void setSigningKey(JsonWebKey signingKey) {
		this.signingKey = signingKey;
	}

	public RsaJsonWebKey getDecryptionKey() {
		return decryptionKey;
	}

	public void setDecryptionKey(RsaJsonWebKey decryptionKey) {
		this.decryptionKey = decryptionKey;
	}
}
