/*
 * Maps signature algorithm names to XML digital signature algorithm URIs through a lazily created
 * shared instance. getInstance builds the instance on its first call, and the constructor fills
 * the static map that getURI then reads.
 */
package com.fendenor.security.java;

import java.util.HashMap;
import java.util.Map;

public class SignatureAlgorithms {
    public static SignatureAlgorithms INSTANCE = null;

    private static Map<String, String> xmlAlgorithms = null;

    private SignatureAlgorithms() {

        xmlAlgorithms = new HashMap<String, String>();

        // XML signature algorithm URIs by algorithm name
        xmlAlgorithms.put("RSA-SHA1", "http://www.w3.org/2000/09/xmldsig#rsa-sha1");

        xmlAlgorithms.put("RSA-SHA224", "http://www.w3.org/2001/04/xmldsig-more#rsa-sha224");

        xmlAlgorithms.put("RSA-SHA256", "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256");

        xmlAlgorithms.put("RSA-SHA384", "http://www.w3.org/2001/04/xmldsig-more#rsa-sha384");

        xmlAlgorithms.put("RSA-SHA512", "http://www.w3.org/2001/04/xmldsig-more#rsa-sha512");

        xmlAlgorithms.put("HMAC-SHA1", "http://www.w3.org/2000/09/xmldsig#hmac-sha1");

        xmlAlgorithms.put("HMAC-SHA224", "http://www.w3.org/2001/04/xmldsig-more#hmac-sha224");

        xmlAlgorithms.put("HMAC-SHA256", "http://www.w3.org/2001/04/xmldsig-more#hmac-sha256");

        xmlAlgorithms.put("HMAC-SHA384", "http://www.w3.org/2001/04/xmldsig-more#hmac-sha384");

        xmlAlgorithms.put("HMAC-SHA512", "http://www.w3.org/2001/04/xmldsig-more#hmac-sha512");

    }

    /**
     * Exact, case-sensitive lookup: RSA-SHA256 gives its URI, while rsa-sha256 or any unlisted
     * name gives null.
     */
    public String getURI(String algorithm) {
        return xmlAlgorithms.get(algorithm);
    }

    public static SignatureAlgorithms getInstance() {

        // The constructor runs only while INSTANCE is null, so the map is rebuilt only if INSTANCE
        // is reset.
        if (INSTANCE == null) {
            INSTANCE = new SignatureAlgorithms();
        }

        return INSTANCE;
    }
}
