/*
 * Turns model criteria into Balana functions and Apply expressions, and builds the function, bag
 * and obligation identifiers that policies need. Comparison functions come from a static map
 * filled once at class load. Its keys are the XML Schema data-type prefix plus a function name,
 * while each stored Function carries the XACML function URN. Lookups go through
 * checkAndGetFunction, which throws for unknown names. A negated operator contains "-not-":
 * forApply and forApplyMultiple strip it or test for it and wrap the result in a not Apply, while
 * forMatch rejects it.
 */
package com.fendenor.security.pap.xacml;

import com.fendenor.security.pap.model.Criterion;
import com.fendenor.security.pap.model.CriterionWrapper;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.wso2.balana.cond.Apply;
import org.wso2.balana.cond.ComparisonFunction;
import org.wso2.balana.cond.ConditionBagFunction;
import org.wso2.balana.cond.EqualFunction;
import org.wso2.balana.cond.Expression;
import org.wso2.balana.cond.Function;
import org.wso2.balana.cond.GeneralBagFunction;
import org.wso2.balana.cond.HigherOrderFunction;
import org.wso2.balana.cond.MatchFunction;
import org.wso2.balana.cond.NotFunction;
import org.wso2.balana.cond.xacml3.StringComparingFunction;
import org.wso2.balana.cond.xacml3.XACML3HigherOrderFunction;

public class Functions
{
  /**
   * A Match holds a bare function with no wrapper, so a negated operator cannot be expressed here
   * and is refused.
   */
  public static Function forMatch(Criterion criterion)
  {
    // The operator must equal a map key, that is the data-type prefix followed by a name such as
    // string-equal; anything else throws from checkAndGetFunction.
    String functionName = new CriterionWrapper(criterion).getOperator();
    if (functionName.contains("-not-"))
      throw new IllegalArgumentException("Invalid function '"+functionName+"' for Match");
    return byName(functionName);
  }
  
  public static Function byName(String functionName)
  {
    return checkAndGetFunction(functionName);
  }

  /**
   * Builds an Apply of the operator over the given argument expressions. For a negated operator it
   * resolves the positive function and wraps that Apply in XACML not, giving not(f(args)).
   */
  public static Apply forApply(Criterion criterion, List<Expression> expressions)
  {
    String functionName = new CriterionWrapper(criterion).getOperator();
    Function function = null;
    if (functionName.contains("-not-"))
    {
      // replace removes every "-not", so prefix + "string-not-equal" becomes prefix +
      // "string-equal", which is a map key.
      functionName = functionName.replace("-not", "");
      function = checkAndGetFunction(functionName);
      Apply internalApply = new Apply(function, expressions);
      return new Apply(new NotFunction(Xacml.URN_FUNCTION+":not"), Collections.singletonList(internalApply));
    }
    function = checkAndGetFunction(functionName);
    return new Apply(function, expressions);
  }

  /**
   * The function of this higher-order Apply is named by the criterion's bag type, not by its
   * operator. The operator is only tested for "-not-" to decide whether the whole Apply is wrapped
   * in not. getMultipleFunction resolves the operator with the negation removed, so the negation
   * is carried only by the outer not built here.
   */
  public static Apply forApplyMultiple(Criterion criterion, List<Expression> expressions)
  {
    // A null bag type throws NullPointerException at the equals calls below.
    String functionName = criterion.getBagType();
    String operatorName = new CriterionWrapper(criterion).getOperator();
    Function function = null;
    Apply internalApply = null;
    
    if (operatorName.contains("-not-"))
    {
      // any-of, all-of and any-of-any get the 3.0 namespace. Every other bag type uses the 1.0
      // namespace, so "all-of-all" yields URN_FUNCTION + ":all-of-all".
      if (functionName.equals("any-of") || functionName.equals("all-of") || functionName.equals("any-of-any"))
      {
        function = new XACML3HigherOrderFunction(Xacml.FUNCTION_NS_3+":"+functionName);
        internalApply = new Apply(function, expressions);
      }
      else
      {
      
        function = new HigherOrderFunction(Xacml.URN_FUNCTION+":"+functionName);
        internalApply = new Apply(function, expressions);
      }

      return new Apply(new NotFunction(Xacml.URN_FUNCTION+":not"), Collections.singletonList(internalApply));
    }
    
    // Same namespace choice as the negated branch, but the Apply is returned without a not
    // wrapper.
    if (functionName.equals("any-of") || functionName.equals("all-of") || functionName.equals("any-of-any"))
    {
      function = new XACML3HigherOrderFunction(Xacml.FUNCTION_NS_3+":"+functionName);
    }
    else
    {
      function = new HigherOrderFunction(Xacml.URN_FUNCTION+":"+functionName);
    }
    
    return new Apply(function, expressions);
  }
  
