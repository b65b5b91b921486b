// Stand-in for the Google Mobile Ads SDK's MediationInterstitialAdCallback (the SDK is not served by Maven Central).
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

public interface MediationInterstitialAdCallback {
    void reportAdImpression();

    void reportAdClicked();

    void onAdOpened();

    void onAdClosed();

    void onAdFailedToShow(AdError adError);
}
