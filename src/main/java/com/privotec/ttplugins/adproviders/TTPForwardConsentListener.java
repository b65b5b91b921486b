/*
 * Implemented by the host; TTPAdProviders.setConsent calls it with provider "admob" and the
 * TTPConsentData flags.
 */
package com.privotec.ttplugins.adproviders;

/**
 * Hears the consent mode that is handed to an ad network.
 */
public interface TTPForwardConsentListener {
    void forwardConsentMode(String provider, boolean gotConsent, boolean isUA, boolean isInEU);
}
