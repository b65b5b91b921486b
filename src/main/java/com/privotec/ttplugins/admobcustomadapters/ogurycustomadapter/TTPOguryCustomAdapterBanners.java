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

/**
 * Serves one banner per instance. Each load replaces the stored view and callbacks.
 */
public class TTPOguryCustomAdapterBanners extends Adapter implements MediationBannerAd {
    private MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mAdLoadCallback;
    private OguryBannerAdView mAdView;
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
     * Reports success at once. The SDK itself is initialized in loadBannerAd, because its keys
     * arrive with each request's server parameters.
     */
    @Override
    public void initialize(Context context, InitializationCompleteCallback initializationCompleteCallback, List<MediationConfiguration> list) {
        initializationCompleteCallback.onInitializationSucceeded();
    }

    @Override
    public View getView() {
        return this.mAdView;
    }

    @Override
    public void loadBannerAd(MediationBannerAdConfiguration mediationBannerAdConfiguration, MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback) {
        Bundle serverParameters = mediationBannerAdConfiguration.getServerParameters();
        // The keys are read from the "parameter" server value. If they are invalid, no view is
        // created and the load fails at once.
        TTPOgurySDKWrapper.OguryKeys parseOguryKeys = TTPOgurySDKWrapper.getInstance().parseOguryKeys(serverParameters.getString("parameter"));
        if (parseOguryKeys.valid) {
            Log.v(this.LOG_TAG, "loadBannerAd: will request banners");
            Context context = mediationBannerAdConfiguration.getContext();
            // The SDK is initialized before the banner view is built and loaded.
            TTPOgurySDKWrapper.getInstance().initSdk(context, parseOguryKeys.assetKey);
            this.mAdLoadCallback = mediationAdLoadCallback;
            OguryBannerAdView oguryBannerAdView = new OguryBannerAdView(mediationBannerAdConfiguration.getContext());
            this.mAdView = oguryBannerAdView;
            oguryBannerAdView.setAdUnit(parseOguryKeys.adUnitId);
            // The size is always 320x50. Width matches the parent (-1) and height wraps the
            // content (-2).
            this.mAdView.setAdSize(OguryBannerAdSize.SMALL_BANNER_320x50);
            this.mAdView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            final TTPOguryCustomAdapterBanners adapter = this;
            this.mAdView.setListener(new OguryBannerAdListener() {
                @Override
                public void onAdLoaded() {
                    Log.v(TTPOguryCustomAdapterBanners.this.LOG_TAG, "onAdLoaded");
                    if (TTPOguryCustomAdapterBanners.this.mAdLoadCallback != null) {
                        // The callback returned by onSuccess is kept for later events. Clicks and
                        // closes that arrive before it is set are only logged.
                        TTPOguryCustomAdapterBanners.this.mBannerAdCallback = (MediationBannerAdCallback) TTPOguryCustomAdapterBanners.this.mAdLoadCallback.onSuccess(adapter);
                    }
                }

                @Override
                public void onAdDisplayed() {
                    Log.v(TTPOguryCustomAdapterBanners.this.LOG_TAG, "onAdDisplayed");
                }

                @Override
                public void onAdClicked() {
                    Log.v(TTPOguryCustomAdapterBanners.this.LOG_TAG, "onAdClicked");
                    // A click is reported as a click followed by an opened event.
                    if (TTPOguryCustomAdapterBanners.this.mBannerAdCallback != null) {
                        TTPOguryCustomAdapterBanners.this.mBannerAdCallback.reportAdClicked();
                        TTPOguryCustomAdapterBanners.this.mBannerAdCallback.onAdOpened();
                    }
                }

                @Override
                public void onAdClosed() {
                    Log.v(TTPOguryCustomAdapterBanners.this.LOG_TAG, "onAdClosed");
                    if (TTPOguryCustomAdapterBanners.this.mBannerAdCallback != null) {
                        TTPOguryCustomAdapterBanners.this.mBannerAdCallback.onAdClosed();
                    }
                }

                @Override
                public void onAdError(OguryError oguryError) {
                    Log.v(TTPOguryCustomAdapterBanners.this.LOG_TAG, "onAdError: " + oguryError.getMessage());
                    // Any error is forwarded to the load callback after conversion by
                    // toAdMobError.
                    if (TTPOguryCustomAdapterBanners.this.mAdLoadCallback != null) {
                        TTPOguryCustomAdapterBanners.this.mAdLoadCallback.onFailure(TTPOgurySDKWrapper.toAdMobError(oguryError, TTPOguryCustomAdapterBanners.this.LOG_TAG));
                    }
                }
            });
            this.mAdView.loadAd();
            return;
        }
        Log.e(this.LOG_TAG, "loadBannerAd: not able to parse optional param for Ogury keys. Will not request banners");
        mediationAdLoadCallback.onFailure(new AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid Ogury keys", TTPOgurySDKWrapper.OGURY_ERROR_DOMAIN));
    }
}
