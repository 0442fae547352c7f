/*
 * List-valued attribute whose constructor copies the caller's values into new TypedValues, so
 * later changes to the caller's list do not affect it.
 */
package com.fendenor.security.authz.xacml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BagAttribute implements Attribute<List<TypedValue>> {

	private String id;
	private String category;
	private List<TypedValue> value;

	private String asString;

	public BagAttribute(String category, String id, List<Object> values) {
		this.id = id;
		this.category = category;
		this.value = new ArrayList<>();
		for (Object obj : values) {
			this.value.add(new TypedValue(obj));
		}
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
	public List<TypedValue> value() {
		return Collections.unmodifiableList(value);
	}

	@Override
	public String toString() {
		// The text is built once and cached; it stays correct because no field changes after
		// construction and value is handed out read-only.
		if (asString == null) {
			StringBuilder builder = new StringBuilder();
			builder.append("[").append("c=").append(category).append(",i=").append(id)
					.append(",v=").append(value).append("]");
			asString = builder.toString();
		}
		return asString;
	}

}
