/*
 * Turns the role JSON in roles.json into XACML and checks the output in three ways.
 * Json2XacmlConvertor writes one file per role into a folder, while TransformerFacade returns
 * PolicyDocuments in memory from models parsed by JsonSerializer. PolicyXmlUtil validates the XML,
 * string checks pin the XACML functions and values produced, and a PDP run through
 * InformationPoint and EnforcementPoint shows that a written policy decides as expected. roles()
 * reads the resource again on each call, so a test may change its copy freely.
 */
package com.fendenor.security.pap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendenor.security.authz.Decision;
import com.fendenor.security.authz.EnforcementPoint;
import com.fendenor.security.authz.InformationPoint;
import com.fendenor.security.authz.Obligation;
import com.fendenor.security.authz.xacml.Result;
import com.fendenor.security.pap.model.Role;
import com.fendenor.security.pap.transfomer.Json2XacmlConvertor;
import com.fendenor.security.pap.transfomer.JsonSerializer;
import com.fendenor.security.pap.transfomer.PolicyDocument;
import com.fendenor.security.pap.transfomer.TransformerFacade;
import com.fendenor.security.pap.xacml.PolicyXmlUtil;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Role JSON (test resource roles.json: teller, supervisor and auditor referring to teller, and two bad names) to XACML. */
class Json2XacmlConvertorTest {

	@TempDir
	Path dir;

	private static JSONArray roles() throws Exception {
		return new JSONArray(new String(Json2XacmlConvertorTest.class.getResourceAsStream("/roles.json").readAllBytes(),
				StandardCharsets.UTF_8));
	}

	private static List<Role> models(JSONArray roles) {
		List<Role> models = new ArrayList<>();
		// Each array entry goes back to text and is parsed by JsonSerializer.toModel, the same
		// path that production JSON takes.
		for (Object role : roles) {
			models.add(JsonSerializer.toModel(role.toString()));
		}
		return models;
	}

	private static String content(String roleId) throws Exception {
		// Only the first two roles are generated, teller and supervisor. Whitespace between tags
		// is removed so that assertions can match adjacent tags, and a missing file fails with the
		// role id.
		for (PolicyDocument document : TransformerFacade.generateFrom(models(roles()).subList(0, 2))) {
			if (document.getFileName().equals(roleId + ".xml")) {
				return document.getContent().replaceAll(">\\s+<", "><");
			}
		}
		throw new AssertionError(roleId);
	}

	@Test
	void eachNamedRoleBecomesASchemaValidPrettyPrintedFile() throws Exception {
		Path folder = Files.createDirectory(dir.resolve("policies"));
		// Five entries go in, but the count and the listing expect three files, one per named
		// role; the two entries with bad names yield none.
		assertEquals(3, new Json2XacmlConvertor().convertToXacml(roles(), folder.toString()));

		try (var files = Files.list(folder)) {
			assertEquals(List.of("auditor.xml", "supervisor.xml", "teller.xml"), files.map(f -> f.getFileName().toString()).sorted().toList());
		}
		// Nothing is written beside the target folder under the name x.xml.
		assertFalse(Files.exists(dir.resolve("x.xml")));
		for (String name : List.of("teller.xml", "supervisor.xml", "auditor.xml")) {
			String xml = Files.readString(folder.resolve(name));
			assertEquals("", PolicyXmlUtil.validate(xml), name);
			// A Policy element one level deep and indented by two spaces shows that the file went
			// through prettyPrintXml.
			assertTrue(xml.contains("\n  <Policy "), xml);
		}
		// the supervisor's permission and rule by reference carry the teller's content
		String supervisor = Files.readString(folder.resolve("supervisor.xml"));
		assertTrue(supervisor.contains("PolicyId=\"p-accounts\"") && supervisor.contains("RuleId=\"r-branch\""), supervisor);
		assertTrue(supervisor.contains(">GB001<"), supervisor);
		// a permission shared by reference keeps its T24 action code in every document of a batch
		List<PolicyDocument> documents = TransformerFacade.generateFrom(models(roles()).subList(0, 3));
		assertEquals(3, documents.size());
		for (PolicyDocument document : documents) {
			assertTrue(document.getContent().contains(">I</AttributeValue>"), document.getContent());
		}
	}

	@Test
	void invalidXacmlIsReported() {
		// An empty PolicySet lacks its required PolicySetId attribute, and the validator's message
		// names it.
		assertTrue(PolicyXmlUtil.validate("<PolicySet xmlns=\"urn:oasis:names:tc:xacml:3.0:core:schema:wd-17\"/>").contains("PolicySetId"));
	}

	@Test
	void jsonSerializerRoundTrip() throws Exception {
		JSONObject teller = roles().getJSONObject(0);
		String json = JsonSerializer.fromModel(JsonSerializer.toModel(teller.toString()));
		// Serialising, parsing and serialising again gives JSON that similar() finds equal
		// regardless of key order.
		assertTrue(new JSONObject(json).similar(new JSONObject(JsonSerializer.fromModel(JsonSerializer.toModel(json)))));
		assertEquals("GB001", new JSONObject(json).query("/permissions/0/rules/0/condition/groups/0/criteria/0/value"));
		// Malformed JSON yields null from toModel instead of an exception.
		assertEquals(null, JsonSerializer.toModel("{not json"));
	}

