/*
 * Enumerates security error codes, each pairing a number with message text and rendering it with a
 * fixed "TEMN-ERROR-" prefix.
 */
package com.fendenor.security;

/**
 * All the error constants of COMMONCOMP
 */

public enum SecurityErrors {

	ERROR_INVALID_KEYSTORE(1000, "Error: invalid keystore."),
	
	ERROR_NULL_KEYSTORE(1001, "Error: null keystore."),
	
	ERROR_NO_KEYSTORE_FOUND(1002, "Error: no keystore found."),
	
	UNKNOWNERROR(1999, "Error Unknown."),
	
	ERROR_KEYSTORE_NOT_EXIST(-1, "Error: keystore doesnot exist or incorrect password."),

	ERROR_INVALID_KEYSTORE_PSWD(-2, "Error: Invalid keystore password."),

	ERROR_INVALID_ENTRY_FOUND(-3, "Error: Entry not found."),
	
	ERROR_INVALID_ENTRY_PSWD(-4, "Error: Invalid Entry Password."),
	
	ERROR_ENTRY_EXPIRED(-5, "Error: All Entries Expired."),
	
	ERROR_INVALID_REQUEST(-6,"Error: Invalid Request."),
	
	ERROR_VERFICATION_FAILED(-7, "Error: Verification Failed."),
	
	ERROR_ALGORITHM_NOTSUPPORTED(-8, "Error: Algorithm Not supported."),
	
	ERROR_NO_CONFIG_FOUND(-9,"Error: Configuration not found."),
	
	ERROR_SQL(-10,"Error: SQL Error."),
	
	ERROR_EXTERNAL_API(-11,"Error: At External API"),

	;

	private final String value;

	private final int internalErrorNum;

	private static final String TEMNERRORPREFIX = "TEMN-ERROR-";

	/**
	 * Numbers do not follow declaration order: keystore errors use 1000 to 1999, while request and
	 * lookup errors run from -1 down to -11.
	 */
	private SecurityErrors(int errorNum, String value) {
		this.value = value;
		this.internalErrorNum = errorNum;
	}
	
	public String stringValue() {
		return this.value;
	}
	
	public int getInternalErrorNum() {
		return this.internalErrorNum;
	}
	
	/**
	 * The number is appended as is, so negative codes give a double hyphen: ERROR_SQL renders
	 * "TEMN-ERROR--10: Error: SQL Error."
	 */
	public String getErrorMsg() {
		return TEMNERRORPREFIX + this.internalErrorNum + ": " + this.value;
	}
}
