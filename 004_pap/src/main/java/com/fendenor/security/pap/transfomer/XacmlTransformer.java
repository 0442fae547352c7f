/*
 * Converts a role model into a Balana XACML 3 PolicySet. Each permission becomes a Policy whose
 * target matches resource attributes; its model rules become Rules with nested logical conditions,
 * and its obligations become ObligationExpressions built from attribute assignments. Permissions
 * and rules marked by reference are resolved through ReferenceValueProvider before they are built.
 * All criteria pass through shared helpers that build designators, literal values and bags from
 * each criterion's AttributeWrapper. For resource manager T24, action values are swapped to short
 * codes while an expression is built, so the model criteria are changed for the length of each
 * build.
 */
package com.fendenor.security.pap.transfomer;

import com.fendenor.security.pap.model.Attribute;
import com.fendenor.security.pap.model.AttributeWrapper;
import com.fendenor.security.pap.model.Condition;
import com.fendenor.security.pap.model.CriteriaGroup;
import com.fendenor.security.pap.model.Criterion;
import com.fendenor.security.pap.model.Obligation;
import com.fendenor.security.pap.model.Permission;
import com.fendenor.security.pap.model.Role;
import com.fendenor.security.pap.xacml.Attributes;
import com.fendenor.security.pap.xacml.CombiningAlgorithms;
import com.fendenor.security.pap.xacml.Functions;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.wso2.balana.AbstractObligation;
import org.wso2.balana.Policy;
import org.wso2.balana.PolicySet;
import org.wso2.balana.Rule;
import org.wso2.balana.TargetMatch;
import org.wso2.balana.XACMLConstants;
import org.wso2.balana.attr.AttributeValue;
import org.wso2.balana.attr.xacml3.AttributeDesignator;
import org.wso2.balana.cond.Apply;
import org.wso2.balana.cond.BagFunction;
import org.wso2.balana.cond.Evaluatable;
import org.wso2.balana.cond.Expression;
import org.wso2.balana.cond.LogicalFunction;
import org.wso2.balana.ctx.AbstractResult;
import org.wso2.balana.xacml3.AllOfSelection;
import org.wso2.balana.xacml3.AnyOfSelection;
import org.wso2.balana.xacml3.AttributeAssignmentExpression;
import org.wso2.balana.xacml3.ObligationExpression;
import org.wso2.balana.xacml3.Target;

public class XacmlTransformer 
{
	/**
	 * Builds one Policy per permission, in the role's order, and puts them under a target of
	 * exactly one criterion. The role id must parse as a URI, or URISyntaxException ends the whole
	 * build.
	 */
	public static PolicySet fromModel(Role role) throws Exception
	{
		List<Policy> policies = new ArrayList<Policy>();
		for (Permission permission: role.getPermissions())
		{
			// Only the loop variable is replaced with the resolved permission, so the role's own
			// permission list keeps the reference entry.
			if(permission.isByReference())
			{
				permission = ReferenceValueProvider.getPermission(permission.getOwnerRef(), permission.getPermissionId());
			}
			policies.add(buildPolicy(permission));
		}
		
		Criterion[] criteria;
		
		// In advanced mode the role supplies the attribute, the operator and the value to match.
		// Otherwise the set applies to requests whose subject attribute roleId equals the role
		// name.
		if(role.getAdvancedMode())
		{
			criteria = new Criterion[] {new Criterion(role.getOperatorType(), new Attribute(role.getPolicySetTarget().getName(),  role.getPolicySetTarget().getType(), role.getPolicySetTarget().getDataType()), role.getValue())};
		}
		else
		{
			criteria = new Criterion[] {new Criterion("equal", new Attribute("roleId", "subject", "string"), role.getRoleName())};
		}
		
		return new PolicySet(
				new URI(role.getRoleId()),
				"1.0",
				CombiningAlgorithms.forPolicies(role.getAlgorithm()),
				role.getDisplayName(),
				buildTarget(criteria),
				policies);
	}
		
