package com.fendenor.security.java;

import java.security.Key;
import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * 
 * MIKeyFactory Represents the Keys and Certificates of a key entry
 */
public class MIKeyFactory {
    /**
     * Prefix put in front of every provider name given to setCustomProviderProp; "abc" is stored
     * as "temn.security.external.abc".
     */
    static final String CUSTOM_PROPERTY = "temn.security.external.";

    String entryName;

    Key key;

    Date startDate, endDate;

    X509Certificate cert;

    String customProvider;

    /**
     * Stays false until setCustomProvider(true) is called; it is set apart from customProvider, so
     * setting one never changes the other.
     */
    private boolean isCustomCrypto = false;

    private String confObj;

    /**
     * @param entryName
     *            Sets ALIAS entryname
     */
    public void setEntryName(String entryName) {
        this.entryName = entryName;
    }

    /**
     * @param startDate
     *            StartDate of the KeyEntry
     */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    /**
     * @param key
     *            Key for the KeyEntry
     */
    public void setKey(Key key) {
        this.key = key;
    }

    /**
     * @param endDate
     *            EndDate of the KeyEntry
     */
    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    /**
     * @param cert
     *            Sets X509Certificate corresponding to the KeyEntry
     */
    public void setCertificate(X509Certificate cert) {
        this.cert = cert;
    }

    /**
     * @return key for the KeyEntry
     */
    public Key getKey() {
        return this.key;
    }

    /**
     * @return StartDate for the KeyEntry
     */
    public Date getStartDate() {
        return this.startDate;
    }

    /**
     * @return EndDate of the KeyEntry
     */
    public Date getEndDate() {
        return this.endDate;
    }

    /**
     * @return X509Certificate corresponding to the KeyEntry
     */
    public X509Certificate getCertificate() {
        return cert;
    }

    /**
     * @return custom crypto configuration
     */
    public String getConfiguration() {
        return confObj;
    }

    /**
     * @param confObj
     *            sets the custom crypto configuration
     */
    public void setConfiguration(String confObj) {
        this.confObj = confObj;
    }

    /**
     * Stores the prefixed property name, not the raw one. A null argument becomes
     * "temn.security.external.null" through string concatenation, not null.
     */
    public void setCustomProviderProp(String customProvider) {
        this.customProvider = CUSTOM_PROPERTY + customProvider;

    }

    /**
     * Returns null until setCustomProviderProp has been called.
     */
    public String getCustomProviderProp() {
        return this.customProvider;

    }

    public boolean isCustomCrypto() {
        return this.isCustomCrypto;
    }

    /**
     * Sets only the custom crypto flag; the provider property name must be set separately.
     */
    public void setCustomProvider(boolean isCustomProvider) {
        this.isCustomCrypto = isCustomProvider;
    }
}
