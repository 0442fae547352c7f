/*
 * Answers authorization requests with the AuthzForce XACML engine and maps its answer back to the
 * project's Result type. The constructor loads the engine once from a configuration location.
 * evaluate() turns each single and bag attribute of a Request into a named attribute through
 * AttributeConverter, then runs the engine. It converts the decision, together with the mandatory
 * PEP actions, into Obligation objects. The engine and its configuration are final fields, set
 * only in the constructor.
 */
package com.fendenor.security.authz.xacml.impl;

import com.fendenor.security.authz.Decision;
import com.fendenor.security.authz.DecisionPoint;
import com.fendenor.security.authz.Obligation;
import com.fendenor.security.authz.xacml.BagAttribute;
import com.fendenor.security.authz.xacml.Request;
import com.fendenor.security.authz.xacml.Result;
import com.fendenor.security.authz.xacml.SingleAttribute;
import com.fendenor.security.authz.xacml.TypedValue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.logging.Logger;

import org.ow2.authzforce.core.pdp.api.AttributeFqn;
import org.ow2.authzforce.core.pdp.api.AttributeFqns;
import org.ow2.authzforce.core.pdp.api.DecisionRequest;
import org.ow2.authzforce.core.pdp.api.DecisionRequestBuilder;
import org.ow2.authzforce.core.pdp.api.DecisionResult;
import org.ow2.authzforce.core.pdp.api.PepAction;
import org.ow2.authzforce.core.pdp.api.PepActionAttributeAssignment;
import org.ow2.authzforce.core.pdp.api.value.SimpleValue;
import org.ow2.authzforce.core.pdp.api.value.StringValue;
import org.ow2.authzforce.core.pdp.impl.BasePdpEngine;
import org.ow2.authzforce.core.pdp.impl.PdpEngineConfiguration;

public class AuthzForcePdP implements DecisionPoint {

	private final PdpEngineConfiguration pdpEngineConf;
	private final BasePdpEngine pdpEngine;
	
	private static final String DEFAULT_CONFIG = "classpath:xacml/pdp-config.xml";
	private static final Logger logger = Logger.getLogger(AuthzForcePdP.class.getName());

	public AuthzForcePdP() {

		logger.info("PDP Implementation using AuthzForce PDP is instantiated");

		// Use this class's loader as context class loader while the engine loads its configuration
		final ClassLoader saved = Thread.currentThread().getContextClassLoader();
		try {
			// Restored in finally, whether or not the engine is built.
			Thread.currentThread().setContextClassLoader(AuthzForcePdP.class.getClassLoader());

			// Lookup order is the PDP_CONFIG environment variable, then the PDP_CONFIG system
			// property, then DEFAULT_CONFIG. An empty environment value is not null, so it is used
			// as is.
			String availableConfig = System.getenv("PDP_CONFIG");

			if(availableConfig == null) {
				availableConfig = System.getProperty(
						"PDP_CONFIG", DEFAULT_CONFIG);
				logger.info("PDP Implementation uses default config" + availableConfig);
			}
			logger.info("PDP_CONFIG to be used is " + availableConfig);

			// load the PDP engine configuration from the chosen location
			this.pdpEngineConf = PdpEngineConfiguration.getInstance(availableConfig);

			this.pdpEngine = new BasePdpEngine(pdpEngineConf);
		} catch (IOException e) {
			// An unreadable configuration leaves no object built; the IOException leaves the
			// constructor unchecked, so DecisionPointFactory.newInstance() throws a
			// RuntimeException.
			throw new RuntimeException(e);
		} finally {
			Thread.currentThread().setContextClassLoader(saved);
		}
	}

	@Override
	public Result evaluate(final Request request) {
		logger.fine("PDP evaluate called with request: " + request);
		// A fresh builder is made per call, so attributes never carry over between requests.
		final DecisionRequestBuilder<?> reqBuilder = pdpEngine.newRequestBuilder(-1, -1);
		for (SingleAttribute attribute : request.singleAttributes()) {
			AttributeFqn attrFqn = AttributeFqns.newInstance(attribute.category(), Optional.empty(), attribute.id());
			// putNamedAttributeIfAbsent keeps the first bag for a name, and single attributes are
			// put before bag attributes. A single attribute and a bag attribute with the same
			// category and id therefore leave only the single one. The issuer part of every name
			// is empty.
			reqBuilder.putNamedAttributeIfAbsent(attrFqn, AttributeConverter.convert(attribute));
		}
		
		for (BagAttribute attribute : request.bagAttributes()) {
			AttributeFqn attrFqn = AttributeFqns.newInstance(attribute.category(), Optional.empty(), attribute.id());
			reqBuilder.putNamedAttributeIfAbsent(attrFqn, AttributeConverter.convert(attribute));
		}

		final DecisionRequest decisionReq = reqBuilder.build(false);
        final DecisionResult pdpResult = pdpEngine.evaluate(decisionReq);
		logger.fine("DecisionResult: " + pdpResult.getDecision().value().toString());
		return Result.newResult(Decision.from(pdpResult.getDecision()),buildObligations(pdpResult));
		
	}

