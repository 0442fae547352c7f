/*
 * Unchecked exception carrying a SecurityErrors entry; its number is copied at construction and
 * its message is built when read.
 */
package com.fendenor.security;

public class FendenorSecurityException extends RuntimeException {
	
	private static final long serialVersionUID = -7643443349292983863L;
	
	private int errorNumber = -1;
	
	protected Object [] errorParams = null;

	protected SecurityErrors error = null;
	
	/**
	 * The given exception becomes the cause through initCause; a null secError throws
	 * NullPointerException while its number is read.
	 */
	public FendenorSecurityException(SecurityErrors secError, Exception e, Object...params) {
		super.initCause(e);
		this.error = secError;
		this.errorNumber = error.getInternalErrorNum();
		this.errorParams = params;
	}
	
	public FendenorSecurityException(SecurityErrors secError, Object...params) {
		this.error = secError;
		this.errorNumber = error.getInternalErrorNum();
		this.errorParams = params;
	}
	
	public int getErrorNumber() {
		return this.errorNumber;
	}
	
	public String getMessage() {
		String msg = error.getErrorMsg();
		// With no parameters the prefixed text is returned unformatted, e.g. "TEMN-ERROR-1000:
		// Error: invalid keystore."
		if(errorParams != null && errorParams.length > 0) {
			msg = String.format(msg, errorParams);
		}
		return msg;		
	}
	
}
