/*
 * Models an obligation attached to a permission or rule, carrying its identity, its kind and the
 * condition under which it applies; Jackson fills it from JSON.
 */
package com.fendenor.security.pap.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Obligation {
	@JsonProperty("obligationId")
	private String obligationId;
	
	@JsonProperty("displayName")
	private String displayName;
	
	@JsonProperty("type")
	private Type type;
	
	@JsonProperty("fulfillOn")
	private String fulfillOn;
	
	@JsonProperty(value = "condition", required = true)
	private Condition condition;
	
	@JsonProperty("operation")
	private String operation;

	
	/**
	 * Jackson matches the JSON type string to these constants by exact name, so case and spelling
	 * must agree, for example Logical_AND.
	 */
	public enum Type {
		Filter,
		LOGGER,
		Logical_AND,
		Logical_OR,
	}
	
	
	public enum Function {
		filter_equal,
		filter_notEqual,
		filter_in,
		filter_notIn,
		filter_greaterThan,
		filter_lessThan,
	}
	
	public String getObligationId() {
		return obligationId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public Type getType() {
		return type;
	}

	public String getFulfillOn() {
		return fulfillOn;
	}

	public Condition getCondition() {
		return condition;
	}
}
