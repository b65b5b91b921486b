// Stand-in for the Google Mobile Ads SDK's MediationBannerAd (the SDK is not served by Maven Central).
package com.google.android.gms.ads.mediation;

import android.view.View;

public interface MediationBannerAd {
    View getView();
}
