// Stand-in for the Google Mobile Ads SDK's MediationInterstitialAdConfiguration (the SDK is not served by Maven Central).
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

public class MediationInterstitialAdConfiguration {
    private final Context context;
    private final Bundle serverParameters;

    public MediationInterstitialAdConfiguration(Context context, Bundle serverParameters) {
        this.context = context;
        this.serverParameters = serverParameters;
    }

    public Context getContext() {
        return this.context;
    }

    public Bundle getServerParameters() {
        return this.serverParameters;
    }
}
