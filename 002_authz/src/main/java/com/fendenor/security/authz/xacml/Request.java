/*
 * Collects the attributes sent for evaluation in two ordered lists, filled by the add methods and
 * read through read-only views.
 */
package com.fendenor.security.authz.xacml;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 *
 * An XACML request.
 *
 */
public class Request {

	private List<SingleAttribute> singleAttributes;
	private List<BagAttribute> bagAttributes;

	public Request() {
		this.singleAttributes = new ArrayList<SingleAttribute>();
		this.bagAttributes = new ArrayList<BagAttribute>();
	}

	/**
	 * Appends references as given; duplicates are kept and nothing is merged by id.
	 */
	public void addBags(Collection<BagAttribute> attrs) {
		bagAttributes.addAll(attrs);
	}

	public void addSingles(Collection<SingleAttribute> attrs) {
		singleAttributes.addAll(attrs);
	}

	public List<SingleAttribute> singleAttributes() {
		return Collections.unmodifiableList(singleAttributes);
	}

	public List<BagAttribute> bagAttributes() {
		return Collections.unmodifiableList(bagAttributes);
	}

	@Override
	public String toString() {
		return "Request [singleAttributes=" + singleAttributes
				+ ", bagAttributes=" + bagAttributes + "]";
	}

}
