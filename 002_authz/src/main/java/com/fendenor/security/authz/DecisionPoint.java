/*
 * Contract that turns a built attribute Request into a decision Result.
 */
package com.fendenor.security.authz;

import com.fendenor.security.authz.xacml.Request;
import com.fendenor.security.authz.xacml.Result;

public interface DecisionPoint {

	Result evaluate(Request request);

}
