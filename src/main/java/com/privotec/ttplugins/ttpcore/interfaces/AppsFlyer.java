/*
 * Found in the ServiceMap through this interface when the host passes an implementation.
 */
package com.privotec.ttplugins.ttpcore.interfaces;

/**
 * The AppsFlyer service, handed in by the host.
 */
public interface AppsFlyer {
    void reportAdView(float revenue, String currency, String adType);
}
