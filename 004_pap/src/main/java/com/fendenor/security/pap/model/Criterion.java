/*
 * Describes one comparison of an attribute, through an operator, against a single constant value,
 * a list of constant values, or another attribute given as reference. The form is derived from
 * which of value, values and reference is non-null, and each getter returns null when its field
 * does not fit the derived form.
 */
package com.fendenor.security.pap.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class Criterion {
	
	@JsonProperty(value="operator", required=true)
	private String operator;
	
	@JsonProperty(value="attribute", required=true)
	private Attribute attribute;
	
	
	@JsonProperty("bagType")
	private String bagType;
	
	// for relational operators
	@JsonProperty("value")
	private String value;
	
	// for one of/in
	@JsonProperty("values")
	private String[] values;
	
	@JsonProperty("reference")
	private Attribute reference;

	public Criterion() {}

	public Criterion(String operator, Attribute attribute, String value) {
		this.operator = operator;
		this.attribute = attribute;
		this.value = value;
	}
	
	public Criterion(String operator, Attribute attribute, String[] values) {
		this.operator = operator;
		this.attribute = attribute;
		this.values = values;
	}
	
	public Criterion(String operator, Attribute attribute, Attribute reference) {
		this.operator = operator;
		this.attribute = attribute;
		this.reference = reference;
	}
	
	public String getOperator() {
		return operator;
	}
	
	public String getBagType() {
		return bagType;
	}

	public Attribute getAttribute() {
		return attribute;
	}

	public String getValue() {
		return isSingle() && isConstant() ? value : null;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setValues(String[] values) {
		this.values = values;
	}

	public String[] getValues() {
		// Values come back only when neither value nor reference is set, so a criterion carrying
		// both value and values exposes only value.
		return !isSingle() && isConstant() ? values : null;
	}

	public Attribute getReference() {
		// The reference is hidden whenever value or values is set.
		return !isConstant() ? reference : null;
	}
	
	/**
	 * JsonIgnore keeps these derived flags out of serialized JSON, so writing a Criterion emits
	 * only its real fields.
	 */
	@JsonIgnore
	public boolean isSingle() {
		return value != null || reference != null;
	}
	
	@JsonIgnore
	public boolean isConstant() {
		return value != null || values != null;
	}
	
	@JsonIgnore
	public boolean isMultiple() {
		return values != null;
	}
}
