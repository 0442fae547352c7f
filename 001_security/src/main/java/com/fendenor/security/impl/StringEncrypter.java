package com.fendenor.security.impl;

import com.fendenor.logger.data.LogCode;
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

	
        private Cipher ecipher;
        private Cipher dcipher;
        protected int algorithm = -1;
        private SecretKey key = null;
        private AlgorithmParameterSpec paramSpec = null;
     // Size in bits
        protected final static int AES_KEY_SIZE = 256;
     // Initialisation vector length for GCM, in bytes
        protected final static int GCM_IV_LENGTH = 12;
     // Authentication tag length for GCM, in bytes
        protected final static int GCM_TAG_LENGTH = 16;
        private static final String subComponent = "CRYPTO";
		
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
				throw new RuntimeException(e);
			}
        }

        
        public StringEncrypter(String  passPhrase , int algorithm) {
                init(passPhrase, algorithm);
        }

        public void init(String  passPhrase , int algorithm) {
            try { // map algorithms 2 and 8 to 5, and 9 to 1073741832
                KeySpec keySpec = null;
                if (algorithm == 2){
                	algorithm = 5;
                }
                if (algorithm == 8){
                	algorithm = 5;
                }
                if (algorithm == 9){
                	algorithm = 1073741832;
                }
                // values offset by 1073741824 (0x40000000) are variants of the base algorithm ids
                if (algorithm == 1) {
                	
                	this.algorithm = algorithm;
                	return;
                } else 		if (algorithm == 4 || algorithm == 1073741828 ) {
                    this.algorithm = algorithm;
                    return;
                } else 	if (algorithm == 5 || algorithm == 0 || algorithm == 1073741829) {
                            this.algorithm = algorithm;

                            keySpec = new DESKeySpec(passPhrase.getBytes());
                            key = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
                        } else 			if (algorithm == 6 || algorithm == 1073741830) {
                            this.algorithm = algorithm;
                            byte[] tempKey = passPhrase.getBytes();
                            ByteBuffer buf = ByteBuffer.wrap(tempKey);
                            byte arr[] = new byte[24];
                            if (passPhrase.getBytes().length >= 24) {
                            buf.get(arr, 0, 24);
                            keySpec = new DESedeKeySpec(arr);
                            key = SecretKeyFactory.getInstance("DESede").generateSecret(keySpec);
                            } else {
                            	throw new InvalidKeySpecException("3DES key needs to be at least 24 characters");
                            }
                        } else 	if (algorithm == 7 || algorithm == 1073741831) {
                            this.algorithm = algorithm;
                            byte[] tempKey = passPhrase.getBytes();
                            ByteBuffer buf = ByteBuffer.wrap(tempKey);
                            byte arr[] = new byte[16];
                            if (passPhrase.getBytes().length >= 16) {
                            buf.get(arr, 0, 16);
                            key = new SecretKeySpec(arr, "Blowfish");
                            } else {
                            	throw new InvalidKeySpecException("Blowfish key needs to be at least 16 characters");
                            }

                        } else 	if (algorithm == 12 || algorithm == 1073741836) {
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

                        } else 	if (algorithm == 3 || algorithm == 1073741827) {
                            this.algorithm = algorithm;
                            byte[] tempKey = passPhrase.getBytes();
                            ByteBuffer buf = ByteBuffer.wrap(tempKey);
                            byte arr[] = new byte[16];
                            if (passPhrase.getBytes().length >= 16) {
                            buf.get(arr, 0, 16);
                            key = new SecretKeySpec(arr, SecurityConstants.EncryptionAlgorithm.RC2.getName());
                            } else {
                            	throw new InvalidKeySpecException("RC2 key needs to be at least 16 characters");
                            }                        } else 	if (algorithm == 11 || algorithm == 1073741835) {
                            this.algorithm = algorithm;
                            byte[] tempKey = passPhrase.getBytes();
                            ByteBuffer buf = ByteBuffer.wrap(tempKey);
                            byte arr[] = new byte[passPhrase.getBytes().length];
                            if (passPhrase.getBytes().length >= 16) {
                            buf.get(arr, 0, passPhrase.getBytes().length);
                            key = new SecretKeySpec(arr, SecurityConstants.EncryptionAlgorithm.RC2.getName());
                            } else {
                            	throw new InvalidKeySpecException("RC2 key needs to be at least 16 characters");
                            }                        } else 	if (algorithm == 32 || algorithm == 1073741856) {
                            this.algorithm = algorithm;
                            return;
                        } else	if (algorithm == 1073741832) { 
                            this.algorithm = algorithm;
                            byte[] tempKey = passPhrase.getBytes();
                            ByteBuffer buf = ByteBuffer.wrap(tempKey);
                            byte arr[] = new byte[16];
                            if (passPhrase.getBytes().length >= 16) {
                            buf.get(arr, 0, 16);
                            
                            key = new SecretKeySpec(arr, SecurityConstants.EncryptionAlgorithm.AES.getName());
                            } else {

                            	throw new InvalidKeySpecException("AES key needs to be at least 16 characters");
                            }
	 
                        }
                        else	if (algorithm == 1073741834) { 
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
                dcipher = createDecryptionCipher(key, paramSpec);
            } catch (java.security.NoSuchAlgorithmException e) {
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

        
       	public char[] encrypt(char[] str) {
       	    // Convert the chars into bytes, two per char
       	    byte[] convertedBytes = charToBytesUTFCustom (str);
  	    // Encrypt
       	    byte[] retVal = encrypt(convertedBytes);
	    return bytesToCharUTFCustom (retVal);
       	}
	
        
       	public char[] decrypt(char[] str) {
       		byte[] convertedBytes = charToBytesUTFCustom (str);
       		        // Decrypt
       		byte[] retVal = decrypt(convertedBytes);
            return bytesToCharUTFCustom (retVal);
        	}
        public byte[] encrypt(byte[] str) {
        	try {
        		if (algorithm==1) {
        			return TemnEncrypt(new String(str)).getBytes();
        		} else {
        			if (algorithm==4 || algorithm == 1073741828 ) {
        				return new String(Base64.encode(str)).getBytes();
        			} else {
        				if (algorithm==32 || algorithm == 1073741856 ) {
        					MessageDigest md = MessageDigest.getInstance(SecurityConstants.EncryptionAlgorithm.SHA256.getCypherName());
        					byte digest[] = null;
        					md.update(str);
        					digest = md.digest();
        					if (algorithm == 1073741856 ) {
        						return new String(Base64.encode(digest)).getBytes();
        					}
        					return digest;
        				} else {
        					// Encrypt
        					if (algorithm == 1073741834){
        						byte[] IV = new byte[GCM_IV_LENGTH];
        						SecureRandom random = new SecureRandom();
        						random.nextBytes(IV);
        						createEncryptionCipher(key, new GCMParameterSpec(GCM_TAG_LENGTH * 8, IV));        				}
        					Cipher cipher = getEncyptionCipher(key, paramSpec);
        					byte[] enc = cipher.doFinal(str);
        					// a GCM cipher text starts with its IV
        					if (algorithm == 1073741834) enc = ByteBuffer.allocate(GCM_IV_LENGTH + enc.length).put(cipher.getIV()).put(enc).array();
        					return enc;
        				}
        			}}
        	} catch (javax.crypto.BadPaddingException e) {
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
        
       public String encrypt(String str) {
    	   
        	try {
        		if (algorithm==1) {
        			return TemnEncrypt(str);
        		} else {
        			if (algorithm==4 || algorithm== 1073741828 ) {
        				// Encode the string into bytes using utf-8
        				byte[] bytes = str.getBytes("UTF8");
        				// Encode to base64
        				return new String(Base64.encode(bytes));
        			} else {
        				if (algorithm==32 || algorithm== 1073741856 ) {
        					MessageDigest md = MessageDigest.getInstance("SHA-256");
        					byte[] bytes = str.getBytes("UTF8");
        					md.update(bytes);
        					bytes = md.digest();
        					if (algorithm == 1073741856 ) {
        						return new String(Base64.encode(bytes));
        					}
        					String result = new String(bytes, "ISO-8859-1");
        					return result;
        				} else {
        					if (algorithm == 1073741834){
        						byte[] IV = new byte[GCM_IV_LENGTH];
        						SecureRandom random = new SecureRandom();
        						random.nextBytes(IV);
        						createEncryptionCipher(key, new GCMParameterSpec(GCM_TAG_LENGTH * 8, IV));        				}
        					// Encode the string into bytes using utf-8
        					byte[] bytes = str.getBytes("UTF8");
        					// Encrypt
        					Cipher cipher = getEncyptionCipher(key, paramSpec);
        					byte[] enc = cipher.doFinal(bytes);
        					// a GCM cipher text starts with its IV
        					if (algorithm == 1073741834) enc = ByteBuffer.allocate(GCM_IV_LENGTH + enc.length).put(cipher.getIV()).put(enc).array();
        					// Encode bytes to base64 to get a string
        					return new String(Base64.encode(enc));
        				}
        			}}
        	} catch (javax.crypto.BadPaddingException e) {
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

        public byte[] decrypt(byte[] str) {
        	try {
        		if (algorithm==1) {
        			return TemnDecrypt(new String(str)).getBytes();
        		} else {
        			if (algorithm==4 || algorithm == 1073741828 ) {
        				byte[] bClear = Base64.decode(str);
        				return bClear;
        			} else {
        				if (algorithm == 1073741856 ) {
        					byte[] dec = Base64.decode(str);
        					// Decrypt
        					byte[] decrypted = getDecyptionCipher(key, paramSpec).doFinal(
        							dec);
        					return decrypted;
        				} else {
        					int offset = 0;
        					if (algorithm == 1073741834){
        						// a GCM cipher text starts with its IV
        						createDecryptionCipher(key, new GCMParameterSpec(GCM_TAG_LENGTH * 8, str, 0, GCM_IV_LENGTH));
        						offset = GCM_IV_LENGTH;
        				}
        					return getDecyptionCipher(key, paramSpec).doFinal(str, offset, str.length - offset);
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
        
		public String decrypt(String str) {
        	try {
        		if (algorithm==1) {
        			return TemnDecrypt(str);
        		} else {
        			if (algorithm==4 || algorithm== 1073741828 ) {
        				byte[] bClear = Base64.decode(str);
        				return new String(bClear);
        			} else {
        				// Decode base64 to get bytes
        				byte[] dec = Base64.decode(str);
        				int offset = 0;
        				if (algorithm == 1073741834){
			        				// a GCM cipher text starts with its IV
			        				createDecryptionCipher(key, new GCMParameterSpec(GCM_TAG_LENGTH * 8, dec, 0, GCM_IV_LENGTH));
			        				offset = GCM_IV_LENGTH;
			        			}
        				// Decrypt
        				byte[] decrypted = getDecyptionCipher(key, paramSpec).doFinal(
        						dec, offset, dec.length - offset);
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

		

		@Override
		protected Cipher getEncyptionCipher(SecretKey key, AlgorithmParameterSpec paramSpec) {
			return ecipher;
		}

		@Override
		protected Cipher getDecyptionCipher(SecretKey key, AlgorithmParameterSpec paramSpec) {
			return dcipher;
		}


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
		
		protected static byte[] charToBytesUTFCustom(char[] str) {

		    char[] buffer = str;
		    byte[] bytes = new byte[buffer.length << 1];
		    for (int i = 0; i < buffer.length; i++) {
		        int bpos = i << 1;
		        bytes[bpos] = (byte) ((buffer[i] & 0xFF00) >> 8);
		        bytes[bpos + 1] = (byte) (buffer[i] & 0xFF);
		    }
			return bytes;
		}
		
		protected static char[] bytesToCharUTFCustom(byte[] bytes) {

		    char[] buffer = new char[bytes.length >> 1];
		    for (int i = 0; i < buffer.length; i++) {
		        int bpos = i << 1;
		        char c = (char)(((bytes[bpos]&0x00FF)<<8) + (bytes[bpos+1]&0x00FF));
		        buffer[i]=c;
		    }
			return buffer;
		}
		
		
	    private static char encrypt( char c ) {
	        if ( c < 128 && Character.isLetter( c ) ) {
	            char base = Character.isUpperCase( c ) ? 'A' : 'a';
	            return (char) ( base + ( ( c - base + 13 ) % 26 ) ); 
	        } else return c;
	    }
	 
	    public static String TemnEncrypt( String s ) {
	        String result = "";
	        for ( int i = 0; i < s.length(); i++ ) {
	            result += ( encrypt( s.charAt( i ) ) );
	        }
	 
	        return result;
	    }
	 
	    public static String TemnDecrypt( String s ) {
	        String result = "";
	        for ( int i = 0; i < s.length(); i++ ) {
	            result += ( encrypt( s.charAt( i ) ) );
	        }
	 
	        return result;
	    }


}