  /**
   * Prefixes a bare name with the 1.0 namespace, so "string-equal" gives URN_FUNCTION +
   * ":string-equal". The name is not checked against the function map.
   */
  public static String getFqName(String function)
  {
    return Xacml.URN_FUNCTION+":"+function;
  }
  
  /**
   * Each obligation getter below builds a new URI from one Xacml constant; the URISyntaxException
   * comes from the URI constructor.
   */
  public static URI getObligationAttributeId() throws URISyntaxException
  {
    return new URI(Xacml.URN_OPERATION);
  }
  
  public static URI getObligationLogicalCombiningOperatorId() throws URISyntaxException
  {
    return new URI(Xacml.COMBINING_OPERATOR);
  }
  
  public static URI getObligationExpLogicalCombiningOperatorId() throws URISyntaxException
  {
    return new URI(Xacml.OBLIGATION_COMBINING_OPERATOR);
  }
  
  /**
   * The obligation category is the action category URN, while getObligationResource below returns
   * the resource category URN.
   */
  public static URI getObligationCategory() throws URISyntaxException
  {
    return new URI(Xacml.CAT_ACTION);
  }
  
  public static URI getObligationResource() throws URISyntaxException
  {
    return new URI(Xacml.CAT_RESOURCE);
  }
  
  /**
   * The name is built by joining strings and is never checked, so "integer" gives URN_FUNCTION +
   * ":integer-one-and-only". The data type has to be the bare name, without the XML Schema prefix,
   * for the id to read as intended.
   */
  public static String getOneAndOnlyFunction(String dataType)
  {
    return Xacml.URN_FUNCTION+":"+dataType+"-one-and-only";
  }

  /**
   * Resolves the operator used inside a bag Apply, with any "-not" removed, because
   * forApplyMultiple applies the negation as an outer not. Unlike forMatch, it accepts negated
   * operators.
   */
  public static Function getMultipleFunction(Criterion criterion)
  {
    String functionName = new CriterionWrapper(criterion).getOperator();
    if (functionName.contains("-not-"))
    {
      functionName = functionName.replace("-not", "");
    }
    
    return checkAndGetFunction(functionName);
  }
  
  /**
   * This and the next builder only join strings, so "string" gives URN_FUNCTION + ":string-bag"
   * and ":string-bag-size". Of the bag-size functions, only integer-bag-size is also registered in
   * the function map.
   */
  public static String getBagFunction(String dataType)
  {
    return Xacml.URN_FUNCTION+":"+dataType+"-bag"; 
  }
  
  public static String getBagSizeFunction(String dataType)
  {
    return Xacml.URN_FUNCTION+":"+dataType+"-bag-size"; 
  }
  
  /**
   * Uses the 3.0 namespace, so "integer" gives FUNCTION_NS_3 + ":integer-from-string".
   */
  public static String getDataTypeFromStringFunction(String dataType)
  {
    return Xacml.FUNCTION_NS_3+":"+dataType+"-from-string";
  }
 
  /**
   * The single lookup point for the map. Unknown names throw IllegalStateException, and so does
   * null, because no null key is stored. Every lookup returns the same shared Function instance.
   */
  private static Function checkAndGetFunction(String functionName)
  {
    if (functions.containsKey(functionName))
      return functions.get(functionName);
    throw new IllegalStateException("Unsupported function name '"+functionName+"'");
  }

