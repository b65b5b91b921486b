// Stand-in for the Google Mobile Ads SDK's MediationInterstitialAd (the SDK is not served by Maven Central).
package com.google.android.gms.ads.mediation;

import android.content.Context;

public interface MediationInterstitialAd {
    void showAd(Context context);
}
