// Stand-in for the Google Mobile Ads SDK's mediation Adapter (the SDK is not served by Maven Central).
package com.google.android.gms.ads.mediation;

import android.content.Context;

import com.google.android.gms.ads.AdError;

import java.util.List;

/** A mediation adapter, loaded by the host by class name. Formats not overridden fail. */
public abstract class Adapter {
    private static final int ERROR_CODE_UNSUPPORTED = 7;
    private static final String ERROR_DOMAIN = "com.google.android.gms.ads";

    public abstract VersionInfo getVersionInfo();

    public abstract VersionInfo getSDKVersionInfo();

    public abstract void initialize(Context context, InitializationCompleteCallback initializationCompleteCallback, List<MediationConfiguration> mediationConfigurations);

    /**
     * This stub has only banner and interstitial loads, while the SDK's Adapter also declares
     * rewarded, native and app-open ones.
     */
    public void loadBannerAd(MediationBannerAdConfiguration mediationBannerAdConfiguration, MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> callback) {
        callback.onFailure(unsupported("banner"));
    }

    public void loadInterstitialAd(MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration, MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback) {
        callback.onFailure(unsupported("interstitial"));
    }

    private AdError unsupported(String format) {
        return new AdError(ERROR_CODE_UNSUPPORTED, getClass().getSimpleName() + " does not support " + format + " ads.", ERROR_DOMAIN);
    }
}
