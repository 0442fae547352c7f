/*
 * Models a permission inside a role, read from JSON by Jackson. A permission is either inline,
 * carrying its own rules, or a reference, marked by a non-null ownerRef.
 * TransformerFacade.loadReferences registers an inline permission in ReferenceValueProvider under
 * the ownerRef of any reference in the batch with the same permissionId.
 */
package com.fendenor.security.pap.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class Permission{
	
	@JsonProperty(value = "permissionId", required = true)
	private String permissionId;
	
	@JsonProperty(value = "displayName", required = true)
	private String displayName;
	
	@JsonProperty(value = "resourceManagerId", required = true)
	private String resourceManagerId;
	
	@JsonProperty(value = "resourceTypes", required = true)
	private String resourceTypes;
	
	@JsonProperty(value = "operatorType", required = true)
	private String operatorType;
	
	@JsonProperty(value = "resource", required = true)
	private Resource resource;
	
	@JsonProperty(value = "ownerRef", required = true)
	private String ownerRef;
	
	@JsonProperty(value = "algorithm", required = true)
	private String algorithm;
	
	@JsonProperty(value = "effect", required = true)
	private String effect;
	
	@JsonProperty(value = "rules", required = true)
	private Rule[] rules;

	@JsonProperty(value = "obligations", required = true)
	private Obligation[] obligations;
	
	
	public Permission() {}
	
	/**
	 * ownerRef is the second parameter, ahead of displayName. Obligations are not taken, so
	 * getObligations returns null for objects built here unless something else sets them.
	 */
	public Permission(String permissionId, String ownerRef, String displayName, String resourceManagerId, String resourceTypes, 
			String operatorType, Resource resource, String algorithm, String effect, Rule[] rules) {
		this.permissionId = permissionId;
		this.displayName = displayName;
		this.resourceManagerId = resourceManagerId;
		this.resourceTypes = resourceTypes;
		this.operatorType = operatorType;
		this.resource = resource;
		this.algorithm = algorithm;
		this.ownerRef = ownerRef;
		this.effect = effect;
		this.rules = rules;
	}
	
	public String getPermissionId() {
		return this.permissionId;
	}
	public String getDisplayName() {
		return this.displayName;
	}
	
	public String getResourceManagerId() {
		return this.resourceManagerId;
	}
	
	public String getResourceTypes() {
		return this.resourceTypes;
	}
	
	public String getOperatorType() {
		return this.operatorType;
	}
	
	public String getAlgorithm() {
		return this.algorithm;
	}
	
	public String getEffect() {
		return this.effect;
	}
	
	public Rule[] getRules() {
		return this.rules;
	}
	
	public String getOwnerRef() {
		return this.ownerRef;
	}
	
	public Resource getResource() {
		return this.resource;
	}

	public Obligation[] getObligations() {
		return obligations;
	}

	/**
	 * Any non-null ownerRef, even an empty string, makes this a reference; loadReferences then
	 * skips its rules.
	 */
	@JsonIgnore	
	public boolean isByReference() {
		return ownerRef != null;
	}
}
