/*
 * Holds a condition that Jackson reads from JSON: a function name applied over an array of
 * criteria groups, both marked required.
 */
package com.fendenor.security.pap.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Condition {
	
	@JsonProperty(value = "function", required = true)
	private String function;
	
	@JsonProperty(value = "groups", required = true)
	private CriteriaGroup[] groups;
	
	public Condition() {}
	
	public Condition(String function, CriteriaGroup[] criteriaGroups) {
		this.function = function;
		this.groups = criteriaGroups;
	}
	
	public String getFunction() {
		return this.function;
	}
	
	public CriteriaGroup[] getGroups() {
		return this.groups;
	}

}
