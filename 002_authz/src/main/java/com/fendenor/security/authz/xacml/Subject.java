/*
 * Subject partition: both set overloads store under CAT_SUBJECT, with the id prefixed by
 * URN_SUBJECT and a colon.
 */
package com.fendenor.security.authz.xacml;

import java.util.List;

public class Subject extends Attributes {

	public Subject() {
		super();
	}

	public void set(String id, Object value) {
		super.set(Xacml.CAT_SUBJECT, Xacml.URN_SUBJECT + ":" + id, value);
	}

	public void set(String id, List<Object> values) {
		super.set(Xacml.CAT_SUBJECT, Xacml.URN_SUBJECT + ":" + id, values);
	}
}