	/**
	 * The target has three criterion slots, and a slot left null is skipped by buildTarget. A
	 * permission with neither resource name nor type therefore matches on resourceManagerId alone.
	 */
	private static Policy buildPolicy(Permission permission) throws Exception 
	{
		Criterion[] criteria = new Criterion[3];
		criteria[0] = new Criterion("equal", new Attribute("resourceManagerId", "resource", "string"), permission.getResourceManagerId());		
		
		if (permission.getResource().getName() != null) 
		{
			// For a T24 ENQUIRY resource the name is left out of the target. The test ignores
			// case: manager "t24" with type "enquiry" leaves slot 1 null, so only the manager id
			// and the type are matched.
			if(!(permission.getResourceManagerId().equalsIgnoreCase("T24") && "ENQUIRY".equalsIgnoreCase(permission.getResource().getType())))
			{	
			criteria[1] = new Criterion(permission.getOperatorType(), new Attribute("resourceId", "resource", "string"), permission.getResource().getName());
			}
		}
		
		if (permission.getResource().getType() != null) 
		{
			criteria[2] = new Criterion("equal", new Attribute("resourceType", "resource", "string"), permission.getResource().getType());	
		}
		
		return new Policy(
				new URI(permission.getPermissionId()),
				"1.0",
				CombiningAlgorithms.forRules(permission.getAlgorithm()),
				permission.getDisplayName(),				
				buildTarget(criteria),
				"3",
				buildRules(permission),
				buildObligations(permission));
	}

	/**
	 * Rules are built in model order, and rules by reference are resolved first. An effect other
	 * than Permit or Deny throws in getPermitOrDeny and aborts the whole policy-set build. Each
	 * rule gets no target, and its condition comes from buildCondition, which gives null when the
	 * model rule has no condition.
	 */
	private static List<Rule> buildRules(Permission permission) throws Exception 
	{
		com.fendenor.security.pap.model.Rule[] modelRules = permission.getRules();
		List<Rule> rules = new ArrayList<Rule>();

		for (com.fendenor.security.pap.model.Rule modelRule: modelRules) 
		{
			if(modelRule.isByReference())
			{
				modelRule = ReferenceValueProvider.getRule(modelRule.getOwnerRef(), modelRule.getRuleId());
			}
			Rule rule = new Rule(
					new URI(modelRule.getRuleId()),
					getPermitOrDeny(modelRule.getEffect()),
					modelRule.getDisplayName(),
					null,
					buildCondition(modelRule.getCondition(),permission),
					null,null,XACMLConstants.XACML_VERSION_1_1);

			rules.add(rule);
		}

		return rules;
	}
	
	/**
	 * The logical flag is computed once over all of the permission's obligations and passed to
	 * each one. A single AND/OR obligation therefore makes every obligation of the permission
	 * carry logical marker assignments. The result is a HashSet, so obligation order is not kept.
	 */
	private static Set<AbstractObligation> buildObligations(Permission permission) throws Exception 
	{					
		Obligation[] obligations = permission.getObligations();
		boolean obligationLogical = checkObligationLogical(obligations);		
		Set<AbstractObligation> obligationSets = new HashSet<AbstractObligation>();
		
		for (Obligation obligation : obligations) 
		{
			ObligationExpression obligationExpression = new ObligationExpression(
					getPermitOrDeny(obligation.getFulfillOn()),
					buildObligationAttributeAssignmentExpression(obligation.getCondition(), obligation, permission, obligationLogical),
					new URI(obligation.getObligationId()));
			obligationSets.add(obligationExpression);
		}
		return obligationSets;
	}	
	
	/**
	 * True when any obligation's type is Logical_AND or Logical_OR. An empty array gives false.
	 */
	private static boolean checkObligationLogical(Obligation[] obligations) throws Exception 
	{
		boolean obligationLogical=false;
		for (Obligation obligation : obligations) 
		{
			if(obligation.getType().equals(Obligation.Type.Logical_AND) || obligation.getType().equals(Obligation.Type.Logical_OR)){
				obligationLogical = true;
			}
		}
		return obligationLogical;
	}
	
