// Stand-in for the Google Mobile Ads SDK's RewardedInterstitialAd (not served by Maven Central at a usable version).
// It serves no real ad: a load answers from the network state and the ad unit id, and a show plays back
// the events of one full view. The paid event of every show carries the sample value
// AdValue(PRECISE = 3, "USD", 1500000 micros), and the earned reward is RewardItem("coins", 1).
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.rewarded.RewardItem;

/**
 * Unlike the SDK's abstract class, this one is concrete, and ads come only from load.
 */
public class RewardedInterstitialAd {
    public static final String ERROR_DOMAIN = "com.google.android.gms.ads";
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_AD_REUSED = 1;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final ResponseInfo responseInfo;
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;
    private boolean shown;

    private RewardedInterstitialAd(ResponseInfo responseInfo) {
        this.responseInfo = responseInfo;
    }

    /**
     * Fails with a network error when there is no active network, with an invalid-request error
     * when the ad unit id is not of the form ca-app-pub-DIGITS/DIGITS, and otherwise loads an ad
     * served by AdMob's own adapter.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedInterstitialAdLoadCallback callback) {
        // The measured latency covers only the hop through the main looper, not a network request
        // as in the SDK.
        long start = SystemClock.elapsedRealtime();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        MAIN.post(() -> {
            if (networkInfo == null || !networkInfo.isConnected()) {
                callback.onAdFailedToLoad(new LoadAdError(ERROR_CODE_NETWORK_ERROR, "Network Error.", ERROR_DOMAIN, null));
            } else if (adUnitId == null || !adUnitId.matches("ca-app-pub-\\d+/\\d+")) {
                callback.onAdFailedToLoad(new LoadAdError(ERROR_CODE_INVALID_REQUEST, "Invalid ad unit id: " + adUnitId, ERROR_DOMAIN, null));
            } else {
                AdapterResponseInfo adapterResponse = new AdapterResponseInfo(AdMobAdapter.class.getName(), SystemClock.elapsedRealtime() - start, adUnitId);
                callback.onAdLoaded(new RewardedInterstitialAd(new ResponseInfo(adapterResponse, new Bundle())));
            }
        });
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
        this.fullScreenContentCallback = fullScreenContentCallback;
    }

    public void setOnPaidEventListener(OnPaidEventListener onPaidEventListener) {
        this.onPaidEventListener = onPaidEventListener;
    }

    /**
     * Reports showed, the paid event, the earned reward, then dismissed. An ad shows only once:
     * a second show fails to show.
     */
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        // The activity argument is ignored here, whereas the SDK shows the ad in it.
        boolean reused = shown;
        shown = true;
        MAIN.post(() -> {
            FullScreenContentCallback callback = fullScreenContentCallback;
            if (reused) {
                if (callback != null) {
                    callback.onAdFailedToShowFullScreenContent(new AdError(ERROR_CODE_AD_REUSED, "The ad has already been shown.", ERROR_DOMAIN));
                }
                return;
            }
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
            }
            if (onPaidEventListener != null) {
                onPaidEventListener.onPaidEvent(new AdValue(3, "USD", 1500000));
            }
            rewardListener.onUserEarnedReward(new RewardItem("coins", 1));
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
