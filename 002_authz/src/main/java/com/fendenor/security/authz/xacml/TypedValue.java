/*
 * Holds a non-null value together with its runtime class.
 */
package com.fendenor.security.authz.xacml;

public class TypedValue {

	private Class<?> type;

	private Object value;

	public TypedValue(Object value) {
		this.value = value;
		type = value.getClass();
	}

	public String typeName() {
		return type.getTypeName();
	}

	public Object value() {
		return value;
	}

	@SuppressWarnings("unchecked")
	public <T> T castTo(Class<?> target) {
		if (target.isAssignableFrom(type)) {
			return (T) value;
		}

		throw new IllegalArgumentException(
				"Incompatible target type '" + target + "' to value type '" + type + "'");
	}

	@Override
	public String toString() {
		return value.toString();
	}

}
