package com.fendenor.security.java;

import com.fendenor.security.SecurityErrors;
import com.fendenor.security.SecurityLogCode;
import com.fendenor.security.FendenorSecurityException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.DEROctetString;

/**
 * Loads keystores and validates the keys they contain.
 */
public class KeyValidation {
	/**
	 * A single connection is shared by all callers. connect() reuses it while open, and
	 * closeConnection() closes it without clearing the field.
	 */
	private static Connection conn = null;
	/**
	 * getKey method returns the key of the first entry in the keyFactList.
	 * @param keyFactList - List<MIKeyFactory> which contains all the key information 
	 * @return Key
	 */
	public static Key getKey(List<MIKeyFactory>keyFactList) throws IOException{
		// Index 0 is whichever entry the last sort put first. An empty list throws
		// IndexOutOfBoundsException.
		return keyFactList.get(0).getKey();
	}

	/**
	 * getCertificate method returns the certificate of the first entry in the keyFactList.
	 * @param keyFactList - List<MIKeyFactory> which contains all the key information 
	 * @return X509Certificate
	 */
	public static X509Certificate getCertificate(List<MIKeyFactory>keyFactList) throws IOException{
		return keyFactList.get(0).getCertificate();
	}

	/**
	 * Sorts the list in place by startDate for sign key selection.
	 * @param keyFactList List with all valid keys, sorted by earliest start date
	 * @throws IOException
	 */
	public static void getSignKeyList(List<MIKeyFactory>keyFactList) throws IOException{ 
		// Ascending order puts the earliest start date at index 0, where getKey and getCertificate
		// read. A null start date throws NullPointerException.
		Collections.sort(keyFactList, new Comparator<MIKeyFactory>(){ 
			@Override
			public int compare(MIKeyFactory o1, MIKeyFactory o2){ 
				return o1.getStartDate().compareTo(o2.getStartDate());
			} 
		}); 
	}

	/**
	 * Sorts the list in place by endDate for verify key selection.
	 * @param keyFactList List with all valid keys, sorted by earliest expiry
	 * @throws IOException
	 */
	public static void getVerifyKeyList(List<MIKeyFactory>keyFactList) throws IOException{ 
		// Ascending order puts the soonest expiry at index 0. A null end date throws
		// NullPointerException.
		Collections.sort(keyFactList, new Comparator<MIKeyFactory>(){ 
			@Override
			public int compare(MIKeyFactory o1, MIKeyFactory o2){ 
				return o1.getEndDate().compareTo(o2.getEndDate()); 
			} 
		});
	}
	
