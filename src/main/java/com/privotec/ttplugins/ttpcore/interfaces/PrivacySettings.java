/*
 * getPrivacyMap feeds TTPConsentData, which reads three Boolean keys from it and uses defaults for
 * anything else.
 */
package com.privotec.ttplugins.ttpcore.interfaces;

import com.privotec.ttplugins.ttpcore.enums.ConsentType;

import java.util.Map;

/**
 * The privacy settings, handed in by the host. Its implementation is also a TTIDProvider.
 */
public interface PrivacySettings {
    ConsentType getConsent();

    Map<String, Object> getPrivacyMap();
}
