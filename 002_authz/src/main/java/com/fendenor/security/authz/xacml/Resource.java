package com.fendenor.security.authz.xacml;

import java.util.List;

public class Resource extends Attributes {

	public Resource() {
		super();
	}

	/**
	 * Prefixes id with the resource URN. For example, "id" becomes
	 * urn:oasis:names:tc:xacml:1.0:resource:id.
	 */
	public void set(String id, Object value) {
		super.set(Xacml.CAT_RESOURCE, Xacml.URN_RESOURCE + ":" + id, value);
	}

	public void set(String id, List<Object> values) {
		super.set(Xacml.CAT_RESOURCE, Xacml.URN_RESOURCE + ":" + id, values);
	}
}
