package com.fendenor.security.impl;

import com.fendenor.security.SecurityConstants;

public class SecurityUtilities {
    /**
     * Return the encryption algorithm based on the input string.
     *
     * @param algo
     * @return  Encryption algorithm found in the String
     */
    public static final SecurityConstants.EncryptionAlgorithm getEncyptionAlgo( String algo )
    {
        return SecurityConstants.EncryptionAlgorithm.getAlgo(algo);
    }
}
