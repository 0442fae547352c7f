/*
 * Adapts an Attribute for XACML output by looking up its type string as an AttributeType constant
 * and qualifying its data type with the XML Schema namespace.
 */
package com.fendenor.security.pap.model;

import com.fendenor.security.pap.xacml.AttributeType;

public class AttributeWrapper {
	
	private Attribute attribute;
	
	public AttributeWrapper(Attribute attribute) {
		this.attribute = attribute;
	}
	
	public String getName() { 
		try {
			// Any failure, such as a type string that matches no constant, is printed and yields
			// null instead of propagating; getAttrType has no such guard and throws.
			return AttributeType.valueOf(attribute.getType()).idPrefix() + ":" + attribute.getName();
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
    }
	
	public String getAttrType() {
		return AttributeType.valueOf(attribute.getType()).category();
	}
	
	public String getDataType() {
		return this.attribute.getDataType();
	}
	
	public String getFqDataType() {
		return "http://www.w3.org/2001/XMLSchema#" + this.attribute.getDataType();
	}
	
	public String getFqObligationDataType() {
		return "http://www.w3.org/2001/XMLSchema#string";
	}

}
