package com.fendenor.security.authz.xacml;

import java.util.List;

public class Action extends Attributes {

	public Action() {
		super();
	}

	/**
	 * Prefixes id with the action URN. For example, "id" becomes
	 * urn:oasis:names:tc:xacml:1.0:action:id.
	 */
	public void set(String id, Object value) {
		super.set(Xacml.CAT_ACTION, Xacml.URN_ACTION + ":" + id, value);
	}

	public void set(String id, List<Object> values) {
		super.set(Xacml.CAT_ACTION, Xacml.URN_ACTION + ":" + id, values);
	}
}
