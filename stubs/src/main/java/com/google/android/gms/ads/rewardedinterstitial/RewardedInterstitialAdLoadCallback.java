// Stand-in for the Google Mobile Ads SDK's RewardedInterstitialAdLoadCallback (not served by Maven Central at a usable version).
package com.google.android.gms.ads.rewardedinterstitial;

import com.google.android.gms.ads.LoadAdError;

/**
 * The SDK's version extends AdLoadCallback, while this stub declares both methods itself.
 */
public abstract class RewardedInterstitialAdLoadCallback {
    public void onAdLoaded(RewardedInterstitialAd rewardedInterstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
