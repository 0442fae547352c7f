/*
 * Carries the outcome of one validation: a validity flag plus, on failure, a message and an
 * optional cause. The static factories build the usual shapes and log each failure at debug level,
 * and the setters let callers change a result afterwards.
 */
package com.fendenor.security.oidc.token.validator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValidationResult {
	private final static Logger logger = LoggerFactory.getLogger(ValidationResult.class); 
	/**
	 * False until set, as boolean fields default to false.
	 */
	private boolean valid;

	private String failure;

	private Throwable failureCause;

	public String getFailureMessage() {
		return failure;
	}

	public void setFailureMessage(String failure) {
		this.failure = failure;
	}

	public Throwable getFailureCause() {
		return failureCause;
	}

	public void setFailureCause(Throwable failureCause) {
		this.failureCause = failureCause;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public static ValidationResult failure(String failure, Throwable cause){
		ValidationResult status = new ValidationResult();
		status.valid=false;
		status.failure=failure;
		status.failureCause=cause;
		logger.debug("Token validation failed, Reason :{}, cause:{}",failure, cause);
		return status;
	}

	/**
	 * Leaves the cause null.
	 */
	public static ValidationResult failure(String failure){
		ValidationResult status = new ValidationResult();
		status.valid=false;
		status.failure=failure;
		logger.debug("Token validation failed, Reason :{}",failure);
		return status;
	}

	/**
	 * A success has no message, so getFailureMessage returns null for it.
	 */
	public static ValidationResult succeeded(){
		ValidationResult status = new ValidationResult();
		status.valid=true;
		return status;
	}
}
