/*
 * Writes caller-supplied attributes into the calling thread's RequestContext, which RequestBuilder
 * later reads. Each public update turns the type string into a Type constant and sends the map to
 * the matching Resource, Environment, Action or Subject partition. Single-value maps and
 * list-valued maps go through separate paths, so that the partition's object or list overload of
 * set is chosen. Call initialize first to start from an empty context; otherwise attributes from
 * earlier work on the same thread remain.
 */
package com.fendenor.security.authz;

import com.fendenor.security.authz.xacml.Action;
import com.fendenor.security.authz.xacml.Environment;
import com.fendenor.security.authz.xacml.Resource;
import com.fendenor.security.authz.xacml.Subject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 *
 * The information point for updating the authorization context with attributes.
 *
 */
public class InformationPoint {

	private static final Logger logger = Logger.getLogger(InformationPoint.class.getName());

	/**
	 * Wraps one key and value in a one-entry map and reuses the map-based path.
	 */
	public void updateSingle(String type, String key, Object value) {
		Map<String, Object> info = new HashMap<>();
		info.put(key, value);
		updateSingle(type, info);
	}

	public void updateBag(String type, String key, List<Object> values) {
		Map<String, List<Object>> info = new HashMap<>();
		info.put(key, values);
		updateBag(type, info);
	}

	public void updateSingle(String type, Map<String, Object> info) {
		logger.finer("Updating context with attribute: type="+type+",info="+info);
		// Type.valueOf needs an exact, case-sensitive constant name such as "SUBJECT". Any other
		// string throws IllegalArgumentException and null throws NullPointerException, so nothing
		// is written.
		switch (Type.valueOf(type)) {
			case RESOURCE:
				updateResource(info);
				break;
			case ENVIRONMENT:
				updateEnvironment(info);
				break;
			case ACTION:
				updateAction(info);
				break;
			case SUBJECT:
				updateSubject(info);
				break;
		}
	}

	/**
	 * Discards the current thread's context and every attribute set on it.
	 */
	public void initialize() {
		ContextHandler.initialiseContext();
	}

	public void updateBag(String type, Map<String, List<Object>> info) {
		logger.finer("Updating context with attribute: type="+type+",info="+info);
		switch (Type.valueOf(type)) {
			case RESOURCE:
				updateResourceBag(info);
				break;
			case ENVIRONMENT:
				updateEnvironmentBag(info);
				break;
			case ACTION:
				updateActionBag(info);
				break;
			case SUBJECT:
				updateSubjectBag(info);
				break;
		}
	}

	/**
	 * info.get returns Object here, so the object overload of set is chosen at compile time, even
	 * when a value happens to be a List.
	 */
	private void updateResource(Map<String, Object> info) {
		RequestContext reqCtx = ContextHandler.requestContext();

		Resource resource = reqCtx.resource();
		for (String key : info.keySet()) {
			resource.set(key, info.get(key));
		}
	}

	private void updateAction(Map<String, Object> info) {
		RequestContext reqCtx = ContextHandler.requestContext();

		Action action = reqCtx.action();
		for (String key : info.keySet()) {
			action.set(key, info.get(key));
		}
	}

	private void updateEnvironment(Map<String, Object> info) {
		RequestContext reqCtx = ContextHandler.requestContext();

		Environment environment = reqCtx.environment();
		for (String key : info.keySet()) {
			environment.set(key, info.get(key));
		}
	}

	/**
	 * Subject.set prefixes each key with the subject URN, so key "role" is stored under
	 * "urn:oasis:names:tc:xacml:1.0:subject:role". Setting the same key again replaces the earlier
	 * single value.
	 */
	private void updateSubject(Map<String, Object> info) {
		RequestContext reqCtx = ContextHandler.requestContext();

		Subject subject = reqCtx.subject();
		for (String key : info.keySet()) {
			subject.set(key, info.get(key));
		}
	}

	/**
	 * Here the values have static type List<Object>, so set picks the bag overload. Each element
	 * is wrapped as a TypedValue, and a null element makes that wrapping fail.
	 */
	private void updateSubjectBag(Map<String, List<Object>> info) {
		RequestContext reqCtx = ContextHandler.requestContext();

		Subject subject = reqCtx.subject();
		for (String key : info.keySet()) {
			subject.set(key, info.get(key));
		}
	}

	private void updateResourceBag(Map<String, List<Object>> info) {
		RequestContext reqCtx = ContextHandler.requestContext();

		Resource resource = reqCtx.resource();
		for (String key : info.keySet()) {
			resource.set(key, info.get(key));
		}
	}

	private void updateActionBag(Map<String, List<Object>> info) {
		RequestContext reqCtx = ContextHandler.requestContext();

		Action action = reqCtx.action();
		for (String key : info.keySet()) {
			action.set(key, info.get(key));
		}
	}

	private void updateEnvironmentBag(Map<String, List<Object>> info) {
		RequestContext reqCtx = ContextHandler.requestContext();

		Environment environment = reqCtx.environment();
		for (String key : info.keySet()) {
			environment.set(key, info.get(key));
		}
	}

	/**
	 * Constants are matched by name through valueOf, not by the key field.
	 */
	private enum Type {
		RESOURCE("RESOURCE"), ENVIRONMENT("ENVIRONMENT"), ACTION(
				"ACTION"), SUBJECT("SUBJECT");

		@SuppressWarnings("unused")
		private String key;

		Type(String key) {
			this.key = key;
		}
	}

}
