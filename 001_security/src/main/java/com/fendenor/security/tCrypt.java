/*
 * Command-line tool that encrypts one property value in place in a properties file with Triple
 * DES; decrypt reads such values back. Arguments or console prompts fill the static fields.
 * doCrypt then finds or creates a .key file, rewrites the matching line and saves the file only
 * when something changed.
 */
package com.fendenor.security;

import com.fendenor.security.impl.StringEncrypter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Console;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Vector;

public class tCrypt {

	/**
	 * Filled by getPropertyVal or getConsoleInput and read by doCrypt, so parsing must come first.
	 */
	private static String propertyKey = null;
	private static String encyptKeyPath = null;
	private static String propertyLoc = null;
	private static boolean isValidArgs = true;
	
	public static void main(String[] args){
		getPropertyVal(args);
		if(isValidArgs) {
			doCrypt();
		}
	}

	private static void doCrypt() {
		
		// Also reached when no console is available, since both fields then stay null.
		if(propertyLoc == null || propertyKey == null) 
		{
			showHelp();
			System.exit(0);
		}
		File file = new File(propertyLoc);
		// the absolute form also yields a parent folder for a bare file name
		File keyPath = new File(file.getAbsoluteFile().getParent());
		
		
		String sKey = null;
		
		if(file.canRead() ){
			
			PrintToScreen("Configuration file: '" + file.getAbsolutePath() + "'");
			
			// A -key folder overrides the default, which is the folder holding the properties
			// file.
			if(encyptKeyPath!=null){
				sKey = findKey(new File(encyptKeyPath));
			}else{
				sKey = findKey(keyPath);
			}
			Vector<String> v = new Vector<String> ();
			try (BufferedReader bufR = new BufferedReader(new FileReader( file))) {
				String sLine=null;
				boolean bHasChanges=false;
				while ( (sLine=bufR.readLine()) != null ) {
					// contains is only a prefilter; the exact key comparison below stops a -pk of
					// password from touching db.password.
					if (sLine.trim().contains(propertyKey)) {
						int nPos=sLine.indexOf('=');
						if (nPos > 0) {
							String sPassword=sLine.substring(nPos+1).trim();
							String fPropertyKey = sLine.substring(0, nPos).trim();
							// A value already starting with "::" is skipped, so a second run does
							// not encrypt twice; an empty value is left as it is.
							if (sPassword.length() > 0 && fPropertyKey.equals(propertyKey) && !sPassword.startsWith("::")) {
								String sCypher=new StringEncrypter(sKey, SecurityConstants.CRYPT_3DES).encrypt(sPassword);
								
								// For "db.password=secret" this writes "db.password= ::" followed
								// by the cipher text.
								sLine=sLine.substring(0,nPos+1)+" ::"+sCypher;
								bHasChanges=true;
							}
						}
					}
						v.add(sLine);
						
				}
				if (bHasChanges) {
					try (BufferedWriter bufW = new BufferedWriter( new FileWriter( file))) {
						for (int cnt=0; cnt < v.size(); cnt++) {
							bufW.write(v.get(cnt));
							// No newline follows the last line.
							if (cnt < v.size() -1) {
								bufW.newLine();
							}
						}
						bufW.flush();
						PrintToScreen("Configuration file changed with encrypted password.");
					}
				}
				else {
					PrintToScreen("No configuration changed as either no password set or password already encrypted.");
				}
						
					
			}catch( Exception e) {
				
				PrintToScreen("Cannot read the configuration file '" + file.getAbsolutePath() + "'");
				
			} 
			
			
		}else{
			PrintToScreen("Invalid file path");
		}
		
	}