	/**
	 * A null condition gives null rather than an empty list. In logical mode, each group with
	 * criteria is preceded by a marker holding its combining function, and each empty group adds a
	 * marker holding the obligation's type name. Example: groups [and(c1,c2), empty] give a
	 * Logical_AND marker, then 2 assignments per criterion (4 in all), then the type marker, for 6
	 * assignments.
	 */
	private static List<AttributeAssignmentExpression> buildObligationAttributeAssignmentExpression(Condition condition, Obligation obligation, Permission permission, boolean obligationLogical) throws Exception 
	{
		if(condition == null) return null;

		List<AttributeAssignmentExpression> assignments = new ArrayList<AttributeAssignmentExpression>();
		List<AttributeAssignmentExpression> groupAssignments = new ArrayList<AttributeAssignmentExpression>();
		
		for(CriteriaGroup group: condition.getGroups())
		{
			if (group.getCriteria().length >= 1) 
			{
				if(obligationLogical){
					assignments.add(new AttributeAssignmentExpression(Functions.getObligationLogicalCombiningOperatorId(), Functions.getObligationCategory(), buildObligationAttributeLogicalValue(group.getFunction()), "issuer"));
				}
				groupAssignments = buildAttributeAssignmentExpression(group.getCriteria(), obligation, permission);
				if(groupAssignments.size()>=1)
				{	
					assignments.addAll(groupAssignments);
				}
			} 
			if(obligationLogical && group.getCriteria().length == 0) {
				assignments.add(new AttributeAssignmentExpression(Functions.getObligationExpLogicalCombiningOperatorId(), Functions.getObligationCategory(), buildObligationExpAttributeLogicalValue(obligation.getType().toString()), "issuer"));
			}
		}					
		return assignments;
	}
	
	/**
	 * Each group with at least one criterion becomes an Apply of the group's logical function over
	 * its criterion Applies. Those Applies are then combined under the condition's function.
	 * Example: condition "or" with groups and(c1,c2) and or(c3) gives or(and(c1,c2), or(c3)).
	 * Empty groups are dropped, and a condition with no groups still yields its function applied
	 * to an empty list.
	 */
	private static org.wso2.balana.cond.Condition buildCondition(Condition condition, Permission permission) throws Exception 
	{
		if(condition == null) return null;

		List<Apply> applies = new ArrayList<Apply>();
		List<Apply> appliesCriterion = new ArrayList<Apply>();
		

		for(CriteriaGroup group: condition.getGroups())
		{
			if (group.getCriteria().length >= 1) 
			{
				appliesCriterion = buildApply(group.getCriteria(), permission);
				
				if(appliesCriterion.size()>=1)
				{  
					applies.add(new Apply(new LogicalFunction(Functions.getFqName(group.getFunction())), appliesCriterion));
				}
			} 
		}				
		return new org.wso2.balana.cond.Condition(new Apply(new LogicalFunction(Functions.getFqName(condition.getFunction())), applies));
	}

	/**
	 * Criteria that are null, or whose attribute or attribute type is null, produce no
	 * assignments. Unlike the condition path, a bag-size criterion also has its values translated
	 * here.
	 */
	private static List<AttributeAssignmentExpression> buildAttributeAssignmentExpression(Criterion[] criteria,Obligation obligation, Permission permission) throws Exception 
	{
		List<AttributeAssignmentExpression> attributeAssignmentExpressions = new ArrayList<AttributeAssignmentExpression>();
		for (Criterion criterion: criteria)
		{	
			if (criterion != null && criterion.getAttribute() != null && criterion.getAttribute().getType() != null)
			{   
			    // For T24, action values are built with their short codes from getActionId; the
			    // model criterion gets its action name back afterwards, so it can be built again.
			    String value = criterion.getValue();
			    String[] values = criterion.getValues();
			    if(criterion.getAttribute().getType().equalsIgnoreCase("action") && permission.getResourceManagerId().equalsIgnoreCase("T24"))
				{
					criterion.setValue(getActionId(value));
					if (values != null) criterion.setValues(getActionIds(values));
				}
				attributeAssignmentExpressions.addAll(buildAttributeAssignmentExpression(criterion,obligation, permission));	
				criterion.setValue(value);
				if (values != null) criterion.setValues(values);
			}	
		}
		return attributeAssignmentExpressions;
	}
	
	/**
	 * Produces one Apply per kept criterion, in array order. It uses the same null filter as the
	 * obligation path.
	 */
	private static List<Apply> buildApply(Criterion[] criteria, Permission permission) throws Exception 
	{
		List<Apply> applies = new ArrayList<Apply>();
		for (Criterion criterion: criteria)
		{	
			if (criterion != null && criterion.getAttribute() != null && criterion.getAttribute().getType() != null)
			{   
			    // Same translation of T24 action values as in the obligation path. It must happen
			    // before buildApply(criterion, ...) reads getValue() or getValues(); the count of a
			    // bag-size criterion is no action.
			    String value = criterion.getValue();
			    String[] values = criterion.getValues();
			    if(criterion.getAttribute().getType().equalsIgnoreCase("action") && permission.getResourceManagerId().equalsIgnoreCase("T24"))
				{
					criterion.setValue(getActionId(value));
					if (values != null && !"bag-size".equalsIgnoreCase(criterion.getBagType())) criterion.setValues(getActionIds(values));
				}
				applies.add(buildApply(criterion, permission));	
				criterion.setValue(value);
				if (values != null) criterion.setValues(values);
			}	
		}
		return applies;
	}
	
