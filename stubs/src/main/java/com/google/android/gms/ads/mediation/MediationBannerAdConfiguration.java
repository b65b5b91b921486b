// Stand-in for the Google Mobile Ads SDK's MediationBannerAdConfiguration (the SDK is not served by Maven Central).
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

public class MediationBannerAdConfiguration extends MediationAdConfiguration {
    /**
     * Unlike the SDK's, this stub carries no ad size.
     */
    public MediationBannerAdConfiguration(Context context, Bundle serverParameters) {
        super(context, serverParameters);
    }
}
