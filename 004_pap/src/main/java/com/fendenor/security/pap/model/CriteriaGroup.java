/*
 * Groups an array of Criterion objects under one function name; Jackson fills both from the JSON
 * keys function and criteria, neither of which is marked required.
 */
package com.fendenor.security.pap.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CriteriaGroup {

	@JsonProperty("function")
	private String function;

	@JsonProperty("criteria")
	private Criterion[] criteria;
	
	public CriteriaGroup() {}

	public CriteriaGroup(String function, Criterion[] criteria) {
		this.criteria = criteria;
		this.function = function;
	}

	public Criterion[] getCriteria() {
		return criteria;
	}

	public String getFunction() {
		return function;
	}
	
}
