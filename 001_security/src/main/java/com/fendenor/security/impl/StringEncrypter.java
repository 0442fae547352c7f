/*
 * Encrypts, decrypts, hashes or encodes strings, byte arrays and char arrays under one integer
 * algorithm code set by init. init rewrites a few alias codes, turns the pass phrase bytes into a
 * key for the cipher codes, and stores ready encryption and decryption ciphers in shared fields;
 * the ROT13, Base64 and SHA-256 codes store no key and skip cipher setup. Each public encrypt or
 * decrypt overload dispatches on the stored code. The GCM code rebuilds its cipher on every call
 * around a random IV carried at the front of the cipher text. Checked crypto failures inside the
 * overloads end in a null result.
 */
package com.fendenor.security.impl;

import com.fendenor.logger.data.LogCode;
import static com.fendenor.security.SecurityConstants.*;

import com.fendenor.security.SecurityConstants;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.util.encoders.Base64;

/**
 * This does the actual String encryption and decryption. 
 */
public class StringEncrypter extends BaseStringEncrypter {

	
        /**
         * Current encryption cipher. createEncryptionCipher stores it here and getEncyptionCipher
         * returns it unchanged; for the GCM code it is replaced on every encryption.
         */
        private Cipher ecipher;
        /**
         * Decryption counterpart of ecipher, stored by createDecryptionCipher and replaced on
         * every GCM decryption.
         */
        private Cipher dcipher;
        /**
         * Algorithm code after init has rewritten the aliases; it is -1 until init runs, and every
         * encrypt and decrypt overload dispatches on it.
         */
        protected int algorithm = -1;
        /**
         * Set only by the cipher branches of init; the ROT13, Base64 and SHA-256 codes leave it
         * untouched.
         */
        private SecretKey key = null;
        /**
         * Nothing in this class assigns it, so the ciphers init builds from it are initialised
         * with the key alone.
         */
        private AlgorithmParameterSpec paramSpec = null;
     // Size in bits
        protected final static int AES_KEY_SIZE = 256;
     // Initialisation vector length for GCM, in bytes
        protected final static int GCM_IV_LENGTH = 12;
     // Authentication tag length for GCM, in bytes
        protected final static int GCM_TAG_LENGTH = 16;
        private static final String subComponent = "CRYPTO";
		
