// Stand-in for the Google Mobile Ads SDK's FullScreenContentCallback (not served by Maven Central at a usable version).
package com.google.android.gms.ads;

/**
 * Unlike the SDK's, this stub has no onAdClicked or onAdImpression.
 */
public abstract class FullScreenContentCallback {
    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
