// Stand-in for the Google Mobile Ads SDK's MediationBannerAdCallback (the SDK is not served by Maven Central).
package com.google.android.gms.ads.mediation;

/**
 * Unlike the SDK's, this stub has no reportAdImpression.
 */
public interface MediationBannerAdCallback {
    void reportAdClicked();

    void onAdOpened();

    void onAdClosed();
}
