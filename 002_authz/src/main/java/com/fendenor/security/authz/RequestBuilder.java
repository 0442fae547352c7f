/*
 * Flattens the current thread's context into a new Request: all single attributes first, then all
 * bags, each taken in resource, subject, action, environment order.
 */
package com.fendenor.security.authz;

import com.fendenor.security.authz.xacml.Request;

public class RequestBuilder {

	public Request request() {
		// Reads the context without clearing it, so building twice yields the same attributes.
		RequestContext reqCtx = ContextHandler.requestContext();

		Request request = new Request();

		request.addSingles(reqCtx.resource().singleAttributes());
		request.addSingles(reqCtx.subject().singleAttributes());
		request.addSingles(reqCtx.action().singleAttributes());
		request.addSingles(reqCtx.environment().singleAttributes());

		request.addBags(reqCtx.resource().bagAttributes());
		request.addBags(reqCtx.subject().bagAttributes());
		request.addBags(reqCtx.action().bagAttributes());
		request.addBags(reqCtx.environment().bagAttributes());

		return request;
	}

}
