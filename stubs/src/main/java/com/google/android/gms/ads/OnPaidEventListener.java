// Stand-in for the Google Mobile Ads SDK's OnPaidEventListener (not served by Maven Central at a usable version).
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
