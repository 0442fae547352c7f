/*
 * Keeps a process-wide registry of permissions and rules keyed first by ownerRef, then by id.
 * loadReferences fills it, and callers read entries back by owner and id.
 */
package com.fendenor.security.pap.transfomer;

import com.fendenor.security.pap.model.Permission;
import com.fendenor.security.pap.model.Rule;

import java.util.HashMap;
import java.util.Map;

public class ReferenceValueProvider {

	/**
	 * Static maps, so entries persist across calls and across batches until overwritten.
	 */
	private static Map<String, Map<String, Permission>> allPermissions = new HashMap<>();
	private static Map<String, Map<String, Rule>> allRules = new HashMap<>();
	
	public static Permission getPermission(String ownerRef, String permissionId) {
		// An unknown ownerRef makes the first get return null and this call throw
		// NullPointerException; an unknown id under a known owner returns null.
		return allPermissions.get(ownerRef).get(permissionId);
	}
	
	public static Rule getRule(String ownerRef, String ruleId) {
		return allRules.get(ownerRef).get(ruleId);
	}
	
	public static void loadPermission(String ownerRef, Permission permission) {
		Map<String, Permission> permissions = allPermissions.get(ownerRef);
		if (permissions == null) {
			permissions = new HashMap<>();
			allPermissions.put(ownerRef, permissions);
		}
		// A later permission with the same id under the same owner replaces the earlier one.
		permissions.put(permission.getPermissionId(), permission);
	}
	
	public static void loadRule(String ownerRef, Rule rule) {
		Map<String, Rule> rules = allRules.get(ownerRef);
		if (rules == null) {
			rules = new HashMap<>();
			allRules.put(ownerRef, rules);
		}
		rules.put(rule.getRuleId(), rule);
	}
}