	@Test
	void criteriaBecomeTheirXacmlFunctions() throws Exception {
		String teller = content("teller");
		// a negated operator is wrapped in not; T24 actions become their codes
		assertTrue(teller.contains("function:not\"><Apply FunctionId=\"urn:oasis:names:tc:xacml:1.0:function:string-equal"), teller);
		assertTrue(teller.contains("<AttributeValue DataType=\"http://www.w3.org/2001/XMLSchema#string\">I</AttributeValue>"), teller);
		assertTrue(teller.contains("filter_equal"), teller);

		String supervisor = content("supervisor");
		assertTrue(supervisor.contains("urn:oasis:names:tc:xacml:3.0:function:any-of-any"), supervisor);
		assertTrue(supervisor.contains("function:not\"><Apply FunctionId=\"urn:oasis:names:tc:xacml:1.0:function:all-of-any"), supervisor);
		assertTrue(supervisor.contains("urn:oasis:names:tc:xacml:1.0:function:integer-greater-than-or-equal\"><Apply FunctionId=\"urn:oasis:names:tc:xacml:1.0:function:string-bag-size"), supervisor);
		assertTrue(supervisor.contains(">2026-12-31") && supervisor.contains(">17:30:00") && supervisor.contains(">2026-12-31T17:30:00"), supervisor);
		// a T24 enquiry is matched by its type alone
		assertFalse(supervisor.contains("ENQ.LIST"), supervisor);

		// each value of a multi-valued T24 action becomes its code; a T24 resource may have no type
		JSONObject tellerJson = roles().getJSONObject(0);
		JSONObject input = tellerJson.getJSONArray("permissions").getJSONObject(1);
		input.getJSONObject("resource").remove("type");
		JSONObject action = (JSONObject) input.query("/rules/0/condition/groups/0/criteria/0");
		action.remove("value");
		action.put("values", new JSONArray(List.of("input", "authorise"))).put("bagType", "any-of-any");
		String codes = TransformerFacade.generateFrom(List.of(JsonSerializer.toModel(tellerJson.toString()))).get(0).getContent();
		assertTrue(codes.contains(">I</AttributeValue>") && codes.contains(">A</AttributeValue>") && !codes.contains(">input<"), codes);
	}

	@Test
	void unknownAlgorithmsAndFunctionsAreRefused() throws Exception {
		JSONObject teller = roles().getJSONObject(0);
		// An unknown combining algorithm is refused during generation, not during parsing.
		teller.put("algorithm", "best-of");
		assertThrows(IllegalStateException.class, () -> TransformerFacade.generateFrom(List.of(JsonSerializer.toModel(teller.toString()))));
		teller.put("algorithm", "deny-overrides");
		// With the algorithm valid again, an unknown operator in the first criterion is refused.
		teller.getJSONArray("permissions").getJSONObject(0).getJSONArray("rules").getJSONObject(0)
				.getJSONObject("condition").getJSONArray("groups").getJSONObject(0).getJSONArray("criteria").getJSONObject(0)
				.put("operator", "like");
		assertThrows(IllegalStateException.class, () -> TransformerFacade.generateFrom(List.of(JsonSerializer.toModel(teller.toString()))));
		JSONObject input = roles().getJSONObject(0);
		// Removing the first permission moves the second to index 0, so the misspelt action value
		// "inptu" lands where an action is expected and is refused.
		input.getJSONArray("permissions").remove(0);
		((JSONObject) input.query("/permissions/0/rules/0/condition/groups/0/criteria/0")).put("value", "inptu");
		assertThrows(IllegalStateException.class, () -> TransformerFacade.generateFrom(List.of(JsonSerializer.toModel(input.toString()))));
	}

	@Test
	void thePdpEvaluatesAWrittenPolicy() throws Exception {
		// The files go straight into dir, the parent folder that ${PARENT_DIR} in the PDP
		// configuration names.
		new Json2XacmlConvertor().convertToXacml(roles(), dir.toString());
		Path config = dir.resolve("pdp.xml");
		Files.writeString(config, "<pdp xmlns=\"http://authzforce.github.io/core/xmlns/pdp/8\" "
				+ "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" version=\"8.1\">"
				+ "<policyProvider id=\"pap\" xsi:type=\"StaticPolicyProvider\"><policyLocation>${PARENT_DIR}/teller.xml</policyLocation>"
				+ "</policyProvider><rootPolicyRef>teller</rootPolicyRef></pdp>");
		// Set only for the calls below and cleared in the finally, so no later test sees this
		// configuration.
		System.setProperty("PDP_CONFIG", config.toString());
		try {
			InformationPoint info = new InformationPoint();
			EnforcementPoint pep = new EnforcementPoint();
			for (String branch : List.of("GB001", "FR001")) {
				// initialize runs before each branch so that the attributes of the previous pass
				// do not carry over.
				info.initialize();
				info.updateSingle("SUBJECT", "roleId", "TELLER");
				info.updateSingle("SUBJECT", "branch", branch);
				info.updateSingle("RESOURCE", "resourceManagerId", "T24");
				info.updateSingle("RESOURCE", "resourceId", "ACCOUNT");
				info.updateSingle("RESOURCE", "resourceType", "APPLICATION");
				Result result = pep.enforce();
				// Only branch GB001 is permitted, with a filter_equal obligation carrying GB001;
				// FR001 is denied.
				if (branch.equals("GB001")) {
					assertEquals(Decision.Permit, result.decision());
					assertEquals(Obligation.Function.filter_equal, result.obligations().get(0).getFunction());
					assertEquals("GB001", result.obligations().get(0).getAttributeValues("branch").get(0).value());
				} else {
					assertEquals(Decision.Deny, result.decision());
				}
			}
		} finally {
			System.clearProperty("PDP_CONFIG");
		}
	}
}
