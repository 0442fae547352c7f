/*
 * Base store for one category's attributes, keeping single and bag attributes in separate
 * insertion-ordered maps keyed by full id.
 */
package com.fendenor.security.authz.xacml;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class Attributes {

	private Map<String, SingleAttribute> singleAttributes;
	private Map<String, BagAttribute> bagAttributes;

	public Attributes() {
		this.singleAttributes = new LinkedHashMap<>();
		this.bagAttributes = new LinkedHashMap<>();
	}

	/**
	 * Putting an id that already exists replaces its attribute but keeps its first position. A
	 * single and a bag may share an id, since the maps are separate.
	 */
	public void set(String category, String fqId, Object value) {
		SingleAttribute attr = new SingleAttribute(category, fqId, value);
		singleAttributes.put(fqId, attr);
	}

	public void set(String category, String fqId, List<Object> values) {
		bagAttributes.put(fqId, new BagAttribute(category, fqId, values));
	}

	/**
	 * Read-only view that still reflects later set calls.
	 */
	public Collection<BagAttribute> bagAttributes() {
		return Collections.unmodifiableCollection(bagAttributes.values());
	}

	public Collection<SingleAttribute> singleAttributes() {
		return Collections.unmodifiableCollection(singleAttributes.values());
	}

	@Override
	public String toString() {
		return "Attributes [singleAttributes=" + singleAttributes
				+ ", bagAttributes=" + bagAttributes + "]";
	}
}
