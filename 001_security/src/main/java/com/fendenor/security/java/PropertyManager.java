/*
 * Base type whose subclasses fill a Properties with database connection settings.
 */
package com.fendenor.security.java;

import java.util.Properties;

public abstract class PropertyManager
{

	public static boolean isUnitTest = false;

	public abstract Properties setDBproperties(Properties properties);

}