	/**
	 * A null or empty array gives a null target. Every non-null criterion becomes a match inside
	 * one AllOf, wrapped in one AnyOf, so all criteria must match together. An array holding only
	 * nulls yields an AllOf with no matches.
	 */
	private static Target buildTarget(Criterion[] criteria) throws Exception 
	{
		if (criteria == null || criteria.length <= 0) return null;

		List<TargetMatch> matches = new ArrayList<TargetMatch>();
		for (Criterion criterion: criteria)
		{
			if (criterion != null)
			{
				matches.add(buildMatch(criterion));
			}
		}	

		AllOfSelection allOf = new AllOfSelection(matches);
		AnyOfSelection anyOf = new AnyOfSelection(Collections.singletonList(allOf));
		return new Target(Collections.singletonList(anyOf));
	}

	/**
	 * Always returns a pair of assignments. The first, under the obligation attribute id, carries
	 * the filter value. The second, named after the criterion's attribute and placed in its
	 * category, carries the value: a literal for a single constant, a bag for a multiple constant,
	 * or a designator of the reference attribute otherwise. Example: a Filter obligation whose
	 * criterion is "greater-than" on amount with value 100 gives "filter_greaterThan", then 100
	 * under amount.
	 */
	private static List<AttributeAssignmentExpression> buildAttributeAssignmentExpression(Criterion criterion, Obligation obligation, Permission permission) throws Exception 
	{
		List<Expression> expressions = new ArrayList<Expression>();
		List<AttributeAssignmentExpression> attributeExpressions = new ArrayList<AttributeAssignmentExpression>();
		
		if(criterion.isConstant())	{
			expressions.add(buildObligationAttributeFilterValue(criterion, obligation));
			if (criterion.isSingle())
			{
				expressions.add(buildObligationAttributeValue(criterion,permission));
			}
			else
			{				
				expressions.add(buildObligationAttributeValueMultiple(criterion,permission));
			}
			AttributeAssignmentExpression attrExp1 = new AttributeAssignmentExpression(Functions.getObligationAttributeId(), Functions.getObligationCategory(), expressions.get(0), "issuer");
			AttributeAssignmentExpression attrExp2 = new AttributeAssignmentExpression(new URI(criterion.getAttribute().getName()), getObligationCategory(criterion), expressions.get(1), "issuer");
			attributeExpressions.add(attrExp1);
			attributeExpressions.add(attrExp2);
		}
		else{
			expressions.add(buildObligationAttributeFilterValue(criterion, obligation));
			expressions.add(buildObligationValueDesignator(criterion));
			AttributeAssignmentExpression attrExp1 = new AttributeAssignmentExpression(Functions.getObligationAttributeId(), Functions.getObligationCategory(), expressions.get(0), "issuer");
			AttributeAssignmentExpression attrExp2 = new AttributeAssignmentExpression(new URI(criterion.getAttribute().getName()), getObligationCategory(criterion), expressions.get(1), "issuer");
			attributeExpressions.add(attrExp1);
			attributeExpressions.add(attrExp2);
		}
		
		return attributeExpressions;
	}
	/**
	 * A single constant compares the one-and-only designator value with a literal. A non-constant
	 * criterion compares it with the reference attribute's designator. Only the other multiple bag
	 * types return early through forApplyMultiple. There the expression list holds the function
	 * from getMultipleFunction, the value bag and the raw designator, in that order.
	 */
	private static Apply buildApply(Criterion criterion, Permission permission) throws Exception 
	{
		List<Expression> expressions = new ArrayList<Expression>();
		
		if(criterion.isConstant())	{
			if (criterion.isSingle())
			{
				expressions.add(buildDesignator(criterion));
				expressions.add(buildAttributeValue(criterion));
			}
			
			else
			{
				// A multiple constant criterion must have a non-null bag type, since
				// equalsIgnoreCase is called on it.
				if (criterion.getBagType().equalsIgnoreCase("bag-size"))
				{
					// The designator is built before the data type is changed, so it still asks
					// for the attribute's own type. The count literal is parsed as an integer, and
					// that integer type stays on the model attribute after the call.
					expressions.add(buildDesignatorForBagSize(criterion));
					criterion.getAttribute().setDataType("integer");
					expressions.add(buildAttributeValueForBagSize(criterion));			
				}
				else
				{
					expressions.add(Functions.getMultipleFunction(criterion));
					expressions.add(buildAttributeValueMultiple(criterion));
					expressions.add(buildDesignator(criterion));
					return Functions.forApplyMultiple(criterion, expressions);
				}
			}
		}
		else{
			expressions.add(buildDesignator(criterion));
			expressions.add(buildValueDesignator(criterion));
		}
		
		return Functions.forApply(criterion, expressions);
	}

