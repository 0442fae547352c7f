/*
 * Category and attribute-id URN prefixes used to build fully qualified XACML names.
 */
package com.fendenor.security.authz.xacml;

public class Xacml {

	public static final String URN_CATEGORY = "urn:oasis:names:tc:xacml:3.0:attribute-category";
	public static final String CAT_RESOURCE = URN_CATEGORY + ":resource";
	public static final String CAT_ACTION = URN_CATEGORY + ":action";
	public static final String CAT_ENVIRONMENT = URN_CATEGORY + ":environment";
	/**
	 * For example, CAT_SUBJECT is the category prefix followed by ":subject".
	 */
	public static final String CAT_SUBJECT = URN_CATEGORY + ":subject";

	public static final String URN_RESOURCE = "urn:oasis:names:tc:xacml:1.0:resource";
	public static final String URN_ACTION = "urn:oasis:names:tc:xacml:1.0:action";
	public static final String URN_ENVIRONMENT = "urn:oasis:names:tc:xacml:1.0:environment";
	/**
	 * Attribute ids join these with ":" and a key, as Subject.set does.
	 */
	public static final String URN_SUBJECT = "urn:oasis:names:tc:xacml:1.0:subject";

}
