/*
 * Holds the shared constants of the security package: separator characters and bytes, result
 * codes, configuration paths and key names, keystore and key type names, SQL for the keystore
 * table, environment variable names for the database connection, and enums for message formats and
 * operations. Everything is static and the class has no behaviour.
 */
package com.fendenor.security.java;

/**
 * 
 * MISecurityConstants - Class that contains the security constants
 *
 */
public class MISecurityConstants {

    /*
     * FIELD-MARK for jBC
     */
    static final char FM = '\uf8fe';

    /*
     * VALUE-MARK for jBC
     */
    static final char VM = '\uf8fd';

    /*
     * SUB-VALUE-MARK for jBC
     */
    static final char SM = '\uf8fc';

    /*
     * FIELD-MARK for jBC
     */
    static final byte bFM = -2;

    /*
     * VALUE-MARK for jBC
     */
    static final byte bVM = -3;

    /**
     * String forms of the three separator characters, for joining and splitting strings with the
     * same separators that the char constants define.
     */
    public static final String sFM = Character.toString(FM);

    public static final String sVM = Character.toString(VM);

    public static final String sSM = Character.toString(SM);

    /**
     * Result codes are strings, not numbers, so callers must compare them with equals.
     */
    public static final String Success = "0";

    public static final String Failure = "1";

    public static final String FILE_SEPERATOR = "/";

    /**
     * Relative paths, resolved against whatever base directory the reader uses, unlike
     * KeyStorePath_Prop below, which starts with a slash.
     */
    public static final String CONFIG_FILE = "conf/KeyConfig.json";

    public static final String PROPERTIES_FILE = "conf/keystore.properties";

    public static final String graceTimeExtension = "0.0.0.1";

    public static final String certextn = "-cert";

    /**
     * Key names read from the keystore configuration; spelling and case must match exactly, for
     * example rightkey is all lower case while leftKey is not.
     */
    public static final String keystoreName = "keystoreName";

    public static final String keystorePassword = "keystorePassword";

    public static final String keystoreLoc = "keystoreLoc";

    public static final String orgName = "orgName";

    public static final String alias = "alias";

    public static final String keyType = "keyType";

    public static final String entryPassword = "entryPassword";

    public static final String leftKey = "leftKey";

    public static final String rightkey = "rightkey";

    public static final String graceTime = "graceTime";

    public static final String storeType_JCEKS = "JCEKS";

    /**
     * Month, day and year of the validity window are kept under separate keys.
     */
    public static final String validityStartDate_MM = "validityStartDate_MM";

    public static final String validityStartDate_DD = "validityStartDate_DD";

    public static final String validityStartDate_YYYY = "validityStartDate_YYYY";

    public static final String validityEndDate_MM = "validityEndDate_MM";

    public static final String validityEndDate_DD = "validityEndDate_DD";

    public static final String validityEndDate_YYYY = "validityEndDate_YYYY";

    /**
     * Pattern in SimpleDateFormat syntax: two-digit month, day, four-digit year, then hours on a
     * 24-hour clock, minutes and seconds.
     */
    public static final String SimpleDateformat = "MM-dd-yyyy HH:mm:ss";

    public static final String KeyStorePath_Prop = "/resources/conf/keystore.properties";

    public static final String HTML_SAVE_KEYSTORE = "is saved in keystore";

    public static final String HTML_GENERATE_KEYSTORE = "KeyStore file is generated succesfully";

    public static final String Servlet_stop = "has stopped";

    public static final String Servlet_start = "has started";

    public static final String Servlet_String = "Servlet";

    public static final String SHA_Sign = "SHA256WithRSA";

    /**
     * Key-type values compared as exact strings, so the hyphens in the unidirectional names must
     * match.
     */
    public static final String unidirectionalprivate = "unidirectional-private";

    public static final String unidirectionalpublic = "unidirectional-public";

    public static final String storeType_JKS = "JKS";

    public static final String bidirectional = "bidirectional";

    public static final String O_Fendenor = "O=Fendenor";

    /**
     * Two forms of the same table that differ only in the binary column type: BLOB here, BYTEA in
     * the PostgreSQL form below.
     */
    public static final String CREATE_TEMN_KEYSTORE = "CREATE TABLE IF NOT EXISTS TEMN_KEYSTORE(RECID VARCHAR(255) NOT NULL PRIMARY KEY, KEYSTORERECORD BLOB)";

    public static final String CREATE_TEMN_KS_PGRES = "CREATE TABLE IF NOT EXISTS TEMN_KEYSTORE(RECID VARCHAR(255) NOT NULL PRIMARY KEY, KEYSTORERECORD BYTEA)";

    /**
     * Takes two positional parameters bound in order: the record id, then the record bytes.
     */
    public static final String INSERT_TEMN_KEYSTORE = "MERGE INTO TEMN_KEYSTORE(RECID, KEYSTORERECORD) VALUES(?,?)";

    /**
     * These names serve both as environment variable names and as Properties keys in
     * MSPropertyManager.
     */
    public static final String Database_url = "temn.keystore.database.url";

    public static final String Database_driver = "temn.keystore.database.driver";

    public static final String Database_user = "temn.keystore.database.user";

    public static final String Database_pwd = "temn.keystore.database.password";

    public static final String KeystoreLocation = "temn.keystore.location";

    public static final String RSA_KEY = "RSA";

    public static final String current_time_enddate = "23:59:59:59";

    public static final String current_time_startdate = "00:00:00:00";

    public static final String environmentConf = "ENVIRONMENT_CONF";

    public static final String MYSQL = "mysql";

    public static final String H2 = "h2";

    public static final String NUODB = "nuodb";

    public static final String POSTGRESQL = "postgresql";
    
    public static final String UTF8 = "UTF8";
   

    public enum MessageType {
        Text, Json, XML
    }

    /**
     * Constant names are lower case, so valueOf accepts exactly sign, verify or digest.
     */
    public enum API {
        sign, verify, digest
    }

}
