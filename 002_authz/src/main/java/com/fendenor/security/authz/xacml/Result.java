/*
 * Pairs a Decision with its obligations; instances come only from the newResult factories, since
 * the constructor is private.
 */
package com.fendenor.security.authz.xacml;

import com.fendenor.security.authz.Decision;
import com.fendenor.security.authz.Obligation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Result {

	private Decision decision;

	private List<Obligation> obligations = new ArrayList<>();

	private Result() {

	}

	public Decision decision() {
		return decision;
	}

	/**
	 * Returns the stored list: an empty modifiable one from the one-argument factory, or a
	 * read-only view of the caller's list from the other.
	 */
	public List<Obligation> obligations() {
		return obligations;
	}

	public static Result newResult(Decision decision) {
		Result result = new Result();
		result.decision = decision;
		return result;
	}

	public static Result newResult(Decision decision, List<Obligation> obligations) {
		Result result = new Result();
		result.decision = decision;
		// The view follows later changes the caller makes to its own list.
		result.obligations = Collections.unmodifiableList(obligations);
		return result;
	}

}
