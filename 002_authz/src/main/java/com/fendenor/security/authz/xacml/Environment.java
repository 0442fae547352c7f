package com.fendenor.security.authz.xacml;

import java.util.List;

public class Environment extends Attributes {

	public Environment() {
		super();
	}

	/**
	 * Prefixes id with the environment URN. For example, "id" becomes
	 * urn:oasis:names:tc:xacml:1.0:environment:id.
	 */
	public void set(String id, Object value) {
		super.set(Xacml.CAT_ENVIRONMENT, Xacml.URN_ENVIRONMENT + ":" + id, value);
	}

	public void set(String id, List<Object> values) {
		super.set(Xacml.CAT_ENVIRONMENT, Xacml.URN_ENVIRONMENT + ":" + id, values);
	}
}