	/**
	 * A target match always uses the criterion's single value, never its values array. The match
	 * function comes from Functions.forMatch.
	 */
	private static TargetMatch buildMatch(Criterion criterion) throws Exception 
	{
		AttributeWrapper attribute = new AttributeWrapper(criterion.getAttribute());

		AttributeDesignator designator = new AttributeDesignator(
				new URI(attribute.getFqDataType()),
				new URI(attribute.getName()),
				true,
				new URI(attribute.getAttrType()));

		AttributeValue attrValue = buildAttributeValue(criterion);

		return new TargetMatch(Functions.forMatch(criterion), designator, attrValue);
	}

	/**
	 * A single criterion is wrapped in the one-and-only function so the comparison gets one value
	 * instead of a bag. Under XACML, that function is Indeterminate when the bag does not hold
	 * exactly one value.
	 */
	private static Evaluatable buildDesignator(Criterion criterion) throws Exception 
	{
		AttributeWrapper attribute = new AttributeWrapper(criterion.getAttribute());

		AttributeDesignator designator = new AttributeDesignator(
				new URI(attribute.getFqDataType()),
				new URI(attribute.getName()),
				true,
				new URI(attribute.getAttrType()));		

		if (criterion.isSingle()){
			return new Apply(
					BagFunction.getOneAndOnlyInstance(
							Functions.getOneAndOnlyFunction(attribute.getDataType()),
							attribute.getFqDataType()), 
							Collections.singletonList(designator));
		}

		return designator;
	}

	/**
	 * Wraps the designator's bag in the bag-size function, which yields an integer count to
	 * compare against the literal.
	 */
	private static Evaluatable buildDesignatorForBagSize (Criterion criterion) throws Exception 
	{
		AttributeWrapper attribute = new AttributeWrapper(criterion.getAttribute());

		AttributeDesignator designator = new AttributeDesignator(
				new URI(attribute.getFqDataType()),
				new URI(attribute.getName()),
				true,
				new URI(attribute.getAttrType()));		


		return new Apply(
				BagFunction.getBagSizeInstance(
						Functions.getBagSizeFunction(attribute.getDataType()),
						attribute.getFqDataType()), 
						Collections.singletonList(designator));

	}
	
	/**
	 * Parses the criterion's single value according to the attribute's fully qualified data type.
	 */
	private static AttributeValue buildAttributeValue(Criterion criterion) throws Exception 
	{
		AttributeWrapper attribute = new AttributeWrapper(criterion.getAttribute());
		return Attributes.getValue(attribute.getFqDataType(), criterion.getValue());
	}
	
	/**
	 * For T24 the obligation data type of the attribute is used instead of its ordinary data type.
	 */
	private static AttributeValue buildObligationAttributeValue(Criterion criterion, Permission permission) throws Exception 
	{
		AttributeWrapper attribute = new AttributeWrapper(criterion.getAttribute());
		if(permission.getResourceManagerId().equalsIgnoreCase("T24"))
		{
			return Attributes.getValue(attribute.getFqObligationDataType(), criterion.getValue());	
		}
		else
		{	
			return Attributes.getValue(attribute.getFqDataType(), criterion.getValue());
		}	
		
	}
	/**
	 * Only the first entry of values is read, and an empty array throws
	 * ArrayIndexOutOfBoundsException. Example: values ["2"], parsed after the type is switched to
	 * integer, gives the integer 2.
	 */
	private static AttributeValue buildAttributeValueForBagSize(Criterion criterion) throws Exception 
	{
		AttributeWrapper attribute = new AttributeWrapper(criterion.getAttribute());
		return Attributes.getValue(attribute.getFqDataType(), criterion.getValues()[0]);
	}

	

