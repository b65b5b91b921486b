// Stand-in for the Google Mobile Ads SDK's MediationConfiguration (the SDK is not served by Maven Central).
package com.google.android.gms.ads.mediation;

/** Passed to Adapter.initialize; the Ogury adapters read nothing from it. */
public class MediationConfiguration {
}