	private static String findKey(File keyPath) {
		String retKey=null;
		
		// A missing .key file is created with a new key, which later runs and decrypt then reuse.
		File fKey = new File(keyPath, ".key");
		if (! fKey.exists()) {
			retKey = generateKey();
			try (FileWriter fw = new FileWriter( fKey)) {
				fw.write(retKey);
				fw.flush();
			} catch(IOException e) {
				
				PrintToScreen("Failed to write in "+keyPath+" Please verify that the file "+fKey.getAbsolutePath() + " is not write-protected.");
				System.exit(0);
			}
		}
		else {
			try (BufferedReader buf = new BufferedReader( new FileReader( fKey))) {
				retKey=buf.readLine();
			}
			catch(Exception e) {
				
				PrintToScreen("Failed to read key. Please verify that the file "+fKey.getAbsolutePath() + " is not read-protected.");
				System.exit(0);
			} 
		}
		return retKey;
	}

	private static String generateKey() {
		// The key is the Base64 text of 100 random bytes, passed to StringEncrypter as a string.
		byte[] bKey = new byte[100];
		new SecureRandom().nextBytes(bKey);
		
		return Base64.getMimeEncoder().encodeToString(bKey);
	}

	private static void getPropertyVal(String [] args) {
		
		if(args.length > 0) {
			
			// Each recognised option consumes the next argument; any unknown argument shows usage
			// and stops parsing through isValidArgs.
			for(int idx = 0; idx < args.length && isValidArgs;) {
				
				String tempArg = args[idx++];
				// an option given last has no value, so usage is shown
				if (idx == args.length) tempArg = "-help";
				
				switch (tempArg){
				
				case "-conf" :
					propertyLoc = args[idx++];
					break;
				case "-key" :
					encyptKeyPath = args[idx++];
					break;
				case "-pk" :  //this is the property key
					propertyKey = args[idx++];
					break;
				case "-help" :
				default :
					showHelp();
					isValidArgs = false;
					
				
			}
		} 
		}else{
			getConsoleInput();
		}
		
		
	}

	private static void showHelp() {
		PrintToScreen("-conf <path where the .properties is located(path along with property file name)>");
		PrintToScreen("-pk <Name of the property to encrypt>");
		PrintToScreen("-key [optional] <Path where the .key is located>");
	}
	
	private static void PrintToScreen(String strToPrint){
		System.out.println(strToPrint);
	}
	
	private static void getConsoleInput(){
		Console console=System.console();
		if (console == null) 
	    { 
	        PrintToScreen("Couldn't get Console instance. Not supported in IDE. "); 
	          
	    }else{
	    	
	    	console.printf("Enter the property file path: "); 
	        propertyLoc = console.readLine(); 
    	
	    	console.printf("Enter the property key: "); 
	        propertyKey = console.readLine();
	        console.printf("Enter the path for .key(Optioanl): "); 
	        String keyInput = console.readLine();
	        // An empty answer leaves the key folder unset, so doCrypt falls back to the properties
	        // file's folder.
	        if(keyInput != null && !keyInput.isEmpty()){
	        	encyptKeyPath = keyInput;
	        }       
	    }
	}
	
	public static String decrypt( String sCypher, String keyFolder) {
		// Null and values without the "::" marker come back unchanged, so plain and encrypted
		// properties are read through one call.
		if (sCypher == null || ! sCypher.startsWith("::")) {
			return sCypher;
		}
		
		File fKey = null;
		if(keyFolder == null) {
			PrintToScreen("Invalid key folder location");
			return "";
		}else {
			fKey = new File(keyFolder, ".key");
			if (!fKey.canRead()) {
				PrintToScreen("Invalid key folder location");
				return "";
			}
		}
		
		try (BufferedReader buf = new BufferedReader( new FileReader( fKey))) {
			String sKey=buf.readLine();
			// Drops the marker and trims the rest. The algorithm id must match the one doCrypt
			// uses.
			return new StringEncrypter(sKey, SecurityConstants.CRYPT_3DES).decrypt(sCypher.substring(2).trim());
		
		}
		catch(Exception e) {
			PrintToScreen("Failed to read key. Please verify that the file "+fKey.getAbsolutePath() + " is not read-protected.");
			return "";
		}
	}
}