	/**
	 * Each entry of values is parsed with the attribute's data type and gathered into a bag. An
	 * empty values array gives an empty bag.
	 */
	private static Apply buildAttributeValueMultiple(Criterion criterion) throws Exception 
	{
		AttributeWrapper attribute = new AttributeWrapper(criterion.getAttribute());

		List<AttributeValue> valueElements = new ArrayList<AttributeValue>(); 

		for (String valueElement: criterion.getValues()) 
		{
			valueElements.add(Attributes.getValue(attribute.getFqDataType(), valueElement));	
		}

		return new Apply(BagFunction.getBagInstance(
				Functions.getBagFunction(attribute.getDataType()),
				attribute.getFqDataType()), valueElements);
	}
	
	/**
	 * In the T24 branch, the bag function is chosen for "string" but is given the obligation data
	 * type. The other branch mirrors buildAttributeValueMultiple.
	 */
	private static Apply buildObligationAttributeValueMultiple(Criterion criterion,Permission permission) throws Exception 
	{
		AttributeWrapper attribute = new AttributeWrapper(criterion.getAttribute());

		List<AttributeValue> valueElements = new ArrayList<AttributeValue>(); 

		if(permission.getResourceManagerId().equalsIgnoreCase("T24"))
		{
			for (String valueElement: criterion.getValues()) 
			{
				valueElements.add(Attributes.getValue(attribute.getFqObligationDataType(), valueElement));	
			}
			return new Apply(BagFunction.getBagInstance(
					Functions.getBagFunction("string"),
					attribute.getFqObligationDataType()), valueElements);
		} 
		else
		{
			for (String valueElement: criterion.getValues()) 
			{
				valueElements.add(Attributes.getValue(attribute.getFqDataType(), valueElement));	
			}
			return new Apply(BagFunction.getBagInstance(
					Functions.getBagFunction(attribute.getDataType()),
					attribute.getFqDataType()), valueElements);
		}	
	}
	/**
	 * Emits the group operator as an xs:string, so "and" becomes Logical_AND and "or" becomes
	 * Logical_OR. Any other operator passes on the null from getLogicalAttributeValue.
	 */
	private static AttributeValue buildObligationAttributeLogicalValue(String operator) throws Exception {		
		return Attributes.getValue("http://www.w3.org/2001/XMLSchema#string", getLogicalAttributeValue(operator));		
	}
	
	/**
	 * Emits the obligation type's name unchanged as an xs:string.
	 */
	private static AttributeValue buildObligationExpAttributeLogicalValue(String operator) throws Exception {		
		return Attributes.getValue("http://www.w3.org/2001/XMLSchema#string", operator);		
	}
	
	/**
	 * A Filter obligation carries the operator's filter code. Every other type carries the
	 * criterion's single value, parsed with the attribute's data type.
	 */
	private static AttributeValue buildObligationAttributeFilterValue(Criterion criterion, Obligation obligation) throws Exception 
	{
		AttributeWrapper attribute = new AttributeWrapper(criterion.getAttribute());
		if(obligation.getType().toString().equals("Filter"))
		{
			return Attributes.getValue(attribute.getFqObligationDataType(), getAttributeValue(criterion.getOperator()));	
		}
		else
		{
			return Attributes.getValue(attribute.getFqDataType(), criterion.getValue());
		}
		
	}
	
	/**
	 * Reads the criterion's reference attribute, not its main attribute. A single criterion is
	 * wrapped in one-and-only, just as in buildDesignator.
	 */
	private static Evaluatable buildValueDesignator(Criterion criterion) throws Exception 
	{
		AttributeWrapper reference = new AttributeWrapper(criterion.getReference());

		AttributeDesignator designator = new AttributeDesignator(
			new URI(reference.getFqDataType()),
			new URI(reference.getName()),
			true,
			new URI(reference.getAttrType()));
		
		if (criterion.isSingle()) {
			return new Apply(
				BagFunction.getOneAndOnlyInstance(
					Functions.getOneAndOnlyFunction(reference.getDataType()),
					reference.getFqDataType()),
				Collections.singletonList(designator));
		}
		
		return designator;
	}
	
	
	/**
	 * Always returns the raw designator typed with the reference's obligation data type. Whether
	 * the criterion is single plays no part here.
	 */
	private static Evaluatable buildObligationValueDesignator(Criterion criterion) throws Exception 
	{
		AttributeWrapper reference = new AttributeWrapper(criterion.getReference());

		return new AttributeDesignator(
				new URI(reference.getFqObligationDataType()),
				new URI(reference.getName()),
				true,
				new URI(reference.getAttrType()));
	}
	
	
	/**
	 * The category URI is the attribute's type as resolved by AttributeWrapper.
	 */
	private static URI getObligationCategory(Criterion criterion) throws Exception
	{
		return new URI(new AttributeWrapper(criterion.getAttribute()).getAttrType());
	}
	
