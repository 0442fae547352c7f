package com.fendenor.security.authz;

import oasis.names.tc.xacml._3_0.core.schema.wd_17.DecisionType;

/**
 * An enum encapsulating the possible decisions as returned by the PDP against
 * XACML requests.
 *
 */
public enum Decision {
	Permit, Deny, NotApplicable, Indeterminate;

	public static Decision from(DecisionType value) {
		// The decision text must match a constant name exactly; otherwise valueOf throws
		// IllegalArgumentException.
		return valueOf(value.value());
	}

}
