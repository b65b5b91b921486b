/*
 * An immutable snapshot of three consent flags, copied from the privacy map at construction. Later
 * changes to the map are not seen, so a new instance is needed when consent changes.
 */
package com.privotec.ttplugins.adproviders;

import java.util.Map;

/**
 * The consent that the ad networks need, read from the privacy settings' map. Personalised ads
 * are allowed unless the map says otherwise; the user is neither under age nor in a region that
 * requires consent unless it says so.
 */
public class TTPConsentData {
    /**
     * The map keys; a key's value counts only if it is a Boolean.
     */
    static final String PERSONALIZED_ADS = "requestPersonalizedAds";
    static final String UNDER_AGE = "isUnderAge";
    static final String CONSENT_REQUIRED = "isConsentRequired";

    private final boolean mPersonalizedAds;
    private final boolean mUnderAge;
    private final boolean mConsentRequired;

    public TTPConsentData(Map<String, Object> privacyMap) {
        mPersonalizedAds = readFlag(privacyMap, PERSONALIZED_ADS, true);
        mUnderAge = readFlag(privacyMap, UNDER_AGE, false);
        mConsentRequired = readFlag(privacyMap, CONSENT_REQUIRED, false);
    }

    private static boolean readFlag(Map<String, Object> privacyMap, String key, boolean defaultValue) {
        // A missing key, a null value or a non-Boolean all give the default, so
        // {"requestPersonalizedAds": "false"} still allows personalised ads.
        Object value = privacyMap.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public boolean isPersonalizedAds() {
        return mPersonalizedAds;
    }

    public boolean isUnderAge() {
        return mUnderAge;
    }

    public boolean isConsentRequired() {
        return mConsentRequired;
    }
}
