package com.fendenor.security.pap.transfomer;

import com.fendenor.security.pap.model.Permission;
import com.fendenor.security.pap.model.Role;
import com.fendenor.security.pap.model.Rule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.wso2.balana.PolicySet;

public class TransformerFacade {
	
	/*
	 * Loads referenced permissions and rules, then generates one policy document per role.
	 */
	public static List<PolicyDocument> generateFrom(List<Role> roles) throws Exception {
		// Runs before the loop so every reference in the batch is registered before the first role
		// is transformed.
		loadReferences(roles);

		List<PolicyDocument> policyDocuments = new ArrayList<PolicyDocument>();
		
		for (Role role : roles) {
			PolicySet policySet = XacmlTransformer.fromModel(role);
			policyDocuments.add(new PolicyDocument(policySet));
		}
		
		return policyDocuments;
	}

	/**
	 * A reference resolves to the inline permission or rule with the same id anywhere in the
	 * batch, across roles, and is registered under the reference's ownerRef. A reference whose id
	 * is not inline in this batch keeps what an earlier batch registered.
	 */
	static void loadReferences(List<Role> roles) {
		Map<String, String> referencedPermissionIds = new HashMap<>();
		Map<String, String> referencedRuleIds = new HashMap<>();

		Map<String, Permission> allPermissions = new HashMap<>();
		Map<String, Rule> allRules = new HashMap<>();

		for (Role role : roles) {
			for (Permission permission : role.getPermissions()) {
				if (permission.isByReference()) {
					// If one id is referenced twice, the last ownerRef wins; likewise the last
					// inline definition of an id wins.
					referencedPermissionIds.put(permission.getPermissionId(), permission.getOwnerRef());
				}
				else {
					allPermissions.put(permission.getPermissionId(), permission);

					// Rules inside referenced permissions are never inspected.
					for (Rule rule : permission.getRules()) {
						if (rule.isByReference()) {
							referencedRuleIds.put(rule.getRuleId(), rule.getOwnerRef());
						}
						else {
							allRules.put(rule.getRuleId(), rule);
						}
					}
				}
			}
		}

		for (final String permissionId : referencedPermissionIds.keySet()) {
			if (allPermissions.containsKey(permissionId)) {
				ReferenceValueProvider.loadPermission(referencedPermissionIds.get(permissionId), allPermissions.get(permissionId));
			}
		}

		for (final String ruleId : referencedRuleIds.keySet()) {
			if (allRules.containsKey(ruleId)) {
				ReferenceValueProvider.loadRule(referencedRuleIds.get(ruleId), allRules.get(ruleId));
			}
		}
	}

}