	//Prepares  logical representation for the call out obligations 
	private List<Obligation> buildObligations(DecisionResult pdpResult) {
		final List<Obligation> obligations = new ArrayList<Obligation>();
		for (final PepAction action : pdpResult.getPepActions().asList()) {
			// Only mandatory PEP actions, that is obligations, are kept; non-mandatory advice is
			// dropped.
			if (action.isMandatory()) {
				obligations.add(buildObligation(action));
			}
		}
		return obligations;
	}

	//Builds the external obligation with its functional and value attribute items
	private Obligation buildObligation(final PepAction action) {
		List<PepActionAttributeAssignment<?>> attrAssignments = action.getAttributeAssignments();
		// The first assignment is taken as the operator. An action with no assignments makes
		// get(0) throw IndexOutOfBoundsException.
		PepActionAttributeAssignment<?> operatorAttr = attrAssignments.get(0); 
		// A lone operator is accepted only with the obligationCombiningOperator id; any other id
		// needs at least one value assignment after it.
		if ( attrAssignments.size() < 2 && !"urn:oasis:names:tc:xacml:1.0:action:obligationCombiningOperator".equals(operatorAttr.getAttributeId())) {
			throw new IllegalStateException("Invalid obligation definition with insufficient attribute assignments" + attrAssignments);
		}
		// The operator id must be one of these three ids, or the obligation is rejected.
		if (!"urn:oasis:names:tc:xacml:1.0:action:Operation".equals(operatorAttr.getAttributeId()) && 
			!"urn:oasis:names:tc:xacml:1.0:action:obligationCombiningOperator".equals(operatorAttr.getAttributeId()) && 
			!"urn:oasis:names:tc:xacml:1.0:action:combiningOperator".equals(operatorAttr.getAttributeId())
				) {
			throw new IllegalStateException("Invalid obligation definition with no operation attribute" + operatorAttr );
		}

		// The operator's value must be a StringValue whose text is exactly the name of an
		// Obligation.Function constant; otherwise the cast or valueOf throws.
		final Obligation obligation = new Obligation(Obligation.Function.valueOf(((StringValue) operatorAttr.getValue()).getUnderlyingValue()));
		// Every assignment after the operator is added as a plain attribute in order, whether or
		// not it is also grouped below.
		for ( int idx = 1; idx < attrAssignments.size(); idx++) {
			PepActionAttributeAssignment<?> valueAttribute = attrAssignments.get(idx);
			obligation.addAttribute(valueAttribute.getAttributeId(), 
					new TypedValue( ((SimpleValue<?>) valueAttribute.getValue()).getUnderlyingValue()));
		}

		if ( operatorAttr.getValue().toString().equals("Logical_AND") || operatorAttr.getValue().toString().equals("Logical_OR")) {
			// Groups the remaining assignments. The entry at idx names an operation, and the
			// entries after it are filed under that operation's value until one repeats its id,
			// which starts the next group. For [op, x="f1", y, z, x="f2", y], y and z go under
			// "f1" and the last y under "f2". idx only moves inside the loop body, and a header in
			// last position is never used.
			for ( int idx = 1; idx + 1 < attrAssignments.size(); ) {
				PepActionAttributeAssignment<?> valueAttributeOperation = attrAssignments.get(idx);
				idx++;
				PepActionAttributeAssignment<?> valueAttribute = attrAssignments.get(idx);
				while ( ! valueAttribute.getAttributeId().equals(valueAttributeOperation.getAttributeId())  ) {
					obligation.addExternalObligationAttribute(valueAttribute.getAttributeId(), valueAttributeOperation.getValue().toString(), 
							new TypedValue( ((SimpleValue<?>) valueAttribute.getValue()).getUnderlyingValue()));
					idx++;
					// Stops at the end of the list so the last group can run up to the final
					// assignment.
					if ( idx >= attrAssignments.size()) {
						break;
					}
					valueAttribute = attrAssignments.get(idx);
				}
			}
		}
			return obligation;
	}

}
