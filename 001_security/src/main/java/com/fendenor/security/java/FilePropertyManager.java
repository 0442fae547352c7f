/*
 * Loads keystore settings from key=value lines, first from conf/keystore.properties under the
 * MI_HOME directory, and otherwise from the class path, trying this class's loader and then the
 * thread context loader. The parsed lines replace the caller's properties, any failure surfaces as
 * ERROR_NO_CONFIG_FOUND, and the stream is closed in finally.
 */
package com.fendenor.security.java;

import com.fendenor.security.SecurityErrors;
import com.fendenor.security.SecurityLogCode;
import com.fendenor.security.FendenorSecurityException;
import com.fendenor.security.jbc.KeyProcessing;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Loads the keystore properties from conf/keystore.properties.
 */
public class FilePropertyManager extends PropertyManager{

	/**
	 * The returned object holds only what was read from the file. The incoming properties are
	 * replaced, not merged. If no source yields a file, FendenorSecurityException
	 * ERROR_NO_CONFIG_FOUND is thrown.
	 */
	@Override
	public Properties setDBproperties(Properties properties){
		InputStream in = null;
		try {
			String MIHome = System.getenv("MI_HOME");
			if(MIHome==null){
				// The MI_HOME system property is consulted only in unit tests; otherwise a missing
				// environment variable sends lookup to the class path.
				if(isUnitTest){
					MIHome = System.getProperty("MI_HOME");
				}
			}
			if(MIHome !=null){
				File propFile = new File(MIHome + File.separator + "conf/keystore.properties");
				in = new FileInputStream(propFile);
				properties=readPropertiesFile(in);
			}else{
				in = KeyProcessing.class.getClassLoader().getResourceAsStream("conf/keystore.properties");
				if(in == null){
					SecurityLogCode.SECURITY_DIAGNOSTIC.info("keystore.properties not found in resource stream.");

					ClassLoader myClassLoader = Thread.currentThread().getContextClassLoader();

					in = myClassLoader.getResourceAsStream("conf/keystore.properties");
					SecurityLogCode.SECURITY_DIAGNOSTIC.info("conf/keystore.properties still not found with context classloader ");
					if(in == null){
						SecurityLogCode.SECURITY_ALERT.prepareError(SecurityLogCode.ERROR_PROPERTIES_NOT_FOUND).log();
						throw new FendenorSecurityException(SecurityErrors.ERROR_NO_CONFIG_FOUND);
					}

				}
				properties=readPropertiesFile(in);
			}
		} catch (Exception e) {
			// Catches every exception raised in the try block, including the one thrown when
			// neither loader finds the resource, and rethrows it as ERROR_NO_CONFIG_FOUND.
			SecurityLogCode.SECURITY_ALERT.prepareError(SecurityLogCode.ERROR_PROPERTIES_NOT_FOUND).log();
			throw new FendenorSecurityException(SecurityErrors.ERROR_NO_CONFIG_FOUND);
		}finally{
			if(in != null) {
				try{
					in.close();
				}catch(IOException ex){
					//ignoring
				}
			}
		}


		return properties;
	}
	
	private static Properties readPropertiesFile(InputStream inStream) throws FendenorSecurityException{
		// Lines are decoded with the platform default charset, and no escapes or line
		// continuations are handled.
		try (BufferedReader br = new BufferedReader(new InputStreamReader(inStream))) {
			Properties properties = new Properties();
			String eachLine = null;
			String[] temp = null;
			while ((eachLine=br.readLine()) != null){
				// A limit of 2 keeps later '=' in the value, so "a=b=c" stores key "a" with value
				// "b=c". Lines without '=' are skipped, and a repeated key keeps its last value.
				temp = eachLine.split("=",2);
				if(temp.length>1){
					properties.put(temp[0].trim(),temp[1].trim());
				}
			}
			return properties;
		}catch(IOException e){
			SecurityLogCode.SECURITY_ALERT.prepareError(SecurityLogCode.ERROR_PROPERTIES_NOT_FOUND).log();
			throw new FendenorSecurityException(SecurityErrors.ERROR_NO_CONFIG_FOUND, e);
		}
	}

}
