/*
 * Creates the DecisionPoint named by the PDP_NAME system property, with AuthzForce as the default.
 * Loading the class first sets a JAXP schema-access property.
 */
package com.fendenor.security.authz.xacml.impl;

import com.fendenor.security.authz.DecisionPoint;
import com.fendenor.security.authz.PdpType;

import java.util.Arrays;
import java.util.List;

public class DecisionPointFactory {
	
	static {
		// Limits JAXP external schema access to file and jar URLs. It is set at class load, before
		// any engine reads its configuration.
		System.setProperty("javax.xml.accessExternalSchema", "file,jar");
	}
	
	public static DecisionPoint newInstance() {
		
		PdpType pdpType = identifyPdp();
		switch (pdpType) {
		case AUTHZFORCE:
			return new AuthzForcePdP();
		default:
			throw new IllegalStateException("Unknown PDP type " + pdpType);
		}
		
	}
	
	private static PdpType identifyPdp() {
		// The name must match an enum constant exactly, case included, or valueOf throws
		// IllegalArgumentException.
		String pdpTypeName = System.getProperty("PDP_NAME",  PdpType.AUTHZFORCE.name());
		final List<PdpType> pdps = Arrays.asList(PdpType.values());
		if (pdps.contains(PdpType.valueOf(pdpTypeName))){
			return PdpType.valueOf(pdpTypeName);
		} else 
			throw new IllegalStateException("No PDP available for given name '"+pdpTypeName+"'");
	}

}
