// Stand-in for the Ogury SDK's interstitial ad listener (the SDK is not served by Maven Central).
package com.ogury.ed;

import com.ogury.core.OguryError;

/** Receives the ad's events on the main thread. */
public interface OguryInterstitialAdListener {
    void onAdLoaded();

    void onAdDisplayed();

    void onAdClicked();

    void onAdClosed();

    void onAdError(OguryError oguryError);
}
