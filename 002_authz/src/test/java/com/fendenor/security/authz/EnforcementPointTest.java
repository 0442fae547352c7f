/*
 * Checks authorization decisions end to end. Attributes are put into InformationPoint by category
 * name. A new EnforcementPoint then sends them to the PDP configured by the PDP_CONFIG system
 * property and returns a Result with a decision and obligations. EnforcementPoint reads what
 * InformationPoint gathered without being handed it, and that state lasts until initialize empties
 * it, so tests call initialize before each fresh request. The policies in
 * xacml/test-pdp-config.xml decide which roles, actions and values are permitted.
 */
package com.fendenor.security.authz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendenor.security.authz.xacml.Result;

import java.sql.Time;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Attributes gathered with InformationPoint, decided by the AuthzForce PDP through EnforcementPoint. */
class EnforcementPointTest {

	/**
	 * Created per test instance; EnforcementPoint finds what it gathered without being given this
	 * object.
	 */
	private final InformationPoint info = new InformationPoint();

	@BeforeEach
	void useTestPolicy() {
		// Each test starts from the test policy with no attributes.
		System.setProperty("PDP_CONFIG", "classpath:xacml/test-pdp-config.xml");
		info.initialize();
	}

	@AfterEach
	void clearSettings() {
		// Cleared so that a test that changes PDP_CONFIG or PDP_NAME does not affect the next one.
		System.clearProperty("PDP_CONFIG");
		System.clearProperty("PDP_NAME");
	}

	@Test
	void permitWithFilterObligationDenyAndNotApplicable() {
		info.updateSingle("SUBJECT", "role", "reader");
		Result permit = new EnforcementPoint().enforce();
		assertEquals(Decision.Permit, permit.decision());
		assertEquals(1, permit.obligations().size());
		Obligation filter = permit.obligations().get(0);
		assertEquals(Obligation.Function.filter_equal, filter.getFunction());
		// The filter obligation names the resource attribute by its full URN and carries GB001 as
		// its value.
		assertEquals(List.of("urn:oasis:names:tc:xacml:1.0:resource:branch"), filter.getAttributeIds());
		assertEquals("GB001", filter.getAttributeValues("urn:oasis:names:tc:xacml:1.0:resource:branch").get(0).value());

		// initialize empties the attributes, so each decision sees only the new role.
		info.initialize();
		info.updateSingle("SUBJECT", "role", "blocked");
		assertEquals(Decision.Deny, new EnforcementPoint().enforce().decision());

		info.initialize();
		info.updateSingle("SUBJECT", "role", "guest");
		Result none = new EnforcementPoint().enforce();
		// A role that no policy matches gives NotApplicable with an empty obligation list, not
		// null.
		assertEquals(Decision.NotApplicable, none.decision());
		assertTrue(none.obligations().isEmpty());
	}

	@Test
	void theBundledConfigurationDeniesWithNoSetting() {
		// With PDP_CONFIG cleared, the bundled configuration is used, and it denies the reader
		// role that the test policy permits.
		System.clearProperty("PDP_CONFIG");
		info.updateSingle("SUBJECT", "role", "reader");
		assertEquals(Decision.Deny, new EnforcementPoint().enforce().decision());
	}

	@Test
	void singleValuesOfEachSupportedType() {
		// A time attribute must be accepted both as LocalTime and as java.sql.Time and give the
		// same Permit; the type name labels a failure.
		for (Object time : new Object[] {LocalTime.of(10, 30), Time.valueOf("10:30:00")}) {
			info.initialize();
			// The Java type of each value decides its attribute type: String, Integer, Double,
			// LocalDate and a time type are all accepted, while refusedInputs shows Long refused.
			info.updateSingle("ACTION", "action-id", "typecheck");
			info.updateSingle("RESOURCE", "level", 3);
			info.updateSingle("RESOURCE", "country", "GB");
			info.updateSingle("RESOURCE", "amount", 2.5d);
			info.updateSingle("ENVIRONMENT", "day", LocalDate.of(2026, 12, 18));
			info.updateSingle("ENVIRONMENT", "time", time);
			assertEquals(Decision.Permit, new EnforcementPoint().enforce().decision(), time.getClass().getName());
		}
		// Changing level from 3 to 4, with the rest left in place, turns the decision to Deny.
		info.updateSingle("RESOURCE", "level", 4);
		assertEquals(Decision.Deny, new EnforcementPoint().enforce().decision());
	}

