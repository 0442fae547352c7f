package com.fendenor.security;

import com.fendenor.security.impl.TAFJKeyStoreImpl;

import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;

public class SecurityFactory {

	public static IKeyStoreSecurity getKeyStoreSecurityInterface(String keyStoreLocation, String keyStorePassword, String secretKeyFactoryAlgo, InputStream in) {

		String keyStoreName = keyStoreLocation;
		
		if(in != null) {
			try {
				IKeyStoreSecurity keyStore1 = new TAFJKeyStoreImpl(
						in, 
						"JCEKS", 
						keyStoreName, 
						keyStorePassword.toCharArray(), 
						secretKeyFactoryAlgo);
				return keyStore1;
			} catch (Exception e) {
				throw new FendenorSecurityException(SecurityErrors.ERROR_INVALID_KEYSTORE, e, new Object[0]);
			}
		}else {
			try {
				Path keystoreLoc = Paths.get(keyStoreLocation);
				IKeyStoreSecurity keyStore1 = new TAFJKeyStoreImpl(
						"JCEKS", 
						keystoreLoc, 
						keyStorePassword.toCharArray(), 
						secretKeyFactoryAlgo);
				return keyStore1;
			} catch (Exception e) {
				throw new FendenorSecurityException(SecurityErrors.ERROR_INVALID_KEYSTORE, e, new Object[0]);
			}
		}
	}

}
