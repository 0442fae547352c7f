package com.fendenor.security.pap.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The resource a permission protects: its name (resourceId) and its type (resourceType).
 */
public class Resource {

	@JsonProperty("name")
	private String name;

	@JsonProperty("type")
	private String type;

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}
}