	@Test
	void bagsOfEachSupportedType() {
		for (List<Object> times : Arrays.<List<Object>>asList(List.of(LocalTime.of(9, 0, 1), LocalTime.of(10, 30)),
				List.of(Time.valueOf("09:00:01"), Time.valueOf("10:30:00")))) {
			info.initialize();
			info.updateBag("ACTION", "action-id", List.of("view", "typecheck"));
			info.updateBag("RESOURCE", "level", List.of(1, 3));
			// A bag may hold an empty string next to real values.
			info.updateBag("RESOURCE", "country", List.of("", "GB"));
			info.updateBag("RESOURCE", "amount", List.of(1.0d, 2.5d));
			info.updateBag("ENVIRONMENT", "day", List.of(LocalDate.of(2026, 12, 17), LocalDate.of(2026, 12, 18)));
			info.updateBag("ENVIRONMENT", "time", times);
			assertEquals(Decision.Permit, new EnforcementPoint().enforce().decision(), times.toString());
		}
		// With FR and DE as the countries, the decision is Deny.
		info.updateBag("RESOURCE", "country", List.of("FR", "DE"));
		assertEquals(Decision.Deny, new EnforcementPoint().enforce().decision());
	}

	@Test
	void logicalAndObligationGroupsItsAttributes() {
		info.updateSingle("ACTION", "action-id", "report");
		Result result = new EnforcementPoint().enforce();
		assertEquals(Decision.Permit, result.decision());
		Obligation combined = result.obligations().get(0);
		assertEquals(Obligation.Function.Logical_AND, combined.getFunction());
		// A Logical_AND obligation lists its own group attribute first, then the grouped ones. Its
		// toString ends with each grouped attribute mapped to its function and values.
		assertEquals(List.of("group", "branch", "desk", "currency"), combined.getAttributeIds());
		assertTrue(combined.toString().endsWith(
				"extendedObligationAttributes:{branch={filter_equal=[GB001]}, desk={filter_equal=[FX]}, currency={filter_in=[EUR]}}"),
				combined.toString());
	}

	@Test
	void refusedInputs() {
		// Long is not a supported type, and the refusal names the class. It is raised by enforce,
		// not by updateSingle.
		info.updateSingle("RESOURCE", "size", 10L);
		IllegalArgumentException unsupported = assertThrows(IllegalArgumentException.class, () -> new EnforcementPoint().enforce());
		assertTrue(unsupported.getMessage().contains("java.lang.Long"), unsupported.getMessage());

		// Category names are taken in upper case only: lower-case subject is refused, and so is
		// the unknown USER.
		assertThrows(IllegalArgumentException.class, () -> info.updateSingle("subject", "role", "reader"));
		assertThrows(IllegalArgumentException.class, () -> info.updateBag("USER", "role", List.of("reader")));

		info.initialize();
		// A PDP_NAME that the configuration does not define is refused with
		// IllegalArgumentException.
		System.setProperty("PDP_NAME", "OTHER");
		assertThrows(IllegalArgumentException.class, () -> new EnforcementPoint().enforce());
	}

	@Test
	void initializeDropsEarlierAttributes() {
		info.updateSingle("SUBJECT", "role", "reader");
		info.initialize();
		assertEquals(Decision.NotApplicable, new EnforcementPoint().enforce().decision());
	}
}
