/*
 * Builds a request from the calling thread's context and passes it to a decision point, which is
 * created on first use and kept for this instance's later calls.
 */
package com.fendenor.security.authz;

import com.fendenor.security.authz.xacml.Result;
import com.fendenor.security.authz.xacml.impl.DecisionPointFactory;

import java.util.logging.Logger;

/**
 *
 * Enforces authorization decisions as returned by the DP.
 *
 */

public class EnforcementPoint {

	private DecisionPoint dp;

	private static final Logger logger = Logger
			.getLogger(EnforcementPoint.class.getName());

	public Result enforce() {

		if (dp == null) {
			dp = DecisionPointFactory.newInstance();
			logger.info("New PDP implementation is instantiated ["
					+ dp.getClass().getSimpleName() + "]");
		}

		// The request is rebuilt from the current context on every call.
		return dp.evaluate(new RequestBuilder().request());
	}

}
