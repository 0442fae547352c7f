/*
 * Resolves a short combining-algorithm token, such as "deny-overrides", into a new Balana
 * algorithm object. One method serves rules inside a policy and the other serves policies inside a
 * set. Both switches accept the same seven tokens from Xacml and throw IllegalStateException for
 * any other id. First-applicable comes from Balana's xacml2 package and the other six come from
 * xacml3.
 */
package com.fendenor.security.pap.xacml;

import org.wso2.balana.combine.PolicyCombiningAlgorithm;
import org.wso2.balana.combine.RuleCombiningAlgorithm;
import org.wso2.balana.combine.xacml2.FirstApplicablePolicyAlg;
import org.wso2.balana.combine.xacml2.FirstApplicableRuleAlg;
import org.wso2.balana.combine.xacml3.DenyOverridesPolicyAlg;
import org.wso2.balana.combine.xacml3.DenyOverridesRuleAlg;
import org.wso2.balana.combine.xacml3.DenyUnlessPermitPolicyAlg;
import org.wso2.balana.combine.xacml3.DenyUnlessPermitRuleAlg;
import org.wso2.balana.combine.xacml3.OrderedDenyOverridesPolicyAlg;
import org.wso2.balana.combine.xacml3.OrderedDenyOverridesRuleAlg;
import org.wso2.balana.combine.xacml3.OrderedPermitOverridesPolicyAlg;
import org.wso2.balana.combine.xacml3.OrderedPermitOverridesRuleAlg;
import org.wso2.balana.combine.xacml3.PermitOverridesPolicyAlg;
import org.wso2.balana.combine.xacml3.PermitOverridesRuleAlg;
import org.wso2.balana.combine.xacml3.PermitUnlessDenyPolicyAlg;
import org.wso2.balana.combine.xacml3.PermitUnlessDenyRuleAlg;

public class CombiningAlgorithms
{
  /**
   * The id must be the short token, not a full XACML URN, because the case labels compare against
   * the plain strings. Each call returns a new instance.
   */
  public static RuleCombiningAlgorithm forRules(String id)
  {
    // A null id makes the String switch throw NullPointerException before any case is tested.
    switch (id) {
    case Xacml.ALG_DENY_OVERRIDES: return new DenyOverridesRuleAlg();
    case Xacml.ALG_PERMIT_OVERRIDES: return new PermitOverridesRuleAlg();
    case Xacml.ALG_DENY_UNLESS_PERMIT: return new DenyUnlessPermitRuleAlg();
    case Xacml.ALG_FIRST_APPLICABLE: return new FirstApplicableRuleAlg();
    case Xacml.ALG_ORDERED_DENY_OVERRIDES: return new OrderedDenyOverridesRuleAlg();
    case Xacml.ALG_ORDERED_PERMIT_OVERRIDES: return new OrderedPermitOverridesRuleAlg();
    case Xacml.ALG_PERMIT_UNLESS_DENY: return new PermitUnlessDenyRuleAlg();
    default: throw new IllegalStateException("Unknown rule combining algorightm id '"+id+"'");
    }
  }
  
  /**
   * Mirrors forRules for policy sets. When adding a token, keep the two case lists in step, or the
   * id will work for rules but fail for policies.
   */
  public static PolicyCombiningAlgorithm forPolicies(String id)
  {
    switch (id) {
    case Xacml.ALG_DENY_OVERRIDES: return new DenyOverridesPolicyAlg();
    case Xacml.ALG_PERMIT_OVERRIDES: return new PermitOverridesPolicyAlg();
    case Xacml.ALG_DENY_UNLESS_PERMIT: return new DenyUnlessPermitPolicyAlg();
    case Xacml.ALG_FIRST_APPLICABLE: return new FirstApplicablePolicyAlg();
    case Xacml.ALG_ORDERED_DENY_OVERRIDES: return new OrderedDenyOverridesPolicyAlg();
    case Xacml.ALG_ORDERED_PERMIT_OVERRIDES: return new OrderedPermitOverridesPolicyAlg();
    case Xacml.ALG_PERMIT_UNLESS_DENY: return new PermitUnlessDenyPolicyAlg();
    default: throw new IllegalStateException("Unknown policy combining algorightm id '"+id+"'");
    }
  }
}
