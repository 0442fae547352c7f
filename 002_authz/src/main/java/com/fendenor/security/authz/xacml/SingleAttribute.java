/*
 * One attribute with one value, wrapped as a TypedValue at construction; a null value fails there
 * because TypedValue reads its class. The toString text is cached after its first call.
 */
package com.fendenor.security.authz.xacml;

public class SingleAttribute implements Attribute<TypedValue> {

	private String id;
	private String category;
	private TypedValue value;

	private String asString;

	public SingleAttribute(String category, String id, Object value) {
		this.category = category;
		this.id = id;
		this.value = new TypedValue(value);
	}

	@Override
	public String id() {
		return id;
	}

	@Override
	public String category() {
		return category;
	}

	@Override
	public TypedValue value() {
		return value;
	}

	@Override
	public String toString() {
		if (asString == null) {
			StringBuilder builder = new StringBuilder();
			builder.append("[").append("c=").append(category).append(",i=").append(id)
					.append(",v=").append(value).append("]");
			asString = builder.toString();
		}
		return asString;
	}
}
