package com.fendenor.security.pap.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An attribute named in a criterion: its name, its type (subject, resource, action or environment)
 * and its XML Schema data type without prefix, such as string or integer.
 */
public class Attribute {

	@JsonProperty("name")
	private String name;

	@JsonProperty("type")
	private String type;

	@JsonProperty("dataType")
	private String dataType;

	public Attribute() {}

	public Attribute(String name, String type, String dataType) {
		this.name = name;
		this.type = type;
		this.dataType = dataType;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}
}
