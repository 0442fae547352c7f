/*
 * Signs and verifies messages with keys from keystores, either as plain text (HMAC or public-key
 * signatures) or as enveloped XML signatures. sign and verify first build a key list through
 * parseRequest, which reads settings and keystore entries from a delimited request string, or
 * through loadConfig, which reads them from a named operation in conf/KeyConfig.json. Both loaders
 * store the algorithm, message bytes, compliance mode, digest algorithm and, for text
 * verification, the decoded signature in instance fields, and the signing code then reads those
 * fields. A loader must therefore run before signWithHMAC or any signing step, and settings a
 * later request leaves out keep their values from the earlier call on the same instance.
 */
package com.fendenor.security.jbc;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.security.SecurityErrors;
import com.fendenor.security.FendenorSecurityException;
import com.fendenor.security.java.KeyValidation;
import com.fendenor.security.java.MIKeyFactory;
import com.fendenor.security.java.MISecurityConstants;
import com.fendenor.security.java.MISecurityConstants.MessageType;
import com.fendenor.security.java.SignatureAlgorithms;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.bouncycastle.util.encoders.Hex;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

public class KeyProcessing {
	final static Logger logger = LoggerFactory.getLogger("SECURITY");
	/**
	 * Expiry warning threshold handed to KeyValidation.getValidKeyList; overwritten by value 8 of
	 * the request or by WARN.EXPIRY of the config.
	 */
	public int expiryWarning = 1;
	/**
	 * Algorithm name passed to Mac, Signature and SignatureAlgorithms; in the XML path a null
	 * value selects an SHA-1 default by key type.
	 */
	String algorithm = null;
	/**
	 * parseRequest fills this with value 9 of the request only, while loadConfig fills it with the
	 * whole request.
	 */
	byte[] message = null;
	/**
	 * For text verification, the supplied signature to compare against; for signing, the raw
	 * result before encoding.
	 */
	byte[] signature;
	/**
	 * A case-insensitive "SwiftLAU" switches text signatures to upper-case hex; loadConfig may set
	 * this to null, which the null checks allow for.
	 */
	String complaince = new String();
	final int isSignMethod = 1;
	final int isVerifyMethod = 2;
	MessageType messageType = MessageType.Text;
	/**
	 * The XML Signature SHA-1 digest URI; sign maps "SHA1", "SHA256" and "SHA512" to URIs and
	 * passes any other value through as a URI.
	 */
	private String digestAlg = "http://www.w3.org/2000/09/xmldsig#sha1";

