package com.fendenor.security.java;

import com.fendenor.security.SecurityErrors;
import com.fendenor.security.FendenorSecurityException;
import com.fendenor.security.jbc.KeyProcessing;

/**
 * Facade class for data integrity (sign and verify) functionality.
 */
public class Integrity{

	//Performs the actual signing and verification.
	private KeyProcessing procObj = new KeyProcessing();			 

	
	/**
	 * API to sign a message as Text.
	 *
	 * @param message the message to sign
	 * @param sMessageType the configured message id to know the algorithm details
	 * @return the string
	 * @throws Exception the exception
	 */
	public String sign(String message,String sMessageType) throws Exception{

		// Plain text is the default message type for this overload.
		return sign(message,sMessageType,MISecurityConstants.MessageType.Text);
	}

	/**
	 * API to sign a message.
	 *
	 * @param message the message to sign
	 * @param sMessageType the configured message id
	 * @param msgType the type of the message
	 * @return the string
	 * @throws Exception the exception
	 */
	public String sign(String message,String sMessageType,MISecurityConstants.MessageType msgType) throws Exception{
		// A null message or message id is rejected here. signValue and msgType are passed on
		// unchecked.
		if (message == null || sMessageType == null)
			throw new FendenorSecurityException(SecurityErrors.ERROR_INVALID_REQUEST);

 		return procObj.sign(message,sMessageType,msgType);
	}

	/**
	 * Verifies the sign value of a message as Text.
	 * @param messageInXML - the message to verify
	 * @param sMessageType - This is to identify the message type that configured
	 * @param signvalue the sign value to verify
	 * @return return the verified string
	 * @throws Exception the exception
	 */
	public String verify(String messageInXML,String sMessageType,String signvalue) throws Exception{
		// Plain text is the default message type for this overload.
		return verify(messageInXML, sMessageType,signvalue,MISecurityConstants.MessageType.Text);
	}

	/**
	 * Verifies the sign value of a message.
	 * @param messageInXML - the message to verify
	 * @param sMessageType - This is to identify the message type that configured
	 * @param signValue the sign value to verify
	 * @param msgType message type like Text, XML
	 * @return return the verified string
	 * @throws Exception the exception
	 */
	public String verify(String messageInXML,String sMessageType,String signValue,
			MISecurityConstants.MessageType msgType) throws Exception{
		if (messageInXML == null || sMessageType == null)
			throw new FendenorSecurityException(SecurityErrors.ERROR_INVALID_REQUEST);

		// The type is set on procObj before verify is called. procObj is a per-instance field, so
		// every call on one Integrity object shares it.
		procObj.setMessageType(msgType);
		return  this.procObj.verify(messageInXML,sMessageType,signValue,msgType);
	}

}
