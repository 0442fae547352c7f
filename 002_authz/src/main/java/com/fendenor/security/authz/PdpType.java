package com.fendenor.security.authz;

/**
 *
 * An enum encapsulating the possible third-party libraries which can be employed to perform
 * the function of a PDP (Policy Decision Point).
 *
 */

public enum PdpType {

	AUTHZFORCE;

}
