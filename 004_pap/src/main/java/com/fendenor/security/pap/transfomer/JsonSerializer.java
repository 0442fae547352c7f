/*
 * Converts between Role objects and JSON with a new Jackson ObjectMapper on each call, and encodes
 * a Balana PolicySet as XACML text.
 */
package com.fendenor.security.pap.transfomer;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fendenor.security.pap.model.Role;

import java.io.IOException;

import org.wso2.balana.PolicySet;

public class JsonSerializer {
	
	public static Role toModel(String content) {
		ObjectMapper mapper = new ObjectMapper();
		try {
			return mapper.readValue(content, Role.class);
		} catch (IOException e) {
			// Parse errors are printed and become null, which callers must check for.
			e.printStackTrace();
			return null;
		}
	}
	
	public static String fromModel(Role role) {
		ObjectMapper mapper = new ObjectMapper();
		try {
			// Null fields are left out of the output instead of being written as null.
			mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
			return mapper.writeValueAsString(role);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static String toXacml(PolicySet policySet) {
		return policySet.encode();
	}

}
