// Stand-in for the Ogury SDK's banner ad listener (the SDK is not served by Maven Central).
package com.ogury.ed;

import com.ogury.core.OguryError;

/** Receives the ad's events on the main thread. */
public interface OguryBannerAdListener {
    void onAdLoaded();

    void onAdDisplayed();

    void onAdClicked();

    void onAdClosed();

    void onAdError(OguryError oguryError);
}
