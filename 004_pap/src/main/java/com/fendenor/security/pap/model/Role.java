/*
 * Models a role, the top-level object that Json2XacmlConvertor reads from each JSON array entry
 * and that XacmlTransformer turns into one policy set. It owns an array of permissions plus an
 * algorithm string; policySetTarget, operatorType, value and advancedMode are optional in the
 * JSON. loadReferences iterates the permissions array without a null check, so a role must carry
 * one.
 */
package com.fendenor.security.pap.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Role {
	
	@JsonProperty(value="roleId", required = true)
	private String roleId;
	
	@JsonProperty(value = "displayName", required = true)
	private String displayName;
	
	@JsonProperty(value = "roleName", required = true)
	private String roleName;
	
	@JsonProperty(value = "algorithm", required = true)
	private String algorithm;
	
	@JsonProperty(value = "permissions", required = true)
	private Permission[] permissions;

	/**
	 * Though marked required here, Json2XacmlConvertor reads policyFileName straight from the raw
	 * JSON and skips any role whose name is blank.
	 */
	@JsonProperty(value = "policyFileName", required = true)
	private String policyFileName;
	
	@JsonProperty("policySetTarget")
	private Attribute policySetTarget;
	
	@JsonProperty("operatorType")
	private String operatorType;
	
	@JsonProperty("value")
	private String value;
	
	/**
	 * Starts false, so JSON without advancedMode, or a role built with the short constructor,
	 * reports false.
	 */
	@JsonProperty("advancedMode")
	private boolean advancedMode = false;

	
	public Role() {}
	
	/**
	 * Leaves policyFileName, policySetTarget, operatorType and value null.
	 */
	public Role(String roleId, String displayName, String roleName, String algorithm, Permission[] permissions) {
		this.roleId = roleId;
		this.roleName = roleName;
		this.displayName = displayName;
		this.algorithm = algorithm;
		this.permissions = permissions;
	}

	
	public Role(String roleId, String displayName, String roleName, String algorithm, Permission[] permissions, String policyFileName,
			Attribute policySetTarget, String operatorType, String value, boolean advancedMode) {
		this.roleId = roleId;
		this.roleName = roleName;
		this.displayName = displayName;
		this.algorithm = algorithm;
		this.permissions = permissions;
		this.policyFileName = policyFileName;
		this.policySetTarget = policySetTarget;
		this.operatorType = operatorType;
		this.value = value;
		this.advancedMode = advancedMode;
	}

	public String getRoleId() {
		return this.roleId;
	}
	
	public String getRoleName() {
		return this.roleName;
	}
	
	public String getDisplayName() {
		return this.displayName;
	}
	
	public String getAlgorithm() {
		return this.algorithm;
	}
	
	public Permission[] getPermissions() {
		return this.permissions;
	}

	public String getPolicyFileName() {
		return policyFileName;
	}
	public Attribute getPolicySetTarget() {
		return policySetTarget;
	}

	public String getOperatorType() {
		return operatorType;
	}


	public String getValue() {
		return value;
	}


	public boolean getAdvancedMode() {
		return advancedMode;
	}
}
