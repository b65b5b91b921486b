/*
 * Serves banners from the Ogury SDK to Google Mobile Ads mediation as a fixed 320x50 view.
 * loadBannerAd parses Ogury keys from the server parameter, starts the SDK through the
 * TTPOgurySDKWrapper singleton, builds the view and starts a load; the listener then drives the
 * AdMob callbacks. onSuccess on the load callback returns the banner callback, which is kept for
 * later click and close events, so those events are only forwarded after a successful load.
 * getView hands AdMob the view built by the latest valid load.
 */
package com.privotec.ttplugins.admobcustomadapters.ogurycustomadapter;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.VersionInfo;
import com.ogury.core.OguryError;
import com.ogury.ed.OguryBannerAdListener;
import com.ogury.ed.OguryBannerAdSize;
import com.ogury.ed.OguryBannerAdView;

import java.util.List;

public class TTPOguryCustomAdapterBanners extends Adapter implements MediationBannerAd {
    /**
     * Kept from loadBannerAd so the listener, which fires later, can report success or failure.
     */
    private MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mAdLoadCallback;
    private OguryBannerAdView mAdView;
    /**
     * Null until onAdLoaded; click and close events before that are logged but not forwarded.
     */
    private MediationBannerAdCallback mBannerAdCallback;
    private final String LOG_TAG = getClass().getSimpleName();

    @Override
    public VersionInfo getSDKVersionInfo() {
        return TTPOgurySDKWrapper.getInstance().getSDKVersionInfo();
    }

    @Override
    public VersionInfo getVersionInfo() {
        return TTPOgurySDKWrapper.getInstance().getVersionInfo();
    }

    /**
     * Reports success at once without using the context or configurations; the SDK is started
     * later, inside loadBannerAd.
     */
    @Override
    public void initialize(Context context, InitializationCompleteCallback initializationCompleteCallback, List<MediationConfiguration> mediationConfigurations) {
        initializationCompleteCallback.onInitializationSucceeded();
    }

    /**
     * Null until a load with valid keys has built the view.
     */
    @Override
    public View getView() {
        return this.mAdView;
    }

    @Override
    public void loadBannerAd(MediationBannerAdConfiguration mediationBannerAdConfiguration, MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback) {
        Bundle serverParameters = mediationBannerAdConfiguration.getServerParameters();
        // The keys are read from the "parameter" server value. If they are invalid, no view is
        // created and the load fails at once.
        TTPOgurySDKWrapper.OguryKeys oguryKeys = TTPOgurySDKWrapper.getInstance().parseOguryKeys(serverParameters.getString("parameter"));
        if (oguryKeys.valid) {
            Log.v(this.LOG_TAG, "loadBannerAd: will request banners");
            Context context = mediationBannerAdConfiguration.getContext();
            // Called with the parsed asset key on every load whose keys are valid.
            TTPOgurySDKWrapper.getInstance().initSdk(context, oguryKeys.assetKey);
            this.mAdLoadCallback = mediationAdLoadCallback;
            this.mAdView = new OguryBannerAdView(mediationBannerAdConfiguration.getContext());
            this.mAdView.setAdUnit(oguryKeys.adUnitId);
            // The size is always 320x50. Width matches the parent and height wraps the content.
            this.mAdView.setAdSize(OguryBannerAdSize.SMALL_BANNER_320x50);
            this.mAdView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            this.mAdView.setListener(new OguryBannerAdListener() {
                @Override
                public void onAdLoaded() {
                    Log.v(LOG_TAG, "onAdLoaded");
                    if (mAdLoadCallback != null) {
                        mBannerAdCallback = mAdLoadCallback.onSuccess(TTPOguryCustomAdapterBanners.this);
                    }
                }

                @Override
                public void onAdDisplayed() {
                    Log.v(LOG_TAG, "onAdDisplayed");
                }

                @Override
                public void onAdClicked() {
                    Log.v(LOG_TAG, "onAdClicked");
                    if (mBannerAdCallback != null) {
                        mBannerAdCallback.reportAdClicked();
                        mBannerAdCallback.onAdOpened();
                    }
                }

                @Override
                public void onAdClosed() {
                    Log.v(LOG_TAG, "onAdClosed");
                    if (mBannerAdCallback != null) {
                        mBannerAdCallback.onAdClosed();
                    }
                }

                @Override
                public void onAdError(OguryError oguryError) {
                    Log.v(LOG_TAG, "onAdError: " + oguryError.getMessage());
                    if (mAdLoadCallback != null) {
                        mAdLoadCallback.onFailure(TTPOgurySDKWrapper.toAdMobError(oguryError, LOG_TAG));
                    }
                }
            });
            // The listener is set before loadAd, so the outcome of this load reaches it.
            this.mAdView.loadAd();
            return;
        }
        Log.e(this.LOG_TAG, "loadBannerAd: not able to parse optional param for Ogury keys. Will not request banners");
        // Invalid keys fail with ERROR_CODE_INVALID_REQUEST in the wrapper's error domain and
        // leave the stored callbacks and view unchanged.
        mediationAdLoadCallback.onFailure(new AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid Ogury keys", TTPOgurySDKWrapper.OGURY_ERROR_DOMAIN));
    }
}
