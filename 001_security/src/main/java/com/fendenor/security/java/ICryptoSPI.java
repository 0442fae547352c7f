package com.fendenor.security.java;

/**
 * The Interface ICryptoSPI.
 */
public interface ICryptoSPI {

	/**
	 * Signs the given text using a custom crypto implementation.
	 *
	 * @param clearText the text to sign
	 * @param messageConfId the configured message id
	 * @param msgType the type of the message
	 * @param sSM sub value
	 * @return the sign value
	 * @throws Exception any exception while processing the text
	 */
	public String sign(String clearText, String messageConfId,MISecurityConstants.MessageType msgType,String sSM) throws Exception;

	/**
	 * Verifies the sign value of the given text using a custom crypto implementation.
	 */
	public boolean verify(String clearText, String messageConfId,MISecurityConstants.MessageType msgType,String signValue,String sSM) throws Exception;
}
