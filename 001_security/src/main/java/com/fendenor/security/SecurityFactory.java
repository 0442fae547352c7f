/*
 * Opens a JCEKS keystore through TAFJKeyStoreImpl, from the stream when one is given and otherwise
 * from the path. Any failure becomes ERROR_INVALID_KEYSTORE.
 */
package com.fendenor.security;

import com.fendenor.security.impl.TAFJKeyStoreImpl;

import java.io.InputStream;
import java.nio.file.Paths;

public class SecurityFactory {

	public static IKeyStoreSecurity getKeyStoreSecurityInterface(String keyStoreLocation, String keyStorePassword, String secretKeyFactoryAlgo, InputStream in) {

		if(in != null) {
			try {
				// The password is converted inside the try, so a null password also surfaces as
				// the wrapped keystore error.
				return new TAFJKeyStoreImpl(
						in, 
						"JCEKS", 
						keyStoreLocation, 
						keyStorePassword.toCharArray(), 
						secretKeyFactoryAlgo);
			} catch (Exception e) {
				throw new FendenorSecurityException(SecurityErrors.ERROR_INVALID_KEYSTORE, e, new Object[0]);
			}
		}else {
			try {
				return new TAFJKeyStoreImpl(
						"JCEKS", 
						Paths.get(keyStoreLocation), 
						keyStorePassword.toCharArray(), 
						secretKeyFactoryAlgo);
			} catch (Exception e) {
				throw new FendenorSecurityException(SecurityErrors.ERROR_INVALID_KEYSTORE, e, new Object[0]);
			}
		}
	}

}
