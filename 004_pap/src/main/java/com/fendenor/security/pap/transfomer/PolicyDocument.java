/*
 * Wraps a Balana PolicySet and renders it as XACML text, naming the file after the policy set id
 * plus .xml.
 */
package com.fendenor.security.pap.transfomer;

import com.fendenor.security.pap.xacml.PolicyXmlUtil;

import org.wso2.balana.PolicySet;

public class PolicyDocument {
	
	private PolicySet policySet;
	
	public PolicyDocument(PolicySet policySet) {
		this.policySet = policySet;
	}
	
	public String getFileName() {
		return policySet.getId().toASCIIString() + ".xml";
	}
	
	public String getContent() {
		// The encoded text is patched before validation: a Version attribute goes in front of
		// PolicySetId, ampersands are escaped, Obligations elements become ObligationExpressions
		// and the case of the XPath namespace changes.
		String xacmlContent = policySet.encode()
				.replaceAll("PolicySetId=", "Version=\"1.0\" PolicySetId=")
				.replaceAll("&", "&amp;")
				.replaceAll("<Obligations>", "<ObligationExpressions>")
				.replaceAll("</Obligations>", "</ObligationExpressions>")
				.replaceAll("http://www.w3.org/TR/1999/Rec-xpath-19991116", "http://www.w3.org/TR/1999/REC-xpath-19991116");
	
		String error = PolicyXmlUtil.validate(xacmlContent);
		
		// An empty string from validate means the content passed; any message makes this method
		// throw.
		if (error.isEmpty()) {
			return xacmlContent;
		}
		
		throw new RuntimeException("Invalid XACML content for policy: " + policySet.getId().toString() + ". Error: " + error);
	}
}