  /**
   * Keys use the XML Schema data-type prefix while the values carry XACML function URNs, so the
   * key prefix + "integer-equal" maps to a function named URN_FUNCTION + ":integer-equal". Only
   * the listed entries exist: boolean has just equal and is-in, and bag-size exists only for
   * integer.
   */
  private static Map<String, Function> functions = new HashMap<>();
  /**
   * The field is declared above this block, so it exists before the puts run. Placing the block
   * above the declaration would be an illegal forward reference and would not compile.
   */
  static
  {
    //String
    functions.put(Xacml.DATA_TYPE_PREFIX+"string-equal",             new EqualFunction                            (Xacml.URN_FUNCTION+":string-equal"));
    functions.put(Xacml.DATA_TYPE_PREFIX+"string-is-in",             new ConditionBagFunction                     (Xacml.URN_FUNCTION+":string-is-in"));
    functions.put(Xacml.DATA_TYPE_PREFIX+"string-less-than",         new ComparisonFunction                       (Xacml.URN_FUNCTION+":string-less-than"));
    functions.put(Xacml.DATA_TYPE_PREFIX+"string-greater-than",      new ComparisonFunction                       (Xacml.URN_FUNCTION+":string-greater-than"));
    functions.put(Xacml.DATA_TYPE_PREFIX+"string-less-than-or-equal",new ComparisonFunction                       (Xacml.URN_FUNCTION+":string-less-than-or-equal"));
    functions.put(Xacml.DATA_TYPE_PREFIX+"string-greater-than-or-equal",new ComparisonFunction                    (Xacml.URN_FUNCTION+":string-greater-than-or-equal"));
    functions.put(Xacml.DATA_TYPE_PREFIX+"string-regexp-match",      new MatchFunction                            (Xacml.URN_FUNCTION+":string-regexp-match"));
    // string-contains, string-starts-with and string-ends-with are 3.0 functions, so their ids use
    // FUNCTION_NS_3, while their keys keep the same data-type prefix as the other entries.
    functions.put(Xacml.DATA_TYPE_PREFIX+"string-contains",          new StringComparingFunction                  (Xacml.FUNCTION_NS_3+":string-contains"));
    functions.put(Xacml.DATA_TYPE_PREFIX+"string-starts-with",       new StringComparingFunction                  (Xacml.FUNCTION_NS_3+":string-starts-with"));
    functions.put(Xacml.DATA_TYPE_PREFIX+"string-ends-with",         new StringComparingFunction                  (Xacml.FUNCTION_NS_3+":string-ends-with"));

    //integer
    functions.put(Xacml.DATA_TYPE_PREFIX+"integer-equal",            new EqualFunction                            (Xacml.URN_FUNCTION+":integer-equal"));
    functions.put(Xacml.DATA_TYPE_PREFIX+"integer-greater-than",     new ComparisonFunction                       (Xacml.URN_FUNCTION+":integer-greater-than"));
    functions.put(Xacml.DATA_TYPE_PREFIX+"integer-greater-than-or-equal",new ComparisonFunction                   (Xacml.URN_FUNCTION+":integer-greater-than-or-equal"));
    functions.put(Xacml.DATA_TYPE_PREFIX+"integer-less-than",        new ComparisonFunction                       (Xacml.URN_FUNCTION+":integer-less-than"));
    functions.put(Xacml.DATA_TYPE_PREFIX+"integer-less-than-or-equal",new ComparisonFunction                      (Xacml.URN_FUNCTION+":integer-less-than-or-equal"));
    functions.put(Xacml.DATA_TYPE_PREFIX+"integer-is-in",            new ConditionBagFunction                     (Xacml.URN_FUNCTION+":integer-is-in"));
    functions.put(Xacml.DATA_TYPE_PREFIX+"integer-bag-size",         new GeneralBagFunction                       (Xacml.URN_FUNCTION+":integer-bag-size"));

    //boolean
    functions.put(Xacml.DATA_TYPE_PREFIX+"boolean-equal",            new EqualFunction                            (Xacml.URN_FUNCTION+":boolean-equal"));
    functions.put(Xacml.DATA_TYPE_PREFIX+"boolean-is-in",            new ConditionBagFunction                     (Xacml.URN_FUNCTION+":boolean-is-in"));
    
    //double
    functions.put(Xacml.DATA_TYPE_PREFIX+"double-equal",             new EqualFunction                            (Xacml.URN_FUNCTION+":double-equal"));
    functions.put(Xacml.DATA_TYPE_PREFIX+"double-greater-than",      new ComparisonFunction                       (Xacml.URN_FUNCTION+":double-greater-than"));
    functions.put(Xacml.DATA_TYPE_PREFIX+"double-greater-than-or-equal",new ComparisonFunction                    (Xacml.URN_FUNCTION+":double-greater-than-or-equal"));
    functions.put(Xacml.DATA_TYPE_PREFIX+"double-less-than",         new ComparisonFunction                       (Xacml.URN_FUNCTION+":double-less-than"));
    functions.put(Xacml.DATA_TYPE_PREFIX+"double-less-than-or-equal",new ComparisonFunction                       (Xacml.URN_FUNCTION+":double-less-than-or-equal"));
    functions.put(Xacml.DATA_TYPE_PREFIX+"double-is-in",             new ConditionBagFunction                     (Xacml.URN_FUNCTION+":double-is-in"));

    //time
    functions.put(Xacml.DATA_TYPE_PREFIX+"time-equal",               new EqualFunction                            (Xacml.URN_FUNCTION+":time-equal"));
    functions.put(Xacml.DATA_TYPE_PREFIX+"time-greater-than",        new ComparisonFunction                       (Xacml.URN_FUNCTION+":time-greater-than"));
    functions.put(Xacml.DATA_TYPE_PREFIX+"time-greater-than-or-equal",new ComparisonFunction                      (Xacml.URN_FUNCTION+":time-greater-than-or-equal"));
    functions.put(Xacml.DATA_TYPE_PREFIX+"time-less-than",           new ComparisonFunction                       (Xacml.URN_FUNCTION+":time-less-than"));
    functions.put(Xacml.DATA_TYPE_PREFIX+"time-less-than-or-equal",  new ComparisonFunction                       (Xacml.URN_FUNCTION+":time-less-than-or-equal"));
    functions.put(Xacml.DATA_TYPE_PREFIX+"time-is-in",               new ConditionBagFunction                     (Xacml.URN_FUNCTION+":time-is-in"));

    //date
    functions.put(Xacml.DATA_TYPE_PREFIX+"date-equal",               new EqualFunction                            (Xacml.URN_FUNCTION+":date-equal"));
    functions.put(Xacml.DATA_TYPE_PREFIX+"date-greater-than",        new ComparisonFunction                       (Xacml.URN_FUNCTION+":date-greater-than"));
    functions.put(Xacml.DATA_TYPE_PREFIX+"date-greater-than-or-equal",new ComparisonFunction                      (Xacml.URN_FUNCTION+":date-greater-than-or-equal"));
    functions.put(Xacml.DATA_TYPE_PREFIX+"date-less-than",           new ComparisonFunction                       (Xacml.URN_FUNCTION+":date-less-than"));
    functions.put(Xacml.DATA_TYPE_PREFIX+"date-less-than-or-equal",  new ComparisonFunction                       (Xacml.URN_FUNCTION+":date-less-than-or-equal"));
    functions.put(Xacml.DATA_TYPE_PREFIX+"date-is-in",               new ConditionBagFunction                     (Xacml.URN_FUNCTION+":date-is-in"));
    
    //dateTime
    functions.put(Xacml.DATA_TYPE_PREFIX+"dateTime-equal",           new EqualFunction                            (Xacml.URN_FUNCTION+":dateTime-equal"));
    functions.put(Xacml.DATA_TYPE_PREFIX+"dateTime-greater-than",    new ComparisonFunction                       (Xacml.URN_FUNCTION+":dateTime-greater-than"));
    functions.put(Xacml.DATA_TYPE_PREFIX+"dateTime-greater-than-or-equal",new ComparisonFunction                  (Xacml.URN_FUNCTION+":dateTime-greater-than-or-equal"));
    functions.put(Xacml.DATA_TYPE_PREFIX+"dateTime-less-than",       new ComparisonFunction                       (Xacml.URN_FUNCTION+":dateTime-less-than"));
    functions.put(Xacml.DATA_TYPE_PREFIX+"dateTime-less-than-or-equal",new ComparisonFunction                     (Xacml.URN_FUNCTION+":dateTime-less-than-or-equal"));
    functions.put(Xacml.DATA_TYPE_PREFIX+"dateTime-is-in",           new ConditionBagFunction                     (Xacml.URN_FUNCTION+":dateTime-is-in"));
  }
}
