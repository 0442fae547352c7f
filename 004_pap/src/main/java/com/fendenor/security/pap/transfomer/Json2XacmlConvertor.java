/*
 * Converts a JSON array of role objects into XACML policy files in a destination folder and
 * returns how many were written. Every entry is first parsed into a Role and references are
 * registered across the whole batch. Then each role with a non-blank policyFileName is
 * transformed, kept inside the folder, pretty-printed and written as name.xml.
 */
package com.fendenor.security.pap.transfomer;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fendenor.security.pap.model.Role;
import com.fendenor.security.pap.xacml.PolicyXmlUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Json2XacmlConvertor {

	private static final String POLICY_FILE_NAME = "policyFileName";

	public int convertToXacml(JSONArray body, String destinationPath) throws JsonProcessingException, IOException {
		String policyFileName, xacmlContent, destination;
		int successCount = 0;

		// Each role is transformed alone below, so references between the roles of the array are
		// registered for all of them first.
		List<Role> roles = new ArrayList<>();
		for (Object object : body) {
			// toModel returns null on a parse failure; nulls stay in the list so its indexes match
			// body, and are filtered out only for loadReferences.
			roles.add(JsonSerializer.toModel(object.toString()));
		}
		TransformerFacade.loadReferences(roles.stream().filter(Objects::nonNull).toList());

		int index = 0;
		for (Object object : body) {
			// Every entry must be a JSON object; any other value makes this cast throw out of the
			// method.
			JSONObject jsonObject = (JSONObject) object;
			Role role = roles.get(index++);

			// A missing or non-string policyFileName counts as absent.
			policyFileName = jsonObject.opt(POLICY_FILE_NAME) instanceof String name ? name : null;

			if (!StringUtils.isBlank(policyFileName)) {
				try {
					// Transform from json to xacml template
					List<PolicyDocument> policyDocuments = TransformerFacade.generateFrom(Collections.singletonList(role));

					xacmlContent = policyDocuments.get(0).getContent();
					// Store file in the path provided
					policyFileName = policyFileName + ".xml";
					destination = destinationPath.concat(File.separator + policyFileName);
					File destinationFile = new File(destination);
					// Canonical paths resolve dot-dot segments, so a name such as ../x lands
					// outside the folder and is refused; the exception is handled by the catch
					// below.
					if (!isInsideFolder(destinationPath, destinationFile)) {
						throw new IOException("Invalid policy file name: " + policyFileName);
					}
					ResourceHandler.write(PolicyXmlUtil.prettyPrintXml(xacmlContent), destinationFile);
					successCount++;
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			} else {
				System.out.println("File not saved");
			}
		}
		return successCount;
	}

	/**
	 * Path.startsWith compares whole name elements, so a file under /data/policies2 does not pass
	 * for the folder /data/policies.
	 */
	private static boolean isInsideFolder(String folderPath, File file) throws IOException {
		File folder = new File(folderPath.concat(File.separator)).getCanonicalFile();
		return file.getCanonicalFile().toPath().startsWith(folder.toPath());
	}
}
