package com.fendenor.security.authz.xacml;

/**
 *
 * An XACML attribute
 *
 */
public interface Attribute<T> {

	String id();

	/**
	 * The XACML category URN, for example Xacml.CAT_SUBJECT for subject attributes.
	 */
	String category();

	T value();
}
