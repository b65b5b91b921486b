// Stand-in for the Google Mobile Ads SDK's MediationAdConfiguration (the SDK is not served by Maven Central).
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

/** What the host hands an adapter with each load: the context and the ad unit's server parameters. */
public class MediationAdConfiguration {
    /**
     * Unlike the SDK's, this stub has no bid response or mediation extras.
     */
    private final Context context;
    private final Bundle serverParameters;

    public MediationAdConfiguration(Context context, Bundle serverParameters) {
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
