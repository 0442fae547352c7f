/*
 * Models a rule inside a permission: an effect with a required condition and optional obligations.
 * As with Permission, a non-null ownerRef marks it as a reference; loadReferences collects rules
 * only from inline permissions, registering an inline rule under the ownerRef of a reference with
 * the same ruleId.
 */
package com.fendenor.security.pap.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class Rule {
	
	@JsonProperty(value = "ruleId", required = true)
	private String ruleId;
	
	@JsonProperty(value = "ownerRef", required = true)
	private String ownerRef;
	
	@JsonProperty(value = "displayName", required = true)
	private String displayName;
	
	@JsonProperty(value = "effect", required = true)
	private String effect;
	
	@JsonProperty(value = "condition", required = true)
	private Condition condition;
	
	@JsonProperty("obligations")
	private Obligation[] obligations;
	
	public Rule() {}
	
	/**
	 * Obligations are not a parameter, so they stay null for objects built here.
	 */
	public Rule(String ruleId, String ownerRef, String displayName, String effect, Condition condition) {
		this.ruleId = ruleId;
		this.displayName = displayName;
		this.effect = effect;
		this.condition = condition;
		this.ownerRef = ownerRef;
	}
	
	public String getRuleId() {
		return this.ruleId;
	}

	public String getEffect() {
		return this.effect;
	}
	
	public String getDisplayName() {
		return this.displayName;
	}
	
	public String getOwnerRef() {
		return this.ownerRef;
	}
	
	public Condition getCondition() {
		return this.condition;
	}
	
	public Obligation[] getObligations() {
		return this.obligations;
	}
	
	@JsonIgnore	
	public boolean isByReference() {
		return ownerRef != null;
	}
}
