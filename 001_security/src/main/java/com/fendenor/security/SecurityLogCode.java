/*
 * Holds the security component's diagnostic and alert logger handles and a fixed set of LogCode
 * constants, all tagged with the same product, component and sub-component names. The texts of the
 * first block come from SecurityErrors entries. The rest are literal messages about keystore
 * configuration, signing and key expiry.
 */
package com.fendenor.security;

import com.fendenor.logger.Logger;
import com.fendenor.logger.alert.Alert;
import com.fendenor.logger.data.LogCode;
import com.fendenor.logger.diagnostics.Diagnostic;

public class SecurityLogCode {

    /**
     * These three names are passed to every LogCode here, so changing one retags all codes at
     * once.
     */
    public static final String PRODUCT_NAME="COMMONCOMP";
    public static final String LOG_COMPONENT_NAME="SECURITY";
    public static final String SUB_COMPONENT_NAME="MI";
    /**
     * Both handles are created once, at class initialisation, for the product and component names
     * only; SUB_COMPONENT_NAME is used solely by the log codes.
     */
    public static final Diagnostic SECURITY_DIAGNOSTIC = Logger.forDiagnostic().forModule(PRODUCT_NAME, LOG_COMPONENT_NAME);
    public static final Alert SECURITY_ALERT = Logger.forAlert().forModule(PRODUCT_NAME, LOG_COMPONENT_NAME);
    
