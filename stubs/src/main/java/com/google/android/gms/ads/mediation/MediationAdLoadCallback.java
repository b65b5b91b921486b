// Stand-in for the Google Mobile Ads SDK's MediationAdLoadCallback (the SDK is not served by Maven Central).
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

/** onSuccess returns the callback for the loaded ad's events. */
public interface MediationAdLoadCallback<A, C> {
    C onSuccess(A ad);

    void onFailure(AdError adError);
}
