/*
 * Maps each of the four XACML attribute kinds to a 3.0 category URN and a 1.0 attribute-id prefix
 * taken from Xacml. Both fields are filled lazily on the first call to category() or idPrefix(),
 * which go through checkAndInit.
 */
package com.fendenor.security.pap.xacml;

public enum AttributeType
{
  resource ("resource"),
  environment ("environment"),
  action ("action"),
  subject ("subject");
  
  private String key;
  private String category;
  private String idPrefix;
  
  private AttributeType(String key)
  {
    this.key = key;
  }
  
  public String category()
  {
    checkAndInit();
    return category;
  }
  
  public String idPrefix()
  {
    checkAndInit();
    return idPrefix;
  }
  
  
  private void checkAndInit()
  {
    // A null category is the only sign that the fields are not yet filled. Each case sets both
    // fields together, so idPrefix is ready whenever category is.
    if (category != null)
      return;
    switch (this)
    {
    case resource:
      category = Xacml.CAT_RESOURCE;
      idPrefix = Xacml.URN_RESOURCE;
      break;
    case environment:
      category = Xacml.CAT_ENVIRONMENT;
      idPrefix = Xacml.URN_ENVIRONMENT;
      break;
    case action:
      category = Xacml.CAT_ACTION;
      idPrefix = Xacml.URN_ACTION;
      break;
    case subject:
      category = Xacml.CAT_SUBJECT;
      idPrefix = Xacml.URN_SUBJECT;
      break;
    default:
      throw new IllegalArgumentException("Unknown attribute type "+this);
    }
  }
}