    /**
     * These numbers form their own series: code 1001 here carries the text of the entry numbered
     * -1, and so on up to 1011 for -11, while the enum's own 1001 is ERROR_NULL_KEYSTORE.
     * stringValue gives the bare text, without the "TEMN-ERROR-" prefix that getErrorMsg adds.
     */
    public static final LogCode ERROR_KEYSTORE_NOT_EXIST = new LogCode(PRODUCT_NAME, LOG_COMPONENT_NAME, SUB_COMPONENT_NAME, 1001,SecurityErrors.ERROR_KEYSTORE_NOT_EXIST.stringValue());
    public static final LogCode ERROR_INVALID_KEYSTORE_PSWD =new LogCode(PRODUCT_NAME, LOG_COMPONENT_NAME, SUB_COMPONENT_NAME, 1002,SecurityErrors.ERROR_INVALID_KEYSTORE_PSWD.stringValue());
    public static final LogCode ERROR_INVALID_ENTRY_FOUND = new LogCode(PRODUCT_NAME, LOG_COMPONENT_NAME, SUB_COMPONENT_NAME, 1003,SecurityErrors.ERROR_INVALID_ENTRY_FOUND.stringValue());
    public static final LogCode ERROR_INVALID_ENTRY_PSWD =new LogCode(PRODUCT_NAME, LOG_COMPONENT_NAME, SUB_COMPONENT_NAME, 1004,SecurityErrors.ERROR_INVALID_ENTRY_PSWD.stringValue());
    public static final LogCode ERROR_ENTRY_EXPIRED =new LogCode(PRODUCT_NAME, LOG_COMPONENT_NAME, SUB_COMPONENT_NAME, 1005,SecurityErrors.ERROR_ENTRY_EXPIRED.stringValue());
    public static final LogCode ERROR_INVALID_REQUEST =new LogCode(PRODUCT_NAME, LOG_COMPONENT_NAME, SUB_COMPONENT_NAME, 1006,SecurityErrors.ERROR_INVALID_REQUEST.stringValue());
    public static final LogCode ERROR_VERFICATION_FAILED =new LogCode(PRODUCT_NAME, LOG_COMPONENT_NAME, SUB_COMPONENT_NAME, 1007,SecurityErrors.ERROR_VERFICATION_FAILED.stringValue());
    public static final LogCode ERROR_ALGORITHM_NOTSUPPORTED =new LogCode(PRODUCT_NAME, LOG_COMPONENT_NAME, SUB_COMPONENT_NAME, 1008,SecurityErrors.ERROR_ALGORITHM_NOTSUPPORTED.stringValue());
    public static final LogCode ERROR_NO_CONFIG_FOUND =new LogCode(PRODUCT_NAME, LOG_COMPONENT_NAME, SUB_COMPONENT_NAME, 1009,SecurityErrors.ERROR_NO_CONFIG_FOUND.stringValue());
    public static final LogCode ERROR_SQL =new LogCode(PRODUCT_NAME, LOG_COMPONENT_NAME, SUB_COMPONENT_NAME, 1010,SecurityErrors.ERROR_SQL.stringValue());
    public static final LogCode ERROR_EXTERNAL_API =new LogCode(PRODUCT_NAME, LOG_COMPONENT_NAME, SUB_COMPONENT_NAME, 1011,SecurityErrors.ERROR_EXTERNAL_API.stringValue());
    /**
     * From 1021 on, the texts are literals with no SecurityErrors counterpart, so editing them
     * leaves exception messages unchanged.
     */
    public static final LogCode ERROR_PROPERTIES_NOT_FOUND =new LogCode(PRODUCT_NAME, LOG_COMPONENT_NAME, SUB_COMPONENT_NAME, 1021,"Keystore.properties not found ");
    /**
     * Codes 1022 and 1032 both concern key expiry: the first is the error, the second the warning.
     */
    public static final LogCode ERROR_KEY_EXPIRED =new LogCode(PRODUCT_NAME, LOG_COMPONENT_NAME, SUB_COMPONENT_NAME, 1022,"Key Expired");
    public static final LogCode ERROR_KEYSTORE_CONF =new LogCode(PRODUCT_NAME, LOG_COMPONENT_NAME, SUB_COMPONENT_NAME, 1023,"Either Keystore path or database properties should be configured");
    public static final LogCode ERROR_VERIFY_FAIL =new LogCode(PRODUCT_NAME, LOG_COMPONENT_NAME, SUB_COMPONENT_NAME, 1024,"Message verification failed");
    public static final LogCode ERROR_SIGNATURE_NOT_FOUND =new LogCode(PRODUCT_NAME, LOG_COMPONENT_NAME, SUB_COMPONENT_NAME, 1025,"Signature not found for Verify Operation");
    public static final LogCode ERROR_INVALID_KEY =new LogCode(PRODUCT_NAME, LOG_COMPONENT_NAME, SUB_COMPONENT_NAME, 1026,"Provided Public/Private Key is invalid");
    public static final LogCode ERROR_NO_MESSAGE =new LogCode(PRODUCT_NAME, LOG_COMPONENT_NAME, SUB_COMPONENT_NAME, 1027,"Empty Message not allowed");
    public static final LogCode ERROR_INVALID_API =new LogCode(PRODUCT_NAME, LOG_COMPONENT_NAME, SUB_COMPONENT_NAME, 1028,"Invalid API. Use Sign/Verify");
    public static final LogCode ERROR_INVALID_SIGNATURE =new LogCode(PRODUCT_NAME, LOG_COMPONENT_NAME, SUB_COMPONENT_NAME, 1029,"Invalid signature provided for Verify Operation");
    /**
     * One code covers an empty keystore name, an empty entry name and an invalid keystore name
     * alike.
     */
    public static final LogCode ERROR_EMPTY_KEYSTORENAME =new LogCode(PRODUCT_NAME, LOG_COMPONENT_NAME, SUB_COMPONENT_NAME, 1030,"KeystoreName or Entry Name is empty or Invalid Keystore Name is provided");
    public static final LogCode ERROR_NO_KEYS = new LogCode(PRODUCT_NAME, LOG_COMPONENT_NAME, SUB_COMPONENT_NAME, 1031,"No key configured for sign or verify operation");
    public static final LogCode WARN_KEY_EXPIRE =new LogCode(PRODUCT_NAME, LOG_COMPONENT_NAME, SUB_COMPONENT_NAME, 1032,"Key Expiration Warning");
    /**
     * Catch-all code 9999 with the generic text "Exception".
     */
    public static final LogCode OTHER_EXCEPTION = new LogCode(PRODUCT_NAME, LOG_COMPONENT_NAME, SUB_COMPONENT_NAME, 9999,"Exception");
}