		/**
		 * Builds an instance with a fresh random 256-bit key when the code resolves to AES; any
		 * other code throws RuntimeException. The key bytes become a String through ISO-8859-1,
		 * one char per byte, and that String goes to init as the pass phrase, so init then takes
		 * its own key length out of those bytes for the code given.
		 */
		public StringEncrypter(int algorithm) {
			try {
				SecurityConstants.EncryptionAlgorithm algo = SecurityConstants.EncryptionAlgorithm.getAlgo(algorithm);

				if (algo.getName() == SecurityConstants.EncryptionAlgorithm.AES.getName()) {
					KeyGenerator keyGenerator = KeyGenerator.getInstance(algo.getName());
					keyGenerator.init(AES_KEY_SIZE);
					SecretKey key = keyGenerator.generateKey();
					init(new String(key.getEncoded(), "ISO-8859-1"), algorithm);
				} else {
					throw new RuntimeException("Constructor only supported for AES and BLOWFISH algos.");
				}
			} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
				// Checked lookup and charset failures surface unchecked, so this constructor
				// declares no throws clause.
				throw new RuntimeException(e);
			}
        }

        
        /**
         * Failures inside init reach the caller as IllegalArgumentException.
         */
        public StringEncrypter(String  passPhrase , int algorithm) {
                init(passPhrase, algorithm);
        }

        public void init(String  passPhrase , int algorithm) {
            try {
                KeySpec keySpec = null;
                // Aliases are rewritten before dispatch: the XOR11 and AES codes run as DES, and
                // REAL_AES runs as the AES Base64 code. this.algorithm ends up holding the
                // rewritten code.
                if (algorithm == CRYPT_XOR11){
                	algorithm = CRYPT_DES;
                }
                if (algorithm == CRYPT_AES){
                	algorithm = CRYPT_DES;
                }
                if (algorithm == CRYPT_REAL_AES){
                	algorithm = JBASE_CRYPT_AES_BASE64;
                }
                // ROT13, Base64 and the two SHA-256 codes need no key, so they return before any
                // cipher is built and leave ecipher, dcipher and key as they were.
                if (algorithm == CRYPT_ROT13) {
                	
                	this.algorithm = algorithm;
                	return;
                } else 		if (algorithm == CRYPT_BASE64 || algorithm == JBASE_CRYPT_BASE64_MASK ) {
                    this.algorithm = algorithm;
                    return;
                } else 	if (algorithm == CRYPT_DES || algorithm == CRYPT_GENERAL || algorithm == JBASE_CRYPT_DES_BASE64) {
                            this.algorithm = algorithm;

                            // DESKeySpec uses the first 8 bytes of the pass phrase, encoded in the
                            // platform default charset. A shorter phrase makes it throw
                            // InvalidKeyException, which the catch below turns into
                            // IllegalArgumentException.
                            keySpec = new DESKeySpec(passPhrase.getBytes());
                            key = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
                        } else 			if (algorithm == CRYPT_3DES || algorithm == JBASE_CRYPT_3DES_BASE64) {
                            this.algorithm = algorithm;
                            byte[] tempKey = passPhrase.getBytes();
                            ByteBuffer buf = ByteBuffer.wrap(tempKey);
                            byte arr[] = new byte[24];
                            // Only the first 24 bytes form the triple-DES key: a 30-byte phrase
                            // loses its last 6 bytes, and a 23-byte phrase is rejected.
                            if (passPhrase.getBytes().length >= 24) {
                            buf.get(arr, 0, 24);
                            keySpec = new DESedeKeySpec(arr);
                            key = SecretKeyFactory.getInstance("DESede").generateSecret(keySpec);
                            } else {
                            	throw new InvalidKeySpecException("3DES key needs to be at least 24 characters");
                            }
                        } else 	if (algorithm == CRYPT_BLOWFISH || algorithm == JBASE_CRYPT_BLOWFISH_BASE64) {
                            this.algorithm = algorithm;
                            byte[] tempKey = passPhrase.getBytes();
                            ByteBuffer buf = ByteBuffer.wrap(tempKey);
                            byte arr[] = new byte[16];
                            // The plain Blowfish and RC2 codes take exactly the first 16 bytes of
                            // the phrase, giving a 128-bit key.
                            if (passPhrase.getBytes().length >= 16) {
                            buf.get(arr, 0, 16);
                            key = new SecretKeySpec(arr, "Blowfish");
                            } else {
                            	throw new InvalidKeySpecException("Blowfish key needs to be at least 16 characters");
                            }

                        } else 	if (algorithm == CRYPT_BLOWFISH_NEW || algorithm == JBASE_CRYPT_BLOWFISH_NEW_BASE64) {
                            // The NEW variants here and for RC2 below keep the whole phrase. A
                            // 20-byte phrase gives a 160-bit key, and anything under 16 bytes is
                            // refused.
                            this.algorithm = algorithm;
                            byte[] tempKey = passPhrase.getBytes();
                            ByteBuffer buf = ByteBuffer.wrap(tempKey);
                            byte arr[] = new byte[passPhrase.getBytes().length];
                            if (passPhrase.getBytes().length >= 16) {
                            buf.get(arr, 0, passPhrase.getBytes().length);
                            key = new SecretKeySpec(arr, "Blowfish");
                            } else {
                            	throw new InvalidKeySpecException("Blowfish key needs to be at least 16 characters");
                            }

                        } else 	if (algorithm == CRYPT_RC2 || algorithm == JBASE_CRYPT_RC2_BASE64) {
                            this.algorithm = algorithm;
                            byte[] tempKey = passPhrase.getBytes();
                            ByteBuffer buf = ByteBuffer.wrap(tempKey);
                            byte arr[] = new byte[16];
                            if (passPhrase.getBytes().length >= 16) {
                            buf.get(arr, 0, 16);
                            key = new SecretKeySpec(arr, SecurityConstants.EncryptionAlgorithm.RC2.getName());
                            } else {
                            	throw new InvalidKeySpecException("RC2 key needs to be at least 16 characters");
                            }                        } else 	if (algorithm == CRYPT_RC2_NEW || algorithm == JBASE_CRYPT_RC2_NEW_BASE64) {
                            this.algorithm = algorithm;
                            byte[] tempKey = passPhrase.getBytes();
                            ByteBuffer buf = ByteBuffer.wrap(tempKey);
                            byte arr[] = new byte[passPhrase.getBytes().length];
                            if (passPhrase.getBytes().length >= 16) {
                            buf.get(arr, 0, passPhrase.getBytes().length);
                            key = new SecretKeySpec(arr, SecurityConstants.EncryptionAlgorithm.RC2.getName());
                            } else {
                            	throw new InvalidKeySpecException("RC2 key needs to be at least 16 characters");
                            }                        } else 	if (algorithm == SECUREHASH_SHA256 || algorithm == SECUREHASH_SHA256_BASE64) {
                            this.algorithm = algorithm;
                            return;
                        } else	if (algorithm == JBASE_CRYPT_AES_BASE64) { 
                            this.algorithm = algorithm;
                            byte[] tempKey = passPhrase.getBytes();
                            ByteBuffer buf = ByteBuffer.wrap(tempKey);
                            byte arr[] = new byte[16];
                            // Only 16 bytes are copied, so this code always uses a 128-bit AES key
                            // whatever the phrase length.
                            if (passPhrase.getBytes().length >= 16) {
                            buf.get(arr, 0, 16);
                            
                            key = new SecretKeySpec(arr, SecurityConstants.EncryptionAlgorithm.AES.getName());
                            } else {

                            	throw new InvalidKeySpecException("AES key needs to be at least 16 characters");
                            }
	 
                        }
                        else	if (algorithm == JBASE_CRYPT_AES_GSM_BASE64) { 
                            this.algorithm = algorithm;
                            byte[] tempKey = passPhrase.getBytes();
                            ByteBuffer buf = ByteBuffer.wrap(tempKey);
                            byte arr[] = new byte[16];
                            if (passPhrase.getBytes().length >= 16) {
                            buf.get(arr, 0, 16);
                            
                            key = new SecretKeySpec(arr, SecurityConstants.EncryptionAlgorithm.AES.getName());
                            // GCM ciphers are created per call, once the IV is known
                            return;
                            } else {

                            	throw new InvalidKeySpecException("AES key needs to be at least 16 characters");
                            }
	 
                        }
                
                // init the ciphers with the given key
                ecipher = createEncryptionCipher(key, paramSpec);
                // this.algorithm is already set at this point, and both create methods read it to
                // pick the cipher transformation.
                dcipher = createDecryptionCipher(key, paramSpec);
            } catch (java.security.NoSuchAlgorithmException e) {
                           // Cipher-creation errors arrive wrapped as InvalidKeySpecException, so
                           // every failure leaves init as IllegalArgumentException carrying the
                           // LogCode text as its message.
                           LogCode message = new LogCode("COMMONCOMP", "SECURITY", subComponent, 9999, e.getMessage()) ;
                           throw new IllegalArgumentException(message.toString(), e);
            } catch (java.security.InvalidKeyException e) {
                           LogCode message = new LogCode("COMMONCOMP", "SECURITY", subComponent, 9999, e.getMessage()) ;
                           throw new IllegalArgumentException(message.toString(), e);
            }
            catch (InvalidKeySpecException ike) {
                LogCode message = new LogCode("COMMONCOMP", "SECURITY", subComponent, 9999, ike.getMessage()) ;
                throw new IllegalArgumentException(message.toString(), ike);
            }
        }

        
       	/**
       	 * Each char becomes two big-endian bytes, the bytes go through encrypt(byte[]), and the
       	 * result is paired back into chars, so binary cipher output survives as chars. A null from
       	 * the byte overload makes the back conversion throw NullPointerException.
       	 */
       	public char[] encrypt(char[] str) {
       	    // Convert the chars into bytes, two per char
       	    byte[] convertedBytes = charToBytesUTFCustom (str);
  	    // Encrypt
       	    byte[] retVal = encrypt(convertedBytes);
	    return bytesToCharUTFCustom (retVal);
       	}
	
        
       	/**
       	 * The input chars must be the ones encrypt(char[]) produced, so that the byte pairs
       	 * rebuild the exact cipher bytes.
       	 */
       	public char[] decrypt(char[] str) {
       		byte[] convertedBytes = charToBytesUTFCustom (str);
       		        // Decrypt
       		byte[] retVal = decrypt(convertedBytes);
            return bytesToCharUTFCustom (retVal);
        	}
        /**
         * Unlike the String overload, this one returns cipher output as raw bytes with no Base64
         * step.
         */
        public byte[] encrypt(byte[] str) {
        	try {
        		if (algorithm==CRYPT_ROT13) {
        			// ROT13 converts through the platform default charset in both directions.
        			return TemnEncrypt(new String(str)).getBytes();
        		} else {
        			if (algorithm==CRYPT_BASE64 || algorithm == JBASE_CRYPT_BASE64_MASK ) {
        				return new String(Base64.encode(str)).getBytes();
        			} else {
        				if (algorithm==SECUREHASH_SHA256 || algorithm == SECUREHASH_SHA256_BASE64 ) {
        					// SHA-256 yields 32 bytes; the Base64 variant returns them as 44 ASCII
        					// bytes.
        					MessageDigest md = MessageDigest.getInstance(SecurityConstants.EncryptionAlgorithm.SHA256.getCypherName());
        					md.update(str);
        					byte digest[] = md.digest();
        					if (algorithm == SECUREHASH_SHA256_BASE64 ) {
        						return new String(Base64.encode(digest)).getBytes();
        					}
        					return digest;
        				} else {
        					// Encrypt
        					return encryptWithCipher(str);
        				}
        			}}
        	} catch (javax.crypto.BadPaddingException e) {
        	 // The LogCode is built and control falls through to return null, so callers see null
        	 // for every caught failure.
        	 LogCode message = new LogCode("COMMONCOMP", "SECURITY", subComponent, 9999, "Error encrypting: " + e.getMessage()) ; 
        	}  catch (IllegalBlockSizeException e) {
                    LogCode message = new LogCode("COMMONCOMP", "SECURITY", subComponent, 9999, "Error encrypting: " + e.getMessage()) ; 
        } catch (InvalidKeySpecException e) {
                    LogCode message = new LogCode("COMMONCOMP", "SECURITY", subComponent, 9999, "Error encrypting: " + e.getMessage()) ;  
       } catch (java.security.NoSuchAlgorithmException e) {
    	    LogCode message = new LogCode("COMMONCOMP", "SECURITY", subComponent, 9999, "Error encrypting: " + e.getMessage()) ;  
        } 
        
        
        
        return null;
        }
        
       /**
        * Every branch except ROT13 encodes the input as UTF-8; ROT13 works on the chars directly.
        */
       public String encrypt(String str) {
    	   
        	try {
        		if (algorithm==CRYPT_ROT13) {
        			return TemnEncrypt(str);
        		} else {
        			if (algorithm==CRYPT_BASE64 || algorithm== JBASE_CRYPT_BASE64_MASK ) {
        				// Encode the string into bytes using utf-8
        				byte[] bytes = str.getBytes("UTF8");
        				// Encode to base64
        				return new String(Base64.encode(bytes));
        			} else {
        				if (algorithm==SECUREHASH_SHA256 || algorithm== SECUREHASH_SHA256_BASE64 ) {
        					MessageDigest md = MessageDigest.getInstance("SHA-256");
        					byte[] bytes = str.getBytes("UTF8");
        					md.update(bytes);
        					bytes = md.digest();
        					if (algorithm == SECUREHASH_SHA256_BASE64 ) {
        						return new String(Base64.encode(bytes));
        					}
        					// ISO-8859-1 maps each digest byte to exactly one char, so the 32-byte
        					// digest becomes a 32-char string that converts back to the same
        					// bytes.
        					return new String(bytes, "ISO-8859-1");
        				} else {
        					// Encode the string into bytes using utf-8
        					byte[] bytes = str.getBytes("UTF8");
        					// Encrypt, then encode bytes to base64 to get a string
        					return new String(Base64.encode(encryptWithCipher(bytes)));
        				}
        			}}
        	} catch (javax.crypto.BadPaddingException e) {
        	// As in the byte overload, a caught failure only builds a LogCode, and the method
        	// returns null.
        	LogCode message = new LogCode("COMMONCOMP", "SECURITY", subComponent, 9999, "Error encrypting: " + e.getMessage()) ;   
            } catch (InvalidKeySpecException e) {
                     LogCode message = new LogCode("COMMONCOMP", "SECURITY", subComponent, 9999, "Error encrypting: " + e.getMessage()) ;   
            } catch (UnsupportedEncodingException e) {
                     LogCode message = new LogCode("COMMONCOMP", "SECURITY", subComponent, 9999, "Error encrypting: " + e.getMessage()) ;   
           }catch (java.security.NoSuchAlgorithmException e) {
                     LogCode message = new LogCode("COMMONCOMP", "SECURITY", subComponent, 9999, "Error encrypting: " + e.getMessage()) ;   
            } catch (IllegalBlockSizeException e){ 
            	LogCode message = new LogCode("COMMONCOMP", "SECURITY", subComponent, 9999, "Error encrypting: " + e.getMessage()) ;   	
              }
        	return null;
        }

        /**
         * Expects the raw cipher bytes that encrypt(byte[]) returns. SECUREHASH_SHA256_BASE64
         * Base64-decodes the input and then runs the stored decryption cipher; every other
         * non-ROT13, non-Base64 code goes to decryptWithCipher.
         */
        public byte[] decrypt(byte[] str) {
        	try {
        		if (algorithm==CRYPT_ROT13) {
        			return TemnDecrypt(new String(str)).getBytes();
        		} else {
        			if (algorithm==CRYPT_BASE64 || algorithm == JBASE_CRYPT_BASE64_MASK ) {
        				return Base64.decode(str);
        			} else {
        				if (algorithm == SECUREHASH_SHA256_BASE64 ) {
        					// Decrypt
        					return getDecyptionCipher(key, paramSpec).doFinal(Base64.decode(str));
        				} else {
        					return decryptWithCipher(str);
        				}}}
        		}catch (javax.crypto.BadPaddingException e) {
        		LogCode message = new LogCode("COMMONCOMP", "SECURITY", subComponent, 9999, "Error decrypting: " + e.getMessage()) ;   
        	}  catch (IllegalBlockSizeException e) {
                    LogCode message = new LogCode("COMMONCOMP", "SECURITY", subComponent, 9999, "Error decrypting: " + e.getMessage()) ;   
            } catch (InvalidKeySpecException e) {
                LogCode message = new LogCode("COMMONCOMP", "SECURITY", subComponent, 9999, "Error decrypting: " + e.getMessage()) ;
            }
        	return null;
        }
        
		/**
		 * For the cipher codes this reverses encrypt(String): it Base64-decodes the input,
		 * decrypts it, and reads the result as UTF-8. Caught failures return null.
		 */
		public String decrypt(String str) {
        	try {
        		if (algorithm==CRYPT_ROT13) {
        			return TemnDecrypt(str);
        		} else {
        			if (algorithm==CRYPT_BASE64 || algorithm== JBASE_CRYPT_BASE64_MASK ) {
        				byte[] bClear = Base64.decode(str);
        				return new String(bClear);
        			} else {
        				// Decode base64 to get bytes
        				byte[] dec = Base64.decode(str);
        				// Decrypt
        				byte[] decrypted = decryptWithCipher(dec);
        				// Decode using utf-8
        				return new String(decrypted, "UTF8");
        			}}
        	} catch (javax.crypto.BadPaddingException e) {
        LogCode message = new LogCode("COMMONCOMP", "SECURITY", subComponent, 9999, "Error decrypting: " + e.getMessage()) ;  
            } catch (InvalidKeySpecException e) {
                      LogCode message = new LogCode("COMMONCOMP", "SECURITY", subComponent, 9999, "Error decrypting: " + e.getMessage()) ; 
            } catch (IllegalBlockSizeException e) { 
                     LogCode message = new LogCode("COMMONCOMP", "SECURITY", subComponent, 9999, "Error decrypting: " + e.getMessage()) ; 
            } catch (UnsupportedEncodingException e) { 
                      LogCode message = new LogCode("COMMONCOMP", "SECURITY", subComponent, 9999, "Error decrypting: " + e.getMessage()) ;
            }
        	return null;
        }

		// A GCM cipher text starts with its IV: each encryption makes a cipher with a new IV, and
		// each decryption one with the IV it reads back.
		private byte[] encryptWithCipher(byte[] clear)
				throws IllegalBlockSizeException, BadPaddingException, InvalidKeySpecException {
			// createEncryptionCipher must run before getEncyptionCipher, because the getter only
			// returns the field that create has just replaced with a cipher bound to a new random
			// 12-byte IV and a 128-bit tag. The JCE refuses a second GCM encryption with the same
			// key and IV, so the cipher cannot be reused.
			if (algorithm == JBASE_CRYPT_AES_GSM_BASE64) {
				byte[] IV = new byte[GCM_IV_LENGTH];
				new SecureRandom().nextBytes(IV);
				createEncryptionCipher(key, new GCMParameterSpec(GCM_TAG_LENGTH * 8, IV));
			}
			Cipher cipher = getEncyptionCipher(key, paramSpec);
			byte[] enc = cipher.doFinal(clear);
			// The IV is prepended to the output. For example, 5 clear bytes give 5 + 16 tag = 21
			// cipher bytes, or 33 bytes with the IV, which Base64 turns into 44 chars. Other codes
			// return the doFinal output as it is.
			if (algorithm == JBASE_CRYPT_AES_GSM_BASE64) enc = ByteBuffer.allocate(GCM_IV_LENGTH + enc.length).put(cipher.getIV()).put(enc).array();
			return enc;
		}

		private byte[] decryptWithCipher(byte[] enc)
				throws IllegalBlockSizeException, BadPaddingException, InvalidKeySpecException {
			int offset = 0;
			// The first 12 bytes are read back as the IV, and decryption starts after them: a
			// 33-byte input passes 21 bytes to doFinal and yields 5 clear bytes. A failed tag
			// check throws AEADBadTagException, which is a BadPaddingException, so the public
			// overloads return null. Input shorter than 12 bytes makes GCMParameterSpec throw
			// IllegalArgumentException.
			if (algorithm == JBASE_CRYPT_AES_GSM_BASE64) {
				createDecryptionCipher(key, new GCMParameterSpec(GCM_TAG_LENGTH * 8, enc, 0, GCM_IV_LENGTH));
				offset = GCM_IV_LENGTH;
			}
			return getDecyptionCipher(key, paramSpec).doFinal(enc, offset, enc.length - offset);
		}

		/**
		 * Ignores both arguments and returns whatever createEncryptionCipher last stored, or null
		 * if it has not run.
		 */
		@Override
		protected Cipher getEncyptionCipher(SecretKey key, AlgorithmParameterSpec paramSpec) {
			return ecipher;
		}

		/**
		 * Ignores both arguments and returns whatever createDecryptionCipher last stored, or null
		 * if it has not run.
		 */
		@Override
		protected Cipher getDecyptionCipher(SecretKey key, AlgorithmParameterSpec paramSpec) {
			return dcipher;
		}


		/**
		 * The transformation comes from the current algorithm code, so this.algorithm must be set
		 * first. A null spec means key-only init. Checked JCE failures are wrapped as
		 * InvalidKeySpecException so that callers handle a single exception type.
		 */
		@Override
		protected Cipher createEncryptionCipher(SecretKey keyVal, AlgorithmParameterSpec spec)
				throws InvalidKeySpecException {
			try {
				ecipher = Cipher.getInstance(SecurityConstants.EncryptionAlgorithm
					.getAlgo(algorithm).getCypherName());
				if (spec == null) {
					ecipher.init(Cipher.ENCRYPT_MODE, keyVal); 
				} else {
					ecipher.init(Cipher.ENCRYPT_MODE, keyVal, spec);

				}
			}catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException 
					| InvalidAlgorithmParameterException e) {

				throw new InvalidKeySpecException(e);
			} 
			
			return ecipher;
						
		}

		/**
		 * Mirrors createEncryptionCipher in decrypt mode; for GCM the spec must carry the IV read
		 * from the front of the cipher text.
		 */
		@Override
		protected Cipher createDecryptionCipher(SecretKey keyVal, AlgorithmParameterSpec spec)
				throws InvalidKeySpecException {

			try {
				dcipher = Cipher.getInstance(SecurityConstants.EncryptionAlgorithm
						.getAlgo(algorithm).getCypherName());
				if (spec == null) {
					dcipher.init(Cipher.DECRYPT_MODE, keyVal); 
				} else {
					dcipher.init(Cipher.DECRYPT_MODE, keyVal, spec);

				}
			} catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException 
					| InvalidAlgorithmParameterException e) {
				throw new InvalidKeySpecException(e);
			} 
			
			return dcipher;
						
		}
		
		/**
		 * Splits each char into its high byte and then its low byte, so the output is twice as
		 * long as the input. For example, 'é' (0x00E9) gives 0x00, 0xE9, and chars above 0xFF keep
		 * both of their bytes.
		 */
		protected static byte[] charToBytesUTFCustom(char[] str) {

		    byte[] bytes = new byte[str.length << 1];
		    for (int i = 0; i < str.length; i++) {
		        int bpos = i << 1;
		        bytes[bpos] = (byte) ((str[i] & 0xFF00) >> 8);
		        bytes[bpos + 1] = (byte) (str[i] & 0xFF);
		    }
			return bytes;
		}
		
		protected static char[] bytesToCharUTFCustom(byte[] bytes) {

		    // Pairs the bytes back into chars; an odd length drops the last byte.
		    char[] buffer = new char[bytes.length >> 1];
		    for (int i = 0; i < buffer.length; i++) {
		        int bpos = i << 1;
		        // Masking with 0xFF undoes sign extension: byte 0xE9 is -23 as a Java byte but 233
		        // once masked, so the pair 0x00, 0xE9 rebuilds 0x00E9.
		        buffer[i] = (char)(((bytes[bpos]&0x00FF)<<8) + (bytes[bpos+1]&0x00FF));
		    }
			return buffer;
		}
		
		
	    /**
	     * Rotates ASCII letters 13 places within their case and leaves everything else unchanged,
	     * non-ASCII letters included. For example, 'n' gives ('n' - 'a' + 13) % 26 = 0, which is
	     * 'a'.
	     */
	    private static char encrypt( char c ) {
	        if ( c < 128 && Character.isLetter( c ) ) {
	            char base = Character.isUpperCase( c ) ? 'A' : 'a';
	            return (char) ( base + ( ( c - base + 13 ) % 26 ) ); 
	        } else return c;
	    }
	 
	    /**
	     * Applies the rotation one char at a time, building a new string.
	     */
	    public static String TemnEncrypt( String s ) {
	        String result = "";
	        for ( int i = 0; i < s.length(); i++ ) {
	            result += ( encrypt( s.charAt( i ) ) );
	        }
	 
	        return result;
	    }
	 
	    /**
	     * Uses the same rotation as TemnEncrypt, because two shifts of 13 add up to 26 and bring
	     * every letter back.
	     */
	    public static String TemnDecrypt( String s ) {
	        String result = "";
	        for ( int i = 0; i < s.length(); i++ ) {
	            result += ( encrypt( s.charAt( i ) ) );
	        }
	 
	        return result;
	    }


}