	/**
	 * Validate the key and log a warning about its expiry.
	 * @param start_date start date of the key
	 * @param end_date end date of the key
	 * @param graceTime grace days as a extension
	 * @param useGrace param if grace period is required for a key 
	 * @param expiryWarning warning period in days
	 * @return the key status
	 */
	public static boolean validateKey(Date start_date,Date end_date,int graceTime,String useGrace,int expiryWarning ){
		boolean use_grace=false;
		// Any case of "true" enables grace. null or any other text disables it.
		if(useGrace!=null && useGrace.equalsIgnoreCase("TRUE"))
			use_grace=true;
		Calendar c = Calendar.getInstance();
		Date today=c.getTime(); 
		
		c.setTime(end_date);
		// Example: with expiryWarning 30 and end_date on day 100, the warn date is day 70.
		c.add(Calendar.DATE,-expiryWarning);
		//subtracts the expiry warning days from expiry date
		Date expiry_warn_date=c.getTime();
		
		SecurityLogCode.SECURITY_DIAGNOSTIC.prepareInfo("Key Information")
		.tag("Input Date",today)
		.tag("start date",start_date)
		.tag("end date",end_date)
		.tag("Expiry Warn date",expiry_warn_date)
		.log();

		
		// A key not yet started is always rejected. Past end_date is rejected here only without
		// grace; with grace the grace check below decides.
		if(today.before(start_date) || (!use_grace && today.compareTo(end_date)>0) ){
			SecurityLogCode.SECURITY_ALERT.prepareWarn(SecurityLogCode.WARN_KEY_EXPIRE)
			.tag("Key expired. Key Valid from start_date",start_date )
			.tag("to", "")
			.tag("end_date",end_date )
			.log();
			return false;
		}
		if(today.after(expiry_warn_date)){
			if(use_grace){
				c.setTime(end_date);
				// Example: end_date day 100 plus graceTime 10 gives grace expiry day 110. After
				// day 110 the key is rejected.
				c.add(Calendar.DATE,graceTime);
				Date grace_expiry_date=c.getTime();
				if(today.compareTo(grace_expiry_date)>0){
					SecurityLogCode.SECURITY_ALERT.prepareWarn(SecurityLogCode.WARN_KEY_EXPIRE)
					.tag("Key expired. Valid from date",start_date )
					.tag("To date including grace period",grace_expiry_date)
					.log();
					return false;
				}else if(grace_expiry_date.after(expiry_warn_date)){
					// Throws warning when flag UseGracePeriod=true
					SecurityLogCode.SECURITY_ALERT.prepareWarn(SecurityLogCode.WARN_KEY_EXPIRE)
					.tag("Key expiration date",end_date )
					.tag("Available Grace time",graceTime +" days")
					.log();
				}
				end_date = grace_expiry_date;
			}else{
				// Throws warning when flag UseGracePeriod=false
				SecurityLogCode.SECURITY_ALERT.prepareWarn(SecurityLogCode.WARN_KEY_EXPIRE) 
				.tag("Key expiration date ",end_date )
				.log();
			}
		}
		return true;
	}

