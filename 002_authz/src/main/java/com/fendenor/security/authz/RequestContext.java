/*
 * Holds one attribute container per category, each created empty along with the context. Accessors
 * return the live containers, so set calls made through them, as InformationPoint does, change
 * this context directly. ContextHandler keeps one per thread.
 */
package com.fendenor.security.authz;

import com.fendenor.security.authz.xacml.Action;
import com.fendenor.security.authz.xacml.Environment;
import com.fendenor.security.authz.xacml.Resource;
import com.fendenor.security.authz.xacml.Subject;

/**
 *
 * Encapsulates a request-context as prescribed by an XACML request, with the specific
 * component partitions thereof expressed explicitly.
 *
 */

public class RequestContext {

	private Resource resource = new Resource();
	private Environment environment = new Environment();
	private Subject subject = new Subject();
	private Action action = new Action();

	public RequestContext() {
	}

	public Resource resource() {
		return resource;
	}

	public Action action() {
		return action;
	}

	public Environment environment() {
		return environment;
	}

	public Subject subject() {
		return subject;
	}

	@Override
	public String toString() {
		// Output order is resource, environment, subject, action.
		StringBuilder builder = new StringBuilder();
		builder.append("Resource:").append(resource).append(",Environment:")
				.append(environment).append(",Subject:").append(subject)
				.append(",Action:").append(action);
		return builder.toString();
	}

}
