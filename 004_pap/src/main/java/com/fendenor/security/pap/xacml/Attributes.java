/*
 * Turns a policy value given as text into a Balana attribute value, choosing the parser from the
 * fully qualified XML Schema type name. Only string, integer, double, time, date and dateTime are
 * accepted.
 */
package com.fendenor.security.pap.xacml;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.wso2.balana.attr.AttributeValue;
import org.wso2.balana.attr.DateAttribute;
import org.wso2.balana.attr.DateTimeAttribute;
import org.wso2.balana.attr.DoubleAttribute;
import org.wso2.balana.attr.IntegerAttribute;
import org.wso2.balana.attr.StringAttribute;
import org.wso2.balana.attr.TimeAttribute;

public class Attributes
{
  public static AttributeValue getValue(String fqDataType, String value) throws ParseException
  {
    // The case labels are constant expressions built from Xacml.DATA_TYPE_PREFIX, so the type must
    // arrive with that prefix; a bare "integer" falls to default and throws. A null type makes the
    // String switch throw NullPointerException.
    switch (fqDataType)
    {
    case Xacml.DATA_TYPE_PREFIX+"string":
      return new StringAttribute(value);
    case Xacml.DATA_TYPE_PREFIX+"integer":
      // A bad number fails with NumberFormatException, not with the declared ParseException.
      return new IntegerAttribute(Long.parseLong(value));
    case Xacml.DATA_TYPE_PREFIX+"double":
      return new DoubleAttribute(Double.parseDouble(value));
    case Xacml.DATA_TYPE_PREFIX+"time":
      return new TimeAttribute(new SimpleDateFormat("HH:mm:ss").parse(value));
    case Xacml.DATA_TYPE_PREFIX+"date":
      // Dates are read day-first with dashes, so year-first text is not read as intended. Each
      // call creates a fresh SimpleDateFormat.
      return new DateAttribute(new SimpleDateFormat("dd-MM-yyyy").parse(value));
    case Xacml.DATA_TYPE_PREFIX+"dateTime":
      return new DateTimeAttribute(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").parse(value));
    default:
      throw new IllegalStateException("Illegal data type for attribute value "+fqDataType);
    }
  }
}
