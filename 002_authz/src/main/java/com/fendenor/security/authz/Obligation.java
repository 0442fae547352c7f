/*
 * Describes one obligation as a filter or logical Function plus values grouped by attribute id.
 * addAttribute and addExternalObligationAttribute return this, so calls can be chained. Both keep
 * insertion order through LinkedHashMaps.
 */
package com.fendenor.security.authz;

import com.fendenor.security.authz.xacml.TypedValue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class Obligation {
	
	
	private Function operator;
	
	 /**
	  * Each id maps to its values in the order they were added.
	  */
	 private Map<String, List<TypedValue>> attributes = new LinkedHashMap<>();
	
	 /**
	  * Two levels: attribute id, then attribute value, then the typed operator values added for
	  * that pair.
	  */
	 private Map<String , LinkedHashMap<String, List<TypedValue>>> extendedObligationAttributes  = new LinkedHashMap<>();
	
     /**
 	 * An enum encapsulating the possible operators which can apply to obligations
 	 *
 	 */
    public enum Function {
		filter_equal,
		filter_notEqual,
		filter_in,
		filter_notIn,
		filter_greaterThan,
		filter_lessThan,
		filter_lessThanOrEqual,
		filter_greaterThanOrEqual,
		Logical_OR,
		Logical_AND
		}
    public Obligation(Function operator) {
    	this.operator = operator;
    }
    
    /**
     * The list is created on the first value for an id and later calls append to it, so adding
     * "age" twice gives a two-element list.
     */
    public Obligation addAttribute(String attrId, TypedValue attrValue) {
		
		if (!attributes.containsKey(attrId)) {
			attributes.put(attrId, new ArrayList<>());
		}
		
		attributes.get(attrId).add(attrValue);

		return this;
	}
    
    public Obligation addExternalObligationAttribute(String attrId, String attrValue, TypedValue attrOperatorValue) {
		
		if (!extendedObligationAttributes.containsKey(attrId)) {
			extendedObligationAttributes.put(attrId, new LinkedHashMap<>());
		}
		
		Map <String,List<TypedValue>> map=	extendedObligationAttributes.get(attrId);
		
		if (!map.containsKey(attrValue)) {
			map.put(attrValue, new ArrayList<>());
		}
		map.get(attrValue).add(attrOperatorValue);

		return this;
	}
    
    public Function getFunction() {
		return operator;
	}

	public List<String> getAttributeIds() {
		return new ArrayList<>(attributes.keySet());
	}

	/**
	 * Returns the stored list itself, or null for an id never added.
	 */
	public List<TypedValue> getAttributeValues(String attrId) {
		return attributes.get(attrId);
	}
    
	@Override
	public String toString() {
		// Only attributes goes through mapToString; the extended map uses its default toString.
		return "operator:"+operator+" # attributes:"+mapToString(attributes)+" # extendedObligationAttributes:"+extendedObligationAttributes.toString();
	}
	
	/**
	 * Entries print as key=values, with values comma-joined and entries joined by separatorFM.
	 * {a:[1,2], b:[3]} gives "a=1,2", then the separator, then "b=3"; an empty map gives an empty
	 * string.
	 */
	public static <K, V> String mapToString(Map<K, List<V>> map) {
        char separatorFM = '\uF8FE';

		return map.entrySet().stream()
                .map(entry -> entry.getKey() + "=" + listToString(entry.getValue()))
                .collect(Collectors.joining(Character.toString(separatorFM)));
    }

    public static String listToString(List<?> values) {
        return values.stream()
                .map(value -> value.toString())
                .collect(Collectors.joining(","));
    }

}