	/**
	 * Signs with the single key chosen by KeyValidation.getKey and returns either an encoded text
	 * signature or the whole signed XML document as a string.
	 */
	public String sign(String request, String configName, MessageType messageType) throws Exception {
		logger.info("Sign Request is processed");
		if (messageType != null) {
			this.setMessageType(messageType);
		}
		try {
			List<MIKeyFactory> keys = null;
			// A config name selects the JSON config path; without one, keys and settings come from
			// the request string itself.
			if (configName != null) {
				keys = loadConfig(request, configName, false, null);
			} else {
				keys = parseRequest(request, false);
			}

			// sign the request and return the signature value
			Key key = KeyValidation.getKey(keys);
			// The message type may have been changed by parseRequest from value 12, so it is read
			// after loading rather than from the parameter.
			switch (this.getMessageType()) {
			case Text:
				if (key instanceof SecretKey) {
					signature = signWithHMAC(key);
				} else if (key instanceof PrivateKey) {
					java.security.Signature signer = java.security.Signature.getInstance(algorithm);
					signer.initSign((PrivateKey) key);
					signer.update(message);
					signature = signer.sign();
				}
				break;
			case XML:
				XMLSignatureFactory sigFactory = XMLSignatureFactory.getInstance("DOM");
				String digestAlgorithm = digestAlg;
				// For example digestAlg "SHA256" becomes DigestMethod.SHA256, while the default
				// URI matches no case and is used unchanged.
				switch (digestAlg) {
				case "SHA1":
					digestAlgorithm = DigestMethod.SHA1;
					break;
				case "SHA256":
					digestAlgorithm = DigestMethod.SHA256;
					break;
				case "SHA512":
					digestAlgorithm = DigestMethod.SHA512;
					break;
				default:
					break;
				}

				// The empty URI with the enveloped transform makes the digest cover the whole
				// document minus the signature element itself.
				Reference ref = sigFactory.newReference("", sigFactory.newDigestMethod(digestAlgorithm, null),
						Collections.singletonList(
								sigFactory.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)),
						null, null);
				// Create the SignedInfo.

				String sigAlgorithm = null;
				// With no configured algorithm, a secret key gets HMAC-SHA1 and a private key gets
				// RSA-SHA1; otherwise the upper-cased name is looked up as a URI.
				if (algorithm == null) {
					if (key instanceof SecretKey) {
						sigAlgorithm = SignatureMethod.HMAC_SHA1;
					} else if (key instanceof PrivateKey) {
						sigAlgorithm = SignatureMethod.RSA_SHA1;
					}
				} else {
					sigAlgorithm = SignatureAlgorithms.getInstance().getURI(algorithm.toUpperCase());
				}

				SignedInfo si = sigFactory.newSignedInfo(
						sigFactory.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE,
								(C14NMethodParameterSpec) null),
						sigFactory.newSignatureMethod(sigAlgorithm, null), Collections.singletonList(ref));

				// Create KeyInfo
				KeyInfoFactory kif = sigFactory.getKeyInfoFactory();

				// The X509Data carries both the subject name string and the certificate taken from
				// the key list.
				List x509Content = new ArrayList();
				x509Content.add(KeyValidation.getCertificate(keys).getSubjectX500Principal().getName());
				x509Content.add(KeyValidation.getCertificate(keys));

				KeyInfo ki = kif.newKeyInfo(Collections.singletonList(kif.newX509Data(x509Content)));

				// Instantiate the document to be signed.
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				dbf.setNamespaceAware(true);
				// External entities are turned off so parsing the message does not pull in outside
				// content.
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				Document document = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(message));
				// Signing against the root element places the Signature element as a child of the
				// root.
				DOMSignContext signContext = new DOMSignContext(key, document.getDocumentElement());

				// Create the XMLSignature (but don't sign it yet).
				XMLSignature signature = sigFactory.newXMLSignature(si, ki);

				// Sign the document.
				signature.sign(signContext);

