/*
 * Acts as the mediation host for the banner and interstitial Ogury adapters under Robolectric and
 * prints every callback they make, asserting nothing. One Printer serves as initialization
 * callback, as ad event callback and, through loader, as load callback, so each printed line
 * carries that ad's name. The run goes in order: banner (initialize, load, idle, click the view),
 * then interstitial (initialize, load, idle, show, idle), then a banner whose keys lack adUnitId,
 * and last the version pairs of both adapters. Each idleMainLooper call lets work the adapters
 * posted to the main looper run before the next step reads results.
 */
package com.privotec.ttplugins.admobcustomadapters.ogurycustomadapter;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.VersionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

/**
 * Plays AdMob's part with both Ogury adapters and prints every callback they make.
 * Run with: mvn -q test -Dtest=OguryAdaptersExample
 */
@RunWith(RobolectricTestRunner.class)
public class OguryAdaptersExample {

    /** Prints each callback, prefixed with the name of the ad it belongs to. */
    static class Printer implements InitializationCompleteCallback, MediationBannerAdCallback, MediationInterstitialAdCallback {
        private final String name;

        Printer(String name) {
            this.name = name;
        }

        void print(String line) {
            System.out.println(this.name + ": " + line);
        }

        <A, C> MediationAdLoadCallback<A, C> loader(C adCallback) {
            // Builds the load callback that the adapter receives; onSuccess prints the loaded ad's
            // class and returns adCallback, which becomes the target of later ad events, so
            // passing the Printer itself routes those events back here.
            return new MediationAdLoadCallback<A, C>() {
                @Override
                public C onSuccess(A ad) {
                    print("onSuccess(" + ad.getClass().getSimpleName() + ")");
                    return adCallback;
                }

                @Override
                public void onFailure(AdError e) {
                    // Prints the error's code, message and domain, so a failed load can be matched
                    // against the adapters' own error domain.
                    print("onFailure(" + e.getCode() + ", \"" + e.getMessage() + "\", " + e.getDomain() + ")");
                }
            };
        }

        @Override public void onInitializationSucceeded() { print("onInitializationSucceeded"); }
        @Override public void reportAdImpression() { print("reportAdImpression"); }
        @Override public void reportAdClicked() { print("reportAdClicked"); }
        @Override public void onAdOpened() { print("onAdOpened"); }
        @Override public void onAdClosed() { print("onAdClosed"); }
        @Override public void onAdFailedToShow(AdError e) { print("onAdFailedToShow(" + e.getCode() + ", \"" + e.getMessage() + "\")"); }
    }

    /**
     * Puts the JSON key string under "parameter", the one bundle entry that each adapter is given
     * as its server parameters in these runs.
     */
    private static Bundle params(String parameter) {
        Bundle bundle = new Bundle();
        bundle.putString("parameter", parameter);
        return bundle;
    }

    /**
     * Joins the three parts with dots, so major 4, minor 2 and micro 0 print as "4.2.0".
     */
    private static String text(VersionInfo info) {
        return info.getMajorVersion() + "." + info.getMinorVersion() + "." + info.getMicroVersion();
    }

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Holds both assetKey and adUnitId; the third load below drops adUnitId to show the
        // failure path.
        Bundle keys = params("{\"assetKey\":\"OGY-EXAMPLE\",\"adUnitId\":\"example-ad-unit\"}");

        TTPOguryCustomAdapterBanners banners = new TTPOguryCustomAdapterBanners();
        Printer banner = new Printer("banner");
        // The same Printer is used for initialize and for load, so onInitializationSucceeded and
        // the ad events share the "banner" prefix.
        banners.initialize(activity, banner, Collections.emptyList());
        banners.loadBannerAd(new MediationBannerAdConfiguration(activity, keys), banner.loader(banner));
        // getView is read only after this idle, once the load result has been delivered.
        ShadowLooper.idleMainLooper();
        banner.print("getView() is a " + banners.getView().getClass().getSimpleName() + "; clicking it");
        // Per the tests, a click comes back as reportAdClicked followed by onAdOpened.
        banners.getView().performClick();

        TTPOguryCustomAdapterInterstitials interstitials = new TTPOguryCustomAdapterInterstitials();
        Printer interstitial = new Printer("interstitial");
        interstitials.initialize(activity, interstitial, Collections.emptyList());
        interstitials.loadInterstitialAd(new MediationInterstitialAdConfiguration(activity, keys), interstitial.loader(interstitial));
        ShadowLooper.idleMainLooper();
        interstitial.print("showAd");
        interstitials.showAd(activity);
        // Lets the show callbacks (impression, opened, closed) arrive before the next block
        // starts.
        ShadowLooper.idleMainLooper();

        Printer invalid = new Printer("banner with invalid keys");
        TTPOguryCustomAdapterBanners invalidBanners = new TTPOguryCustomAdapterBanners();
        // This adapter is never initialized; its keys lack adUnitId, so the load goes straight to
        // onFailure.
        invalidBanners.loadBannerAd(new MediationBannerAdConfiguration(activity, params("{\"assetKey\":\"OGY-EXAMPLE\"}")), invalid.loader(invalid));
        ShadowLooper.idleMainLooper();
        // Besides calling onFailure, the adapter logs under its class name as tag; only the "not
        // able to parse" lines are echoed, along with getView, which the tests expect to be null
        // in this case.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TTPOguryCustomAdapterBanners")) {
            if (item.msg.contains("not able to parse")) {
                invalid.print("logged \"" + item.msg + "\"; getView() = " + invalidBanners.getView());
            }
        }

        // Both adapters go through the common Adapter type, which shows that each reports its own
        // adapter and SDK versions.
        for (Adapter adapter : new Adapter[] {banners, interstitials}) {
            System.out.println(adapter.getClass().getSimpleName() + ": getVersionInfo " + text(adapter.getVersionInfo()) + ", getSDKVersionInfo " + text(adapter.getSDKVersionInfo()));
        }
    }
}
