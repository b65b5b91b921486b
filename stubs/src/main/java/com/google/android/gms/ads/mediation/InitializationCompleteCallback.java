// Stand-in for the Google Mobile Ads SDK's mediation InitializationCompleteCallback (the SDK is not served by Maven Central).
package com.google.android.gms.ads.mediation;

/**
 * Unlike the SDK's, this stub has no onInitializationFailed.
 */
public interface InitializationCompleteCallback {
    void onInitializationSucceeded();
}