	/**
	 * Loads the requested key entry and checks its validity for the sign/verify method.
	 * @param KeyStoreName the key store name
	 * @param KeystorePasswd the keystore password
	 * @param entryName the specific key entry to process inside the keystore
	 * @param entryPasswd the password to access(load the key) the entry
	 * @param entryType the entry type to process such as unidirectional or Bidirectional
	 * @param isVerify to verify the key
	 * @param useGrace param if grace period is required for a key 
	 * @param WarnExpiry warning grace period
	 * @param properties Properties 
	 * @return the valid key entry, or null if the key is not valid
	 */
	public static MIKeyFactory getValidKeyList(String KeyStoreName,String KeystorePasswd,String entryName,
			String entryPasswd,String entryType, 
			boolean isVerify,String useGrace,int WarnExpiry,Properties properties) 
					throws FendenorSecurityException{
		String certName=entryName;
		KeyStore keyStore = null;
		Date start_date= new Date();
		Date end_date= new Date();
		int grace_time=0;
		Key key=null;
		// JCEKS is used because, unlike JKS, it can hold the secret key entries used for
		// bidirectional keys.
		String storeType = "JCEKS";

		keyStore = loadKeyStore(KeyStoreName,KeystorePasswd, storeType,properties);

		SecurityLogCode.SECURITY_DIAGNOSTIC.info("Process the Key entry "+entryName);

		try {
			KeyStore.ProtectionParameter protParam;
			// A null entryPasswd throws NullPointerException here, reported as
			// ERROR_INVALID_ENTRY_FOUND.
			protParam = new KeyStore.PasswordProtection(entryPasswd.toCharArray());

			KeyStore.Entry entry=keyStore.getEntry(entryName, protParam);
			
			if(entryType.equalsIgnoreCase("unidirectional")){
				// An entry of the other kind fails this cast with ClassCastException, which
				// reaches the generic catch. A missing entry is null and fails on its first use
				// with NullPointerException.
				KeyStore.PrivateKeyEntry keyEntry= (KeyStore.PrivateKeyEntry)entry;
				// Verification uses the certificate's public key; signing uses the private key.
				if(isVerify)
					key=keyEntry.getCertificate().getPublicKey();
				else
					key=keyEntry.getPrivateKey();
			}else{
				// A secret key entry carries no certificate. Validity dates come from a separate
				// certificate entry named entryName + "-cert".
				certName=entryName+"-cert";
				KeyStore.SecretKeyEntry	keyEntry= (KeyStore.SecretKeyEntry)entry;
				key=  keyEntry.getSecretKey();
			}

			X509Certificate cert=(X509Certificate) keyStore.getCertificate(certName);
			start_date=cert.getNotBefore();
			end_date=cert.getNotAfter();
			
			//User can configure the grace time as extension on created key.
			// OID 0.0.0.1 is used to add the grace period in days
			byte[] graceTime=cert.getExtensionValue(MISecurityConstants.graceTimeExtension);
			if(graceTime!=null){
				// The extension value is a DER OCTET STRING. Its inner octets hold the grace days
				// as decimal text. Non-numeric text throws NumberFormatException, which is logged
				// and rethrown below.
				graceTime= ((DEROctetString)new ASN1InputStream(graceTime).readObject()).getOctets();
				grace_time=Integer.parseInt(new String(graceTime));
				SecurityLogCode.SECURITY_DIAGNOSTIC.info("Grace Time "+ grace_time);
			}
			// An invalid key yields null rather than an exception. The warning has already been
			// logged by validateKey.
			if(!validateKey(start_date,end_date,grace_time,useGrace,WarnExpiry))
				return null;
			
			MIKeyFactory keyFact = new MIKeyFactory();
			keyFact.setEntryName(entryName);
			keyFact.setStartDate(start_date);
			keyFact.setEndDate(end_date);
			keyFact.setKey(key);
			keyFact.setCertificate(cert);
			return keyFact;
		} catch (UnrecoverableKeyException e) {
			SecurityLogCode.SECURITY_ALERT.prepareError(SecurityLogCode.ERROR_INVALID_ENTRY_PSWD)
			.tag("EntryName", entryName).tag("KeyStoreName", KeyStoreName).log();
			throw new FendenorSecurityException(SecurityErrors.ERROR_INVALID_ENTRY_PSWD, e);
		} catch (NullPointerException | UnrecoverableEntryException | IOException e) {
			SecurityLogCode.SECURITY_ALERT.prepareError(SecurityLogCode.ERROR_INVALID_ENTRY_FOUND)
			.tag("EntryName", entryName).tag("KeyStoreName", KeyStoreName).log();
			SecurityLogCode.SECURITY_ALERT.prepareError(SecurityLogCode.ERROR_INVALID_ENTRY_FOUND).log();			
			throw new FendenorSecurityException(SecurityErrors.ERROR_INVALID_ENTRY_FOUND, e);			
		}catch (NoSuchAlgorithmException e) {
			SecurityLogCode.SECURITY_ALERT.prepareError(SecurityLogCode.ERROR_ALGORITHM_NOTSUPPORTED)
			.tag("EntryName", entryName).tag("KeyStoreName", KeyStoreName).log();
			throw new FendenorSecurityException(SecurityErrors.ERROR_ALGORITHM_NOTSUPPORTED, e);			
		}catch (KeyStoreException e) {

			SecurityLogCode.SECURITY_ALERT.prepareError(SecurityLogCode.ERROR_KEYSTORE_NOT_EXIST)
			.tag("EntryName", entryName).tag("KeyStoreName", KeyStoreName).log();
			throw new FendenorSecurityException(SecurityErrors.ERROR_KEYSTORE_NOT_EXIST, e);						
		}catch(FendenorSecurityException t){
			throw t;
		}catch(Exception e){
			SecurityLogCode.SECURITY_ALERT.prepareError(SecurityLogCode.OTHER_EXCEPTION)
			.tag("EntryName", entryName).tag("KeyStoreName", KeyStoreName)
			.tag("Reason", e.getMessage())
			.log();
			throw e;
		}
	}