	/**
	 * The map is rebuilt on each call. A null id returns null, and any other id missing from the
	 * map throws.
	 */
	private static String getActionId(String actionId) throws Exception
	{
		String value ="";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("authorise", "A");
		map.put("secondLevelAuthorisation", "A2");
		map.put("backgroundValid", "B");
		map.put("copy", "C");
		map.put("delete", "D");
		map.put("exception", "E");
		map.put("fastInput", "F");
		map.put("historyRestore", "H");
		map.put("input", "I");
		map.put("list", "L");
		map.put("print", "P");
		map.put("reverse", "R");
		map.put("see", "S");
		map.put("verify", "V");
		map.put("audit", "Q");	
		try
		{
			value = map.get(actionId);
			// An action id missing from the map is refused; no id (a criterion without a single
			// value) gives null.
			if(actionId != null && (value == null || value.equals("")))
			{
				throw new Exception("Action Id is wrong or missing ");
			}	
		}
		catch(Exception e)
		{
			// The checked exception is rethrown as an IllegalStateException whose message ends
			// with the id, e.g. "Action Id is wrong or missing foo".
			throw new IllegalStateException(e.getMessage() + actionId);
		}
				return value;	
	}

	/**
	 * Translates the ids element by element into a new array. One unknown id aborts the whole
	 * translation.
	 */
	private static String[] getActionIds(String[] actionIds) throws Exception
	{
		String[] values = new String[actionIds.length];
		for (int index = 0; index < actionIds.length; index++)
		{
			values[index] = getActionId(actionIds[index]);
		}
		return values;
	}
	
	/**
	 * Permit and Deny map to their Balana decisions, case-sensitively. Any other effect, including null, throws.
	 */
	private static int getPermitOrDeny(String ruleEffect) throws Exception
	{
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		map.put("Permit", AbstractResult.DECISION_PERMIT);
		map.put("Deny", AbstractResult.DECISION_DENY);	
		Integer value = map.get(ruleEffect);
		if (value == null)
		{
			System.out.println("ruleEffect Id is wrong or missing " + ruleEffect);
			throw new Exception("ruleEffect Id is wrong or missing " + ruleEffect);
		}
				return value;	
	}
	
	/**
	 * Maps criterion operators to filter codes, with contains and is-in both giving filter_in. An
	 * operator not in the map returns null.
	 */
	private static String getAttributeValue(String operator) throws Exception
	{
		String value ="";
		HashMap<String, String> map = new HashMap<String, String>();
	map.put("equal", "filter_equal");
	map.put("not-equal", "filter_notEqual");
	map.put("contains", "filter_in");
	map.put("is-in", "filter_in");
	map.put("not-is-in", "filter_notIn");
	map.put("greater-than", "filter_greaterThan");
	map.put("less-than", "filter_lessThan");
	map.put("greater-than-or-equal", "filter_greaterThanOrEqual");
	map.put("less-than-or-equal", "filter_lessThanOrEqual");
		try
		{
			value = map.get(operator);	
		}
		catch(Exception e)
		{
			System.out.println("getAttributeValue Id is wrong or missing "+e.getMessage());
		}
				return value;	
	}
	
	/**
	 * Only the exact lowercase keys "and" and "or" are mapped. Anything else returns null.
	 */
	private static String getLogicalAttributeValue(String operator) throws Exception
	{
		String value ="";
		HashMap<String, String> map = new HashMap<String, String>();
	map.put("and", "Logical_AND");
	map.put("or", "Logical_OR");
		try
		{
			value = map.get(operator);	
		}
		catch(Exception e)
		{
			System.out.println("getAttributeValue Id is wrong or missing "+e.getMessage());
		}
				return value;	
	}
	
}
