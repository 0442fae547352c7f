package com.fendenor.security.pap.xacml;

/**
 * Holds the XACML identifiers shared by this package: category and attribute-id URNs, the XML
 * Schema data-type prefix, function namespaces and short combining-algorithm tokens. Attributes
 * and CombiningAlgorithms use these values in switch case labels, so they must stay compile-time
 * constants.
 */
public class Xacml
{
  //categories
  public static final String URN_CATEGORY = "urn:oasis:names:tc:xacml:3.0:attribute-category";
  /**
   * Categories use the 3.0 namespace, while the attribute-id prefixes below use 1.0; AttributeType
   * pairs one of each for every attribute kind.
   */
  public static final String CAT_RESOURCE = URN_CATEGORY+":resource";
  public static final String CAT_ACTION = URN_CATEGORY+":action";
  public static final String CAT_ENVIRONMENT = URN_CATEGORY+":environment";
  public static final String CAT_SUBJECT = URN_CATEGORY+":subject";
  
  //datatypes
  public static final String DATA_TYPE_PREFIX = "http://www.w3.org/2001/XMLSchema#";

  //attribute id prefixes
  public static final String URN_RESOURCE = "urn:oasis:names:tc:xacml:1.0:resource";
  public static final String URN_ACTION = "urn:oasis:names:tc:xacml:1.0:action";
  public static final String URN_ENVIRONMENT = "urn:oasis:names:tc:xacml:1.0:environment";
  public static final String URN_SUBJECT = "urn:oasis:names:tc:xacml:1.0:subject";
  /**
   * Built from the action prefix, giving URN_ACTION + ":Operation";
   * Functions.getObligationAttributeId turns it into a URI.
   */
  public static final String URN_OPERATION = URN_ACTION+":Operation";
  
  //combining operators
  public static final String COMBINING_OPERATOR = "urn:oasis:names:tc:xacml:1.0:action:combiningOperator";
  public static final String OBLIGATION_COMBINING_OPERATOR = "urn:oasis:names:tc:xacml:1.0:action:obligationCombiningOperator";
  
  //Function namespaces
  public static final String URN_FUNCTION = "urn:oasis:names:tc:xacml:1.0:function";
  /**
   * The 3.0 function namespace, used for any-of, all-of and any-of-any, for the string-contains
   * family and for the -from-string names.
   */
  public static final String FUNCTION_NS_3 = "urn:oasis:names:tc:xacml:3.0:function";
  
  /**
   * These are plain tokens, not full URNs; CombiningAlgorithms matches ids against them directly.
   */
  public static final String ALG_DENY_OVERRIDES = "deny-overrides";
  public static final String ALG_PERMIT_OVERRIDES = "permit-overrides";
  public static final String ALG_FIRST_APPLICABLE = "first-applicable";
  public static final String ALG_ONLY_ONE_APPLICABLE = "only-one-applicable";
  public static final String ALG_ORDERED_DENY_OVERRIDES = "ordered-deny-overrides";
  public static final String ALG_ORDERED_PERMIT_OVERRIDES = "ordered-permit-overrides";
  public static final String ALG_DENY_UNLESS_PERMIT = "deny-unless-permit";
  public static final String ALG_PERMIT_UNLESS_DENY = "permit-unless-deny";
}
