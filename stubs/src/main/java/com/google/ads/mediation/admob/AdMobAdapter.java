// Stand-in for the Google Mobile Ads SDK's own AdMob adapter: the class that AdMob's network extras and responses name.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
