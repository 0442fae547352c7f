/*
 * Declares no fields or methods; only the default constructor exists.
 */
package com.fendenor.security.authz.xacml;

public class DataTypeConverter {

}
