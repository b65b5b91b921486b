/*
 * Serves full-screen interstitials from the Ogury SDK to Google Mobile Ads mediation.
 * loadInterstitialAd parses Ogury keys from the server parameter, starts the SDK through
 * TTPOgurySDKWrapper, creates an OguryInterstitialAd and loads it. Its listener turns Ogury events
 * into AdMob callbacks. The callback returned by onSuccess is kept for display, click, close and
 * show-error events, and showAd relies on a prior load having created the ad.
 */
package com.privotec.ttplugins.admobcustomadapters.ogurycustomadapter;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.VersionInfo;
import com.ogury.core.OguryError;
import com.ogury.ed.OguryInterstitialAd;
import com.ogury.ed.OguryInterstitialAdListener;

import java.util.List;

public class TTPOguryCustomAdapterInterstitials extends Adapter implements MediationInterstitialAd {
    private static final String LOG_TAG = TTPOguryCustomAdapterInterstitials.class.getSimpleName();
    /**
     * Package-private, unlike the other fields; it is replaced on each valid load and read by the
     * listener.
     */
    MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mAdLoadCallback;
    private OguryInterstitialAd mInterstitial;
    /**
     * Set by onAdLoaded and cleared at the start of each valid load; whether it is set tells
     * onAdError if the ad has loaded.
     */
    private MediationInterstitialAdCallback mInterstitialAdCallback;

    @Override
    public VersionInfo getSDKVersionInfo() {
        return TTPOgurySDKWrapper.getInstance().getSDKVersionInfo();
    }

    @Override
    public VersionInfo getVersionInfo() {
        return TTPOgurySDKWrapper.getInstance().getVersionInfo();
    }

    @Override
    public void initialize(Context context, InitializationCompleteCallback initializationCompleteCallback, List<MediationConfiguration> mediationConfigurations) {
        initializationCompleteCallback.onInitializationSucceeded();
    }

    @Override
    public void showAd(Context context) {
        Log.v(LOG_TAG, "showAd:");
        this.mInterstitial.show();
    }

    @Override
    public void loadInterstitialAd(MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration, MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback) {
        Bundle serverParameters = mediationInterstitialAdConfiguration.getServerParameters();
        // The keys come from the "parameter" server value. When they do not parse, nothing is
        // requested and the load fails at once.
        TTPOgurySDKWrapper.OguryKeys oguryKeys = TTPOgurySDKWrapper.getInstance().parseOguryKeys(serverParameters.getString("parameter"));
        if (oguryKeys.valid) {
            Log.v(LOG_TAG, "loadInterstitialAd: will request inter");
            Context context = mediationInterstitialAdConfiguration.getContext();
            TTPOgurySDKWrapper.getInstance().initSdk(context, oguryKeys.assetKey);
            this.mAdLoadCallback = mediationAdLoadCallback;
            // Clearing the previous ad's callback sends errors from this load to the load callback
            // instead of reporting them as a failure to show the old ad.
            this.mInterstitialAdCallback = null;
            // Built with the Context from the configuration and the parsed ad unit id; a new
            // object is made on every valid load.
            this.mInterstitial = new OguryInterstitialAd(context, oguryKeys.adUnitId);
            this.mInterstitial.setListener(new OguryInterstitialAdListener() {
                @Override
                public void onAdLoaded() {
                    Log.v(LOG_TAG, "onAdLoaded");
                    if (mAdLoadCallback != null) {
                        mInterstitialAdCallback = mAdLoadCallback.onSuccess(TTPOguryCustomAdapterInterstitials.this);
                    }
                }

                @Override
                public void onAdDisplayed() {
                    Log.v(LOG_TAG, "onAdDisplayed");
                    // A display is reported to AdMob as both an impression and an opened ad.
                    if (mInterstitialAdCallback != null) {
                        mInterstitialAdCallback.reportAdImpression();
                        mInterstitialAdCallback.onAdOpened();
                    }
                }

                @Override
                public void onAdClicked() {
                    Log.v(LOG_TAG, "onAdClicked");
                    if (mInterstitialAdCallback != null) {
                        mInterstitialAdCallback.reportAdClicked();
                    }
                }

                @Override
                public void onAdClosed() {
                    Log.v(LOG_TAG, "onAdClosed");
                    if (mInterstitialAdCallback != null) {
                        mInterstitialAdCallback.onAdClosed();
                    }
                }

                @Override
                public void onAdError(OguryError oguryError) {
                    Log.v(LOG_TAG, "onAdError: " + oguryError.getMessage());
                    // Errors are converted by toAdMobError and delivered as a show failure once
                    // the ad has loaded, and as a load failure before that.
                    if (mInterstitialAdCallback != null) {
                        mInterstitialAdCallback.onAdFailedToShow(TTPOgurySDKWrapper.toAdMobError(oguryError, LOG_TAG));
                    } else if (mAdLoadCallback != null) {
                        mAdLoadCallback.onFailure(TTPOgurySDKWrapper.toAdMobError(oguryError, LOG_TAG));
                    }
                }
            });
            // The listener is set before load, so this load's events reach it.
            this.mInterstitial.load();
            return;
        }
        Log.e(LOG_TAG, "loadInterstitialAd: not able to parse optional param for Ogury keys. Will not request inter");
        // Invalid keys fail with ERROR_CODE_INVALID_REQUEST in the wrapper's error domain and
        // leave the previous ad and callbacks as they were.
        mediationAdLoadCallback.onFailure(new AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid Ogury keys", TTPOgurySDKWrapper.OGURY_ERROR_DOMAIN));
    }
}