				// The signed DOM is serialized and returned here, so XML results skip the hex or
				// Base64 encoding below.
				Transformer transformer = TransformerFactory.newInstance().newTransformer();
				StreamResult streamResult = new StreamResult(new StringWriter());
				DOMSource source = new DOMSource(document);
				transformer.transform(source, streamResult);
				return streamResult.getWriter().toString();
			default:
				break;
			}
		} catch (NoSuchAlgorithmException nsae) {
			logger.error("Exception: Invalid Algorithm provided");
			throw new FendenorSecurityException(SecurityErrors.ERROR_ALGORITHM_NOTSUPPORTED, nsae);
		} catch (Exception e) {
			logger.error("Exception " + e.getMessage());
			throw e;
		}
		// For example, a 32-byte HMAC-SHA256 becomes 64 upper-case hex characters in SwiftLAU
		// mode, otherwise 44 URL-safe Base64 characters ending in one '='.
		if (complaince != null && complaince.equalsIgnoreCase("SwiftLAU")) {
			logger.info("swift complaince is set");
			return Hex.toHexString(signature).toUpperCase();
		} else {
			return Base64.getUrlEncoder().encodeToString(signature);
		}

	}

	/**
	 * Returns "0" when any loaded key verifies, "1" for some failures, and throws for others,
	 * depending on message type and exception.
	 */
	public String verify(String request, String configName, String signature, MessageType messageType)
			throws Exception {
		if (messageType != null) {
			this.setMessageType(messageType);
		}
		logger.info("Verify Request is processed");
		try {
			List<MIKeyFactory> keys = null;

			// Check for Group, If exist do loadconfig() else do parseRequest()
			if (configName != null) {
				// The signature string goes to loadConfig for decoding; parseRequest instead reads
				// it from value 10 of the request.
				keys = loadConfig(request, configName, true, signature);
			} else {
				keys = parseRequest(request, true);
			}

			// Verify Request using key/keyConfig user
			Iterator<MIKeyFactory> iterator = keys.iterator();
			// Keys are tried in list order; the first success returns "0", and only the last key's
			// failure ends the attempt.
			while (iterator.hasNext()) {
				Key key = iterator.next().getKey();
				byte[] expected = null;
				switch (this.getMessageType()) {
				case Text:
					if (key instanceof SecretKey) {
						expected = signWithHMAC(key);
						if (complaince != null && complaince.equalsIgnoreCase("SwiftLAU")) {
							// In SwiftLAU mode the stored signature is the raw bytes of the hex
							// text, so the expected value is turned into upper-case hex bytes;
							// lower-case hex input does not match.
							expected = Hex.toHexString(expected).toUpperCase().getBytes();
						}
						// isEqual compares both length and contents of the two arrays.
						if (MessageDigest.isEqual(expected, this.signature)) {
							return "0";
						} else if (!iterator.hasNext()) {
							throw new FendenorSecurityException(SecurityErrors.ERROR_VERFICATION_FAILED);
						}
					} else if (key instanceof PublicKey) {
						java.security.Signature signer = java.security.Signature.getInstance(algorithm);
						signer.initVerify((PublicKey) key);
						signer.update(message);
						if (signer.verify(this.signature)) {
							return "0";
						} else if (!iterator.hasNext()) {
							throw new FendenorSecurityException(SecurityErrors.ERROR_VERFICATION_FAILED);
						}
					}
					break;
				case XML:
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					dbf.setNamespaceAware(true);
					dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					// The message is parsed again for every key tried.
					Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(message));

					// Find Signature element.
					NodeList nl = doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
					// A message without a Signature element fails as an invalid request whichever
					// key is current.
					if (nl.getLength() == 0) {
						logger.error("Cannot find Signature element");
						throw new FendenorSecurityException(SecurityErrors.ERROR_INVALID_REQUEST,
								"Cannot find Signature element");
					}

					XMLSignatureFactory sigFactory = XMLSignatureFactory.getInstance("DOM");
					// Only the first Signature element is validated, against the current key given
					// directly rather than one chosen from the document's KeyInfo.
					DOMValidateContext valContext = new DOMValidateContext(key, nl.item(0));

					XMLSignature signatures = sigFactory.unmarshalXMLSignature(valContext);
					boolean coreValidity = signatures.validate(valContext);

					if (coreValidity) {
						return "0";
					} else if (!iterator.hasNext()) {
						logger.error("Signature failed core validation");
						return "1";
					}
				default:
					break;
				}

			}
		} catch (UnsupportedEncodingException e) {
			logger.error("Exception " + e.getMessage());
		} catch (java.security.InvalidKeyException e) {
			logger.error("Exception " + e.getMessage());
		} catch (NoSuchAlgorithmException e) {
			logger.error("Exception " + e.getMessage());
			throw new FendenorSecurityException(SecurityErrors.ERROR_ALGORITHM_NOTSUPPORTED, e);
		} catch (SignatureException e) {
			logger.error("Exception " + e.getMessage());
			throw new FendenorSecurityException(SecurityErrors.ERROR_INVALID_REQUEST, e);
		} catch (SAXParseException se) {
			logger.error("Exception " + se.getMessage());
			throw new FendenorSecurityException(SecurityErrors.ERROR_INVALID_REQUEST, se);
		} catch (Exception e) {
			logger.error("Exception " + e.getMessage());
			throw e;
		}
		// Also reached when the key types matched none of the text branches.
		logger.error("Verification failed");
		return "1";

	}

	/**
	 * Returns the SHA-256 of the UTF-8 bytes in URL-safe Base64, for example always 44 characters
	 * with one '=' for the 32-byte digest.
	 */
	public static String digest(String message) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		return Base64.getUrlEncoder().encodeToString(
				MessageDigest.getInstance("SHA-256").digest(message.getBytes("UTF8")));
	}

	/**
	 * Computes an HMAC over the message field with the algorithm field, so a loader must have set
	 * both first.
	 */
	public byte[] signWithHMAC(Key object) throws Exception {
		byte[] data = null;
		try {
			Mac m = Mac.getInstance(algorithm);
			m.init(object);
			m.update(message);
			data = m.doFinal();
		} catch (NoSuchAlgorithmException nsae) {
			logger.error("Exception: Invalid Algorithm provided");
			throw new FendenorSecurityException(SecurityErrors.ERROR_ALGORITHM_NOTSUPPORTED, nsae);
		} catch (InvalidKeyException e) {
			logger.error("Exception: Invalid Key provided");
			throw new FendenorSecurityException(SecurityErrors.ERROR_INVALID_REQUEST, e);
		}
		return data;
	}

	/**
	 * Reads request-wide settings from entry 1, then builds a key list from each entry's keystore
	 * values.
	 */
	public List<MIKeyFactory> parseRequest(String request, boolean isVerifyMethod) throws Exception {
		String keystoreName = null;
		String keystorePassword = null;
		String entryName = null;
		String entryPassword = null;
		String entryType = null;
		MIKeyFactory keys = null;
		String checkSign = null;
		logger.debug("Parse the request");
		List<MIKeyFactory> keyFactories = new ArrayList<MIKeyFactory>();
		// Entry 1 holds the algorithm (1), expiry warning (8), message (9), signature (10),
		// compliance (11), message type (12) and digest algorithm (13).
		algorithm = KeyValidation.FIELD(request, 1, 1, 1);
		// Integer.parseInt throws NumberFormatException if value 8 is missing or not a whole
		// number.
		expiryWarning = Integer.parseInt(KeyValidation.FIELD(request, 1, 8, 1));
		String messageValue = KeyValidation.FIELD(request, 1, 9, 1);
		if (messageValue == null || messageValue.isEmpty()) {
			logger.error("Exception: Empty Message passed");
			throw new FendenorSecurityException(SecurityErrors.ERROR_INVALID_REQUEST);
		}
		message = messageValue.getBytes("UTF8");
		complaince = KeyValidation.FIELD(request, 1, 11, 1);
		String messageTypeValue = KeyValidation.FIELD(request, 1, 12, 1);
		// "TEXT" or "XML" in any case overrides the type set by the caller; any other value keeps
		// the current type.
		if (messageTypeValue != null) {
			switch (messageTypeValue.toUpperCase()) {
			case "TEXT":
				this.messageType = MessageType.Text;
				break;
			case "XML":
				this.messageType = MessageType.XML;
				break;
			default:
				break;
			}
		}
		String digestAlgValue = KeyValidation.FIELD(request, 1, 13, 1);
		// A missing digest value keeps whatever digestAlg held before.
		if (digestAlgValue != null)
			digestAlg = digestAlgValue;

		// Only text verification needs a separate signature; an XML signature sits inside the
		// message.
		if (this.messageType.equals(MessageType.Text)) {
			if (isVerifyMethod) { 
				checkSign = KeyValidation.FIELD(request, 1, 10, 1);
				if (checkSign == null || checkSign.isEmpty()) {
					logger.error("Exception: Signature not available in verify request");
					throw new FendenorSecurityException(SecurityErrors.ERROR_INVALID_REQUEST);
				}
				try {
					// SwiftLAU keeps the hex text as bytes, while other modes decode URL-safe
					// Base64, whose bad input raises IllegalArgumentException.
					if (complaince != null && complaince.equalsIgnoreCase("SwiftLAU")) {
						signature = checkSign.getBytes();
					} else {
						signature = Base64.getUrlDecoder().decode(checkSign);
					}
				} catch (IllegalArgumentException e) {
					logger.error("Exception: Invalid signature passed for verify request");
					throw new FendenorSecurityException(SecurityErrors.ERROR_INVALID_REQUEST);
				}

			}

		}

		// Each separator starts another entry, so a request with two separator matches yields
		// three entries.
		int fieldCount = count(request, MISecurityConstants.sFM) + 1;

		for (int pos = 1; pos <= fieldCount; pos++) {

			// Values 2 to 7 are read per entry, so each entry names its own keystore and key.
			keystoreName = KeyValidation.FIELD(request, pos, 2, 1);
			keystorePassword = KeyValidation.FIELD(request, pos, 3, 1);
			entryName = KeyValidation.FIELD(request, pos, 4, 1);
			entryPassword = KeyValidation.FIELD(request, pos, 5, 1);
			entryType = KeyValidation.FIELD(request, pos, 6, 1);
			String isGrace = KeyValidation.FIELD(request, pos, 7, 1);

			if (keystoreName.isEmpty() || entryName.isEmpty()) {
				logger.error("Exception: KeystoreName or Entry Name is empty");
				throw new FendenorSecurityException(SecurityErrors.ERROR_INVALID_REQUEST);
			}

			// Keystore names may hold only letters, digits and spaces, so "store 1" passes and
			// "../store" is rejected.
			Pattern p = Pattern.compile("[^a-z0-9 ]", Pattern.CASE_INSENSITIVE);
			if (p.matcher(keystoreName).find()) {
				logger.error("Invalid Keystore Name. Remove invalid characters.");
				throw new FendenorSecurityException(SecurityErrors.ERROR_KEYSTORE_NOT_EXIST);
			}

			keys = KeyValidation.getValidKeyList(keystoreName, keystorePassword, entryName, entryPassword, entryType,
					isVerifyMethod, isGrace, expiryWarning, KeyValidation.loadProperties());
			// A null result, such as for an unusable entry, is skipped rather than failing the
			// request.
			if (keys != null) {
				keyFactories.add(keys);
			}
		}

		// If every entry was skipped, the request fails with ERROR_ENTRY_EXPIRED.
		if (keyFactories.isEmpty()) {
			logger.error("Exception: All Keys got expired");
			throw new FendenorSecurityException(SecurityErrors.ERROR_ENTRY_EXPIRED);
		}

		// These calls act on the list; their return values are not used.
		if (isVerifyMethod) {
			KeyValidation.getVerifyKeyList(keyFactories);
		} else {
			KeyValidation.getSignKeyList(keyFactories);
		}

		return keyFactories;
	}

	/**
	 * The target is compiled as a regular expression, so its metacharacters count; count("a;b;c",
	 * ";") returns 2 non-overlapping matches.
	 */
	public static int count(String str, String target) {
		int count = 0;
		Pattern p = Pattern.compile(target);
		Matcher m = p.matcher(str);
		while (m.find()) {
			count++;
		}
		return count;
	}

	/**
	 * Loads key entries and settings for a named operation from conf/KeyConfig.json, keeping only
	 * entries whose USED.FOR lists SIGN or VERIFY as requested.
	 */
	public List<MIKeyFactory> loadConfig(String request, String operation, boolean isVerifyMethod, String checkSign)
			throws Exception {
		String keystoreName = null;
		String keystorePassword = null;
		String entryName = null;
		String entryPassword = null;
		String entryType = null;
		String isGrace = null;

		MIKeyFactory keys = null;
		List<MIKeyFactory> keyFactories = new ArrayList<MIKeyFactory>();
		Reader reader = null;
		boolean used = false;

		try {
			// Unlike parseRequest, the whole request becomes the message to sign or verify.
			message = request.getBytes("UTF8");

			// The class's own loader is tried first, then the thread's context class loader.
			InputStream inputStream = KeyProcessing.class.getClassLoader()
					.getResourceAsStream("conf/KeyConfig.json");

			if (inputStream == null) {
				logger.info("conf/KeyConfig.json not found in resource stream");
				inputStream = Thread.currentThread().getContextClassLoader()
						.getResourceAsStream("conf/KeyConfig.json");
			}

			reader = new InputStreamReader(inputStream);
			JSONParser parser = new JSONParser();
			JSONObject jsonObject = (JSONObject) parser.parse(reader);
			// The operation name selects a top-level object; a missing one gives
			// ERROR_NO_CONFIG_FOUND.
			JSONObject jsonOperation = (JSONObject) jsonObject.get(operation);

			if (jsonOperation == null) {
				logger.error("conf/KeyConfig.json not found");
				throw new FendenorSecurityException(SecurityErrors.ERROR_NO_CONFIG_FOUND);
			}
			JSONArray jsonArray = (JSONArray) jsonOperation.get("Entries");
			Iterator itr = jsonArray.iterator();
			JSONObject entry, usedEntry = null;
			// json-simple parses integers as Long, hence the cast; a missing WARN.EXPIRY throws
			// NullPointerException on unboxing.
			long warnExpiry = (long) jsonOperation.get("WARN.EXPIRY");
			expiryWarning = (int) warnExpiry;
			while (itr.hasNext()) {

				entry = (JSONObject) itr.next();
				keystoreName = (String) entry.get("KEYSTORE.NAME");
				keystorePassword = (String) entry.get("KEYSTORE.ENCRYPTED.PASSWORD");
				entryName = (String) entry.get("ENTRY.NAME");
				entryPassword = (String) entry.get("ENTRY.ENCRYPTED.PASSWORD");
				entryType = (String) entry.get("ENTRY.TYPE");

				if (keystoreName.isEmpty() || entryName.isEmpty()) {
					throw new FendenorSecurityException(SecurityErrors.ERROR_INVALID_REQUEST);
				}

				Pattern p = Pattern.compile("[^a-z0-9 ]", Pattern.CASE_INSENSITIVE);
				if (p.matcher(keystoreName).find()) {
					logger.error("Invalid Keystore Name. Remove invalid characters.");
					throw new FendenorSecurityException(SecurityErrors.ERROR_KEYSTORE_NOT_EXIST);
				}

				// whether this entry is configured for the requested operation
				boolean entryUsed = false;
				// Reset per entry so USE.GRACE is read from the matching USED.FOR object of this
				// entry only.
				usedEntry = null;
				JSONArray usedArray = (JSONArray) entry.get("USED.FOR");
				Iterator usedItr = usedArray.iterator();
				while (usedItr.hasNext()) {
					usedEntry = (JSONObject) usedItr.next();
					String oper = (String) usedEntry.get("OPERATION");
					// The first USED.FOR object whose OPERATION matches, ignoring case, marks the
					// entry as usable.
					if (isVerifyMethod && oper.equalsIgnoreCase("VERIFY")) {
						entryUsed = true;
						break;
					}
					if (!isVerifyMethod && oper.equalsIgnoreCase("SIGN")) {
						entryUsed = true;
						break;
					}
				}
				if (entryUsed) {
					// used records that some entry was configured, which separates
					// ERROR_NO_CONFIG_FOUND from ERROR_ENTRY_EXPIRED below.
					used = true;
					isGrace = (String) usedEntry.get("USE.GRACE");
					keys = KeyValidation.getValidKeyList(keystoreName, keystorePassword, entryName, entryPassword,
							entryType, isVerifyMethod, isGrace, (int) warnExpiry, KeyValidation.loadProperties());

					if (keys != null) {
						keyFactories.add(keys);
					}

					// The list helper runs after each configured entry, not once at the end.
					if (isVerifyMethod) {
						KeyValidation.getVerifyKeyList(keyFactories);
					} else {
						KeyValidation.getSignKeyList(keyFactories);
					}
				}
			}

			if (!used) {
				logger.error("No keys configured for sign or verify operation");
				throw new FendenorSecurityException(SecurityErrors.ERROR_NO_CONFIG_FOUND);
			}
			if (keyFactories.isEmpty()) {
				logger.error("Exception: All Keys got expired");
				throw new FendenorSecurityException(SecurityErrors.ERROR_ENTRY_EXPIRED);
			}

			// These settings are read only after at least one key was found, so failing configs
			// leave the old values.
			algorithm = (String) jsonOperation.get("ALGORITHM");
			complaince = (String) jsonOperation.get("COMPLAINCE");

			String digestAlgValue = (String) jsonOperation.get("DIGEST.ALGORITHM");
			if (digestAlgValue != null)
				digestAlg = digestAlgValue;

			if (isVerifyMethod) {
				// The message type here is the one the caller set, since loadConfig does not read
				// one; XML verification leaves the signature field unchanged.
				if (this.getMessageType() == MessageType.Text) {
					try {
						if (complaince != null && complaince.equalsIgnoreCase("SwiftLAU")) {
							signature = checkSign.getBytes();
						} else {
							signature = Base64.getUrlDecoder().decode(checkSign);
						}
					} catch (IllegalArgumentException e) {
						logger.error("Invalid Signature");
						throw new FendenorSecurityException(SecurityErrors.ERROR_INVALID_REQUEST);
					}

				}
			}

		} catch (IOException | ParseException jpe) {
			// Read and parse errors are logged and rethrown, and the finally block closes the
			// reader either way.
			logger.error("conf/KeyConfig.json not found" + jpe.getMessage());
			throw jpe;
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
		return keyFactories;
	}

	/**
	 * parseRequest may later override this value from value 12 of the request.
	 */
	public void setMessageType(MessageType messageType) {
		this.messageType = messageType;
	}

	public MessageType getMessageType() {
		return messageType;
	}

}