	/**
	 * Gets the sub value at the given field, multi value and sub value position.
	 *
	 * @param sVar the delimited value
	 * @param fm the field position, starting at 1
	 * @param vm the multi value position, starting at 1
	 * @param sm the sub value position, starting at 1
	 * @return the sub value, or null if not found
	 */
	public static String FIELD(String sVar, int fm, int vm, int sm) { 
		try {
			// Positions are 1-based, so zero or negative positions return null.
			if (fm <= 0 ||  vm <= 0 || sm <= 0)
				return null;
			// String.split treats the delimiters as regular expressions and drops trailing empty
			// strings. An index past the end, or a null sVar, falls into the catch and returns
			// null.
			String[] sTagFMList = sVar.split(MISecurityConstants.sFM);
			String[] sTagVMList = sTagFMList[fm-1].split(MISecurityConstants.sVM);
			String[] sTagSMList = sTagVMList[vm-1].split(MISecurityConstants.sSM);
			return sTagSMList[sm-1];
		} catch (Exception e) {
			SecurityLogCode.SECURITY_DIAGNOSTIC.debug(e.getMessage());
			return null;
		}
	}
	
	/*
	 * Function to get the keystore from DB
	 * Read the binary stream and process from DB
	 */
	public static InputStream loadKeystoreFromDatabase(Properties properties,String keyStoreName) throws SQLException, ClassNotFoundException {
		conn=connect(properties);
		// The keystore is stored Base64-encoded under its name as RECID.
		String sql = "SELECT KEYSTORERECORD FROM TEMN_KEYSTORE WHERE RECID=?";
		InputStream is = null;
		PreparedStatement stmt = null;
		SecurityLogCode.SECURITY_DIAGNOSTIC.info("Load Keystore "+ keyStoreName + " From Database ");
		try{
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, keyStoreName);
			// It should return single row at most
			ResultSet resultSet = stmt.executeQuery();
			String dbDriver = properties.getProperty("temn.keystore.database.driver");
			// Drivers whose name contains "postgresql" read the column as bytes; all others read
			// it as a Blob. A missing driver property throws NullPointerException here.
			if(dbDriver.contains("postgresql")){ 
				byte[] blob = null;
				while (resultSet.next()) {
					blob = resultSet.getBytes("KEYSTORERECORD");
					// If several rows match, the last one wins. With no rows the result is null.
					is=new ByteArrayInputStream(Base64.getDecoder().decode(blob));
				}
			}else{
				Blob blob = null;
				while (resultSet.next()) {
					blob = resultSet.getBlob("KEYSTORERECORD");
					// The Blob length is cast to int, and Blob positions start at 1.
					is=new ByteArrayInputStream(Base64.getDecoder().decode(blob.getBytes(1, (int) blob.length())));
				}
			}
		} catch (SQLException e) {
			SecurityLogCode.SECURITY_ALERT.prepareError(SecurityLogCode.ERROR_SQL)
			.tag("Reason", e.getMessage()).log();
			throw new FendenorSecurityException(SecurityErrors.ERROR_SQL, e);
		}
		}finally{
			try {
				if (stmt != null)
					stmt.close();
				// Closing a ByteArrayInputStream has no effect, so the returned stream can still
				// be read.
				if(is!= null)
				is.close();
			} catch (IOException e) {
				SecurityLogCode.SECURITY_ALERT.prepareError(SecurityLogCode.ERROR_SQL).tag("Reason", e.getMessage()).log();
				throw new FendenorSecurityException(SecurityErrors.ERROR_SQL, e);
			}
		}
		return is;
	}
	
	/**
	 *  Function to load the keystore 
	 * @param keystoreName keystore Name
	 * @param keystorePasswd password for keystore
	 * @param storeType store type, either JCEKS or JKS
	 * @param properties
	 * @return return the loaded keystore file
	 * @throws FendenorSecurityException
	 */
	public static KeyStore loadKeyStore(String keystoreName,String keystorePasswd, String storeType,Properties properties)throws FendenorSecurityException{
		KeyStore keyStore = null;
		String path = null;
		InputStream fis=null;
		try {
			
			String keyStorePath = properties.getProperty("temn.keystore.location");
			SecurityLogCode.SECURITY_DIAGNOSTIC.debug("Keystore path " + keyStorePath +" configured in properties file");
			// The location may list several directories separated by commas. The first directory
			// holding the file wins. If none holds it, path is the last candidate and the open
			// below fails as ERROR_KEYSTORE_NOT_EXIST.
			if(keyStorePath!=null && !keyStorePath.isEmpty()){
				String[] KSpath =keyStorePath.split(",");
				
				// Checks for all the possible path of keystore and gets the particular file from the given path
				for(String sline:KSpath){
				path = sline +File.separator+ keystoreName;
				File file = new File(path);
				
				if(file.exists()){
					break;
				}
				}
			}
			
			// With no location configured, the keystore is read from the database.
			if (keyStorePath==null || keyStorePath.isEmpty()){
				fis = loadKeystoreFromDatabase(properties, keystoreName);
			}else{
				fis = new FileInputStream(path);
			}
			
			keyStore=KeyStore.getInstance(storeType);

			//Load the keyStore
			keyStore.load(fis, keystorePasswd.toCharArray());
			return keyStore;
		} catch (KeyStoreException | IOException e ) {
			SecurityLogCode.SECURITY_ALERT.prepareError(SecurityLogCode.ERROR_KEYSTORE_NOT_EXIST).tag("KeystoreName ", keystoreName).log();
			throw new FendenorSecurityException(SecurityErrors.ERROR_KEYSTORE_NOT_EXIST, e);
		}catch (NoSuchAlgorithmException e) {
			SecurityLogCode.SECURITY_ALERT.prepareError(SecurityLogCode.ERROR_ALGORITHM_NOTSUPPORTED).tag("KeystoreName ", keystoreName).tag("Reason", e.getMessage()).log();
			throw new FendenorSecurityException(SecurityErrors.ERROR_ALGORITHM_NOTSUPPORTED, e);
		}catch (CertificateException | ClassNotFoundException e) {
			SecurityLogCode.SECURITY_ALERT.prepareError(SecurityLogCode.ERROR_INVALID_REQUEST).tag("KeystoreName ", keystoreName).tag("Reason", e.getMessage()).log();
			throw new FendenorSecurityException(SecurityErrors.ERROR_INVALID_REQUEST, e);
		}catch(SQLException e){
			SecurityLogCode.SECURITY_ALERT.prepareError(SecurityLogCode.ERROR_SQL).tag("Reason", e.getMessage()).log();
			throw new FendenorSecurityException(SecurityErrors.ERROR_SQL, e);
		}
		finally{
			try {
				if(fis != null){
					fis.close();
				}
			} catch(IOException e){
				SecurityLogCode.SECURITY_ALERT.prepareError(SecurityLogCode.OTHER_EXCEPTION).tag("Reason", e.getMessage()).log();	
			}
		}
	}

	/**
	 * To check from where the property file is present and set it to properties
	 * @return
	 * @throws FendenorSecurityException
	 */
	public static Properties loadProperties() throws FendenorSecurityException{
		// These are the live JVM system properties. The put below changes them for the whole
		// process.
		Properties properties = System.getProperties();

		// Sources are tried in order: system properties, the temn.keystore.location environment
		// variable, MSPropertyManager (skipped in unit tests), then the keystore.properties file.
		// Each later source is used only while neither key is set.
		if(properties.getProperty("temn.keystore.database.url")==null &&
				properties.getProperty("temn.keystore.location")==null){

			// To get the properties set from MSPropertyManager
			if(!PropertyManager.isUnitTest){
				String ksLocation= System.getenv("temn.keystore.location");
				if(ksLocation==null ){
					properties=new MSPropertyManager().setDBproperties(properties);
				}else{
					properties.put("temn.keystore.location",ksLocation);
				}
			}	// loads the properties from the conf/keystore.properties file
			if(properties.getProperty("temn.keystore.database.url")==null &&
					properties.getProperty("temn.keystore.location")==null){
				properties=new FilePropertyManager().setDBproperties(properties);
			}
		}
		return properties;
	}
	/*
	 * To Connect to the database
	 */
	public static Connection connect(Properties props) throws ClassNotFoundException,SQLException{
		String url=null;
		String driver=null;
		String user=null;
		String pwd = null;
		try {
			// A new connection is opened only when none exists or the previous one was closed.
			if(conn==null || conn.isClosed()){
			// A missing property makes trim() throw NullPointerException, which is reported below
			// as ERROR_NO_CONFIG_FOUND.
			url=  props.getProperty("temn.keystore.database.url").trim();
			driver=props.getProperty("temn.keystore.database.driver").trim();
			user=props.getProperty("temn.keystore.database.user").trim();
			pwd=props.getProperty("temn.keystore.database.password").trim();
			
			if(url==null || driver==null || user==null || pwd==null){
				SecurityLogCode.SECURITY_ALERT.prepareError(SecurityLogCode.ERROR_NO_CONFIG_FOUND).log();
				throw new FendenorSecurityException(SecurityErrors.ERROR_NO_CONFIG_FOUND);
			}
			// Loads the configured driver class so DriverManager can find it.
			Class.forName(driver);
			SecurityLogCode.SECURITY_DIAGNOSTIC.info("Connecting to a selected database...");
			conn = DriverManager.getConnection(url,user,pwd);
			SecurityLogCode.SECURITY_DIAGNOSTIC.info("Connected database successfully...");
			}
		}catch(NullPointerException e){
			SecurityLogCode.SECURITY_ALERT.prepareError(SecurityLogCode.ERROR_NO_CONFIG_FOUND).log();
			throw new FendenorSecurityException(SecurityErrors.ERROR_NO_CONFIG_FOUND);
		}
		catch(ClassNotFoundException e){
			SecurityLogCode.SECURITY_ALERT.prepareError(SecurityLogCode.OTHER_EXCEPTION)
			.tag("Reason-ClassNotFoundException", e).log();
			throw new FendenorSecurityException(SecurityErrors.ERROR_SQL, e);
		}
		catch(SQLException e){
			SecurityLogCode.SECURITY_ALERT.prepareError(SecurityLogCode.ERROR_SQL)
			.tag("Reason", e).log();
			throw new FendenorSecurityException(SecurityErrors.ERROR_SQL, e);
		}
	    return conn;
	}
	
	/*
	 * Closes the connection
	 */
	public static void closeConnection(){
		if(conn!=null){
			try {
				conn.close();
			} catch (SQLException e) {
				SecurityLogCode.SECURITY_ALERT.prepareError(SecurityLogCode.OTHER_EXCEPTION).tag("Reason", e.getMessage()).log();
				throw new FendenorSecurityException(SecurityErrors.ERROR_SQL, e);
			}	
		}
	}

	/**
	 * Custom crypto exists or not
	 *
	 * @return true, if is custom crypto
	 */
	public static boolean isCustomCrypto(List<MIKeyFactory>keyFactList){
		// Reads the first entry, so the list must be non-empty and already in the intended order.
		return keyFactList.get(0).isCustomCrypto();
	}
	
	/**
	 * Returns the first key configuration in the list.
	 *
	 * @return the key configuration
	 */
	public static MIKeyFactory getKeyConf(List<MIKeyFactory>keyFactList){
		return keyFactList.get(0);
	}


}
