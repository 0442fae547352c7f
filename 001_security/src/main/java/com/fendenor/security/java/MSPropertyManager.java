/*
 * Copies the four keystore database settings from environment variables into the caller's
 * Properties and returns that same object. Because Properties rejects null values with
 * NullPointerException, an unset variable stops the copy at that point, and entries stored before
 * it stay in the object.
 */
package com.fendenor.security.java;

import com.fendenor.security.SecurityErrors;
import com.fendenor.security.SecurityLogCode;
import com.fendenor.security.FendenorSecurityException;

import java.util.Properties;

public class MSPropertyManager extends PropertyManager
{
	private static String dbURL;
	private static String dbDriver;
	private static String dbUser;
	private static String dbPassword;

	public MSPropertyManager()
	{}

	@Override
	public Properties setDBproperties(Properties properties)
	{
		try
		{
			dbURL = System.getenv(MISecurityConstants.Database_url);
			properties.put(MISecurityConstants.Database_url, dbURL);

			dbDriver = System.getenv(MISecurityConstants.Database_driver);
			properties.put(MISecurityConstants.Database_driver, dbDriver);

			dbUser = System.getenv(MISecurityConstants.Database_user);
			properties.put(MISecurityConstants.Database_user, dbUser);

			dbPassword = System.getenv(MISecurityConstants.Database_pwd);
			properties.put(MISecurityConstants.Database_pwd, dbPassword);
		}
		catch (final NullPointerException e)
		{
			// A missing URL is tolerated; a partial configuration is an error
			if (dbURL != null)
			{
				// Example: with URL and driver set but user unset, two entries are stored, then
				// this logs and throws; with URL unset, nothing is stored and the Properties are
				// returned.
				SecurityLogCode.SECURITY_ALERT.prepareError(SecurityLogCode.ERROR_KEYSTORE_CONF)
						.tag("Reason", e.getMessage()).log();
				throw new FendenorSecurityException(
						SecurityErrors.ERROR_NO_CONFIG_FOUND, e, new Object[0]);
			}
		}
		return properties;
	}
}
