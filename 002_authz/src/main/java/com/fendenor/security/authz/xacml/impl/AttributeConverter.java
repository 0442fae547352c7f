/*
 * Turns the project's attribute values into AuthzForce attribute bags for a XACML request. Each
 * value's typeName(), a fully qualified Java class name, picks both the XACML datatype and the
 * value class. A single attribute becomes a one-element bag. A list becomes a bag whose type is
 * set by its first usable element. Both methods are static and keep no state, and a type name
 * outside the six supported ones ends in IllegalArgumentException.
 */
package com.fendenor.security.authz.xacml.impl;

import com.fendenor.security.authz.xacml.BagAttribute;
import com.fendenor.security.authz.xacml.SingleAttribute;
import com.fendenor.security.authz.xacml.TypedValue;

import java.sql.Time;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.ow2.authzforce.core.pdp.api.IndeterminateEvaluationException;
import org.ow2.authzforce.core.pdp.api.value.AttributeBag;
import org.ow2.authzforce.core.pdp.api.value.Bags;
import org.ow2.authzforce.core.pdp.api.value.DateValue;
import org.ow2.authzforce.core.pdp.api.value.DoubleValue;
import org.ow2.authzforce.core.pdp.api.value.IntegerValue;
import org.ow2.authzforce.core.pdp.api.value.StandardDatatypes;
import org.ow2.authzforce.core.pdp.api.value.StringValue;
import org.ow2.authzforce.core.pdp.api.value.TimeValue;

public class AttributeConverter {
	
	/**
	 * These are the keys compared with TypedValue.typeName(). The match is exact, so a short name
	 * such as "Integer" falls through to the default case.
	 */
	private static final String INTEGER = "java.lang.Integer";
	private static final String STRING = "java.lang.String";
	private static final String DOUBLE = "java.lang.Double";
	private static final String LOCALDATE = "java.time.LocalDate";
	/**
	 * LOCALTIME and TIME both map to the XACML time datatype; they differ only in how the value is
	 * turned into text.
	 */
	private static final String LOCALTIME = "java.time.LocalTime";
	private static final String TIME = "java.sql.Time";
 
	/**
	 * Wraps one value in a singleton bag of the matching XACML datatype. LocalDate and Time values
	 * are passed on as their toString() text, LocalTime as ISO text that always holds the seconds,
	 * because the date and time value types are built from a lexical string.
	 */
	public static AttributeBag<?> convert(SingleAttribute attribute){
		final TypedValue typedValue = attribute.value();
		// This is a switch on a String, so a null type name throws NullPointerException instead of
		// reaching the default case.
		switch(typedValue.typeName()){
		case INTEGER:
			return  Bags.singletonAttributeBag(StandardDatatypes.INTEGER,IntegerValue.valueOf(typedValue.castTo(Integer.class)));
		case STRING:
			return  Bags.singletonAttributeBag(StandardDatatypes.STRING,new  StringValue(typedValue.castTo(String.class)));
		case DOUBLE:
			return  Bags.singletonAttributeBag(StandardDatatypes.DOUBLE,new  DoubleValue((Double) typedValue.castTo(Double.class)));
		case LOCALDATE:
			return  Bags.singletonAttributeBag(StandardDatatypes.DATE,new DateValue(typedValue.castTo(LocalDate.class).toString()));
		case LOCALTIME:
			// For example, 09:30 becomes "09:30:00" and 09:30:15.5 becomes "09:30:15.5".
			return  Bags.singletonAttributeBag(StandardDatatypes.TIME,new TimeValue(DateTimeFormatter.ISO_LOCAL_TIME.format(typedValue.castTo(LocalTime.class))));
		case TIME:
			// java.sql.Time.toString() gives hh:mm:ss, so milliseconds are dropped: 14:07:03.250
			// becomes "14:07:03".
			return  Bags.singletonAttributeBag(StandardDatatypes.TIME,new TimeValue(typedValue.castTo(Time.class).toString()));
		 default:
			   throw new IllegalArgumentException("Unsupported attribute type '"+typedValue.typeName()+"'");
		 }
	}
	
	/**
	 * Builds one bag for a list attribute by sending every element through the same branch, chosen
	 * by a single type name; elements are converted in list order.
	 */
	public static AttributeBag<?> convert(BagAttribute attribute){
		final List<TypedValue> values = attribute.value();
        // An empty list skips all conversion and yields an empty STRING bag carrying a
        // missing-attribute error, so such a bag is STRING whatever type the attribute was meant
        // to have.
        if (values.size()>0) {
        	TypedValue firstTypedValue = values.get(0);
        	// the first value decides the bag type; an empty first value
        	// is meant to be replaced by a non-empty one from the list
        	if (firstTypedValue.value().toString().isEmpty()) {
        		for (TypedValue value:values) {
        			if (!value.toString().isEmpty() && firstTypedValue.value().toString().isEmpty()){
        				firstTypedValue = value;
        			}
        		}
        			
        	}
        	
			// Only this one type name is checked, and every element is then cast to that type, so
			// the list is expected to hold values of a single class.
			switch (firstTypedValue.typeName()) {
			case INTEGER:
				final List<IntegerValue> integerValues = new ArrayList<>();
				for (final TypedValue typedValue : values) {
					integerValues.add(IntegerValue.valueOf(typedValue.castTo(Integer.class)));
				}
				return Bags.newAttributeBag(StandardDatatypes.INTEGER,integerValues);
			case STRING:
				final List<StringValue> stringValues = new ArrayList<>();
				for (final TypedValue typedValue : values) {
					stringValues.add(new StringValue(typedValue.castTo(String.class)));
				}
				return Bags.newAttributeBag(StandardDatatypes.STRING,stringValues);
			case DOUBLE:
				final List<DoubleValue> doubleValues = new ArrayList<>();
				for (final TypedValue typedValue : values) {
					doubleValues.add(new DoubleValue((Double) typedValue.castTo(Double.class)));
				}
				return  Bags.newAttributeBag(StandardDatatypes.DOUBLE,doubleValues);
			case LOCALDATE:
				final List<DateValue> dateValues = new ArrayList<>();
				for (final TypedValue typedValue : values) {
					dateValues.add(new DateValue(typedValue.castTo(LocalDate.class).toString()));
				}
				return  Bags.newAttributeBag(StandardDatatypes.DATE,dateValues);
			case LOCALTIME:
				final List<TimeValue> localTimeValues = new ArrayList<>();
				for (final TypedValue typedValue : values) {
					localTimeValues.add(new TimeValue(DateTimeFormatter.ISO_LOCAL_TIME.format(typedValue.castTo(LocalTime.class))));
				}
				return  Bags.newAttributeBag(StandardDatatypes.TIME,localTimeValues);
			case TIME:
				final List<TimeValue> timeValues = new ArrayList<>();
				for (final TypedValue typedValue : values) {
					timeValues.add(new TimeValue(typedValue.castTo(Time.class).toString()));
				}
				return  Bags.newAttributeBag(StandardDatatypes.TIME,timeValues);
			default:
				// Reached before any element is converted, so no partial bag is built.
				throw new IllegalArgumentException("Unsupported attribute type '" + firstTypedValue.typeName() + "'");
			}
		} else {
			// no values: return an empty bag carrying a missing-attribute error
			return Bags.emptyAttributeBag(StandardDatatypes.STRING,new IndeterminateEvaluationException("Empty Attribute", "MISSING_ATTRIBUTE"));
		}
	}
}
