/*
 * Keeps one RequestContext per thread: the first requestContext call on a thread creates an empty
 * one, and initialiseContext replaces it with a fresh, empty one.
 */
package com.fendenor.security.authz;

class ContextHandler {

	private static final ThreadLocal<RequestContext> requestContextHolder = new ThreadLocal<RequestContext>() {
		@Override
		protected RequestContext initialValue() {
			return new RequestContext();
		}
	};

	public static RequestContext requestContext() {
		return requestContextHolder.get();
	}

	public static void initialiseContext() {
		requestContextHolder.set(new RequestContext());
	}

}
