package com.fendenor.security.impl;

import com.fendenor.security.SecurityConstants;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * A simple string encrypter based on the javax.crypto libraries, using the
 * configured encryption algorithm. This implementation stores the encryption and
 * decryption ciphers into a thread local variable for re-use. The encrypt(),
 * decrypt() methods are therefore safe to call concurrently.
 */
public class ConcurrentEncrypter extends StringEncrypter {

    // Both holders are set once the superclass constructor has run, so no two threads create
    // them; the lazy set-up below serves only the ciphers that init builds inside that constructor.
    private ThreadLocal<Cipher> tLocalEncryptCipher = new ThreadLocal<Cipher>();
    private ThreadLocal<Cipher> tLocalDecryptCipher = new ThreadLocal<Cipher>();

    /**
     * Calls {@link com.fendenor.security.impl.StringEncrypter#StringEncrypter(int)} with the given algorithm.
     */
    public ConcurrentEncrypter(int algorithm) {
        super(algorithm);
    }

    /**
     * Calls {@link com.fendenor.security.impl.StringEncrypter#StringEncrypter(String, int)}.
     */
    public ConcurrentEncrypter(final String passPhrase, int algorithm) {
        super(passPhrase, algorithm);
    }

    @Override
    protected Cipher getEncyptionCipher(SecretKey key, AlgorithmParameterSpec paramSpec) {
        // The holder is created lazily here, and createEncryptionCipher does the same, because
        // either method may be the first to run inside the superclass constructor.
        if (tLocalEncryptCipher == null) {
            tLocalEncryptCipher = new ThreadLocal<Cipher>();
        }

        // Each thread builds its cipher once and reuses it afterwards, so the key and spec passed
        // on later calls from that thread are ignored.
        if (tLocalEncryptCipher.get() == null) {
            Cipher cipher;
            try {
                cipher = createEncryptionCipher(key, paramSpec);
            } catch (InvalidKeySpecException e) {
                // A failed build returns null and caches nothing, so the next call on this thread
                // tries again.
                return null;
            }
            tLocalEncryptCipher.set(cipher);
        }

        return tLocalEncryptCipher.get();
    }

    @Override
    protected Cipher getDecyptionCipher(SecretKey key, AlgorithmParameterSpec paramSpec) {
        if (tLocalDecryptCipher == null) {
            tLocalDecryptCipher = new ThreadLocal<Cipher>();
        }
        // Same per-thread reuse as the encryption cipher: built once per thread, with later key
        // and spec arguments ignored.
        if (tLocalDecryptCipher.get() == null) {
            Cipher cipher;
            try {
                cipher = createDecryptionCipher(key, paramSpec);
            } catch (InvalidKeySpecException e) {
                return null;
            }
            tLocalDecryptCipher.set(cipher);
        }

        return tLocalDecryptCipher.get();
    }

    @Override
    protected Cipher createEncryptionCipher(SecretKey key, AlgorithmParameterSpec spec) throws InvalidKeySpecException {
        try {
            Cipher ecipher = Cipher.getInstance(SecurityConstants.EncryptionAlgorithm.getAlgo(algorithm).getCypherName());
            if (spec == null) {
                ecipher.init(Cipher.ENCRYPT_MODE, key);
            } else {
                ecipher.init(Cipher.ENCRYPT_MODE, key, spec);
            }

            if (tLocalEncryptCipher == null) {
                tLocalEncryptCipher = new ThreadLocal<Cipher>();
            }
            // Building a cipher also stores it for the calling thread, so a direct call replaces
            // that thread's cached encryption cipher.
            tLocalEncryptCipher.set(ecipher);

            return ecipher;
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException e){
            // Provider and init failures all surface as InvalidKeySpecException, which the getters
            // turn into a null result.
            throw new InvalidKeySpecException(e);
        }
    }

    @Override
    protected Cipher createDecryptionCipher(SecretKey key, AlgorithmParameterSpec spec) throws InvalidKeySpecException{
        try {
            Cipher dcipher = Cipher.getInstance(SecurityConstants.EncryptionAlgorithm.getAlgo(algorithm).getCypherName());
            if (spec == null) {
                dcipher.init(Cipher.DECRYPT_MODE, key);
            } else {
                dcipher.init(Cipher.DECRYPT_MODE, key, spec);
            }
            
            if (tLocalDecryptCipher == null) {
                tLocalDecryptCipher = new ThreadLocal<Cipher>();
            }
            // Building a cipher also stores it for the calling thread, replacing any cached
            // decryption cipher.
            tLocalDecryptCipher.set(dcipher);

            return dcipher;
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException e){
            throw new InvalidKeySpecException(e);
        }
    }
}
