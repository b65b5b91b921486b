/*
 * Checks the two Ogury mediation adapters end to end under Robolectric. Events records each
 * callback the host would receive as a short word in arrival order, and keeps the last loaded ad
 * and load error, so each test compares a single list. The tests cover a banner load and click, an
 * interstitial load, show and close, a load with no network, keys that fail to parse, the key
 * parser itself, and the versions both adapters report. Every load is followed by idleMainLooper
 * before the asserts, because results may be posted to the main looper.
 */
package com.privotec.ttplugins.admobcustomadapters.ogurycustomadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.VersionInfo;
import com.ogury.core.OguryError;
import com.ogury.ed.OguryBannerAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TTPOguryCustomAdaptersTest {
    /**
     * Valid keys: assetKey and adUnitId are both present and non-empty, which is what
     * parseOguryKeys requires for valid.
     */
    private static final String KEYS = "{\"assetKey\":\"OGY-ASSET\",\"adUnitId\":\"ad-unit-1\"}";
    /**
     * JUnit creates a new test instance per test, so this list starts empty in every test.
     */
    private final Events events = new Events();
    private Activity activity;

    /** Records, in order, every callback that the host would receive. */
    static class Events implements MediationBannerAdCallback, MediationInterstitialAdCallback {
        final List<String> list = new ArrayList<>();
        /**
         * Set by onSuccess; the tests expect it to be the adapter object itself.
         */
        Object ad;
        /**
         * Set by onFailure; read for its code and domain.
         */
        AdError error;

        <A, C> MediationAdLoadCallback<A, C> loader(C adCallback) {
            // Returns adCallback from onSuccess, so the adapter's later events land in this same
            // Events list.
            return new MediationAdLoadCallback<A, C>() {
                @Override
                public C onSuccess(A loadedAd) {
                    ad = loadedAd;
                    list.add("loaded");
                    return adCallback;
                }

                @Override
                public void onFailure(AdError adError) {
                    error = adError;
                    list.add("failed");
                }
            };
        }

        @Override public void reportAdImpression() { list.add("impression"); }
        @Override public void reportAdClicked() { list.add("clicked"); }
        @Override public void onAdOpened() { list.add("opened"); }
        @Override public void onAdClosed() { list.add("closed"); }
        @Override public void onAdFailedToShow(AdError adError) { list.add("showFailed"); }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Bundle params(String parameter) {
        Bundle bundle = new Bundle();
        bundle.putString("parameter", parameter);
        return bundle;
    }

    @Test
    public void bannerLoadsGivesItsViewAndReportsAClick() {
        TTPOguryCustomAdapterBanners adapter = new TTPOguryCustomAdapterBanners();
        // The initialize callback is a lambda that adds "initialized", which is why the expected
        // list starts with it.
        adapter.initialize(activity, () -> events.list.add("initialized"), Collections.emptyList());
        adapter.loadBannerAd(new MediationBannerAdConfiguration(activity, params(KEYS)), events.loader(events));
        ShadowLooper.idleMainLooper();
        assertSame(adapter, events.ad);
        assertTrue(adapter.getView() instanceof OguryBannerAdView);
        adapter.getView().performClick();
        // One click yields "clicked" and then "opened", in that order.
        assertEquals(List.of("initialized", "loaded", "clicked", "opened"), events.list);
    }

    @Test
    public void interstitialLoadsShowsAndCloses() {
        TTPOguryCustomAdapterInterstitials adapter = new TTPOguryCustomAdapterInterstitials();
        // Called without initialize; the interstitial still loads.
        adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(activity, params(KEYS)), events.loader(events));
        ShadowLooper.idleMainLooper();
        assertSame(adapter, events.ad);
        adapter.showAd(activity);
        ShadowLooper.idleMainLooper();
        // A single idle after showAd delivers impression, opened and closed, in that order.
        assertEquals(List.of("loaded", "impression", "opened", "closed"), events.list);
    }

    @Test
    public void withoutNetworkTheLoadFailsWithOgurysCode() {
        // Clearing the active network makes the load fail. The error keeps Ogury's
        // NO_INTERNET_CONNECTION code under TTPOgurySDKWrapper.OGURY_ERROR_DOMAIN.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        new TTPOguryCustomAdapterInterstitials().loadInterstitialAd(new MediationInterstitialAdConfiguration(activity, params(KEYS)), events.loader(events));
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("failed"), events.list);
        assertEquals(OguryError.NO_INTERNET_CONNECTION, events.error.getCode());
        assertEquals(TTPOgurySDKWrapper.OGURY_ERROR_DOMAIN, events.error.getDomain());
    }

    @Test
    public void invalidKeysRequestNothingAndFailTheLoad() {
        TTPOguryCustomAdapterBanners banners = new TTPOguryCustomAdapterBanners();
        // The banner gets no adUnitId and the interstitial gets the truncated JSON "{"; both loads
        // must fail.
        banners.loadBannerAd(new MediationBannerAdConfiguration(activity, params("{\"assetKey\":\"OGY-ASSET\"}")), events.loader(events));
        new TTPOguryCustomAdapterInterstitials().loadInterstitialAd(new MediationInterstitialAdConfiguration(activity, params("{")), events.loader(events));
        // Checked before idling: neither invalid load queued work on the main looper, so no
        // request was started.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        ShadowLooper.idleMainLooper();
        // A banner whose keys failed to parse never creates a view.
        assertNull(banners.getView());
        assertEquals(List.of("failed", "failed"), events.list);
    }

    @Test
    public void parseOguryKeysNeedsBothKeysNonEmptyInAJsonObject() {
        TTPOgurySDKWrapper wrapper = TTPOgurySDKWrapper.getInstance();
        TTPOgurySDKWrapper.OguryKeys keys = wrapper.parseOguryKeys(KEYS);
        assertTrue(keys.valid);
        assertEquals("OGY-ASSET", keys.assetKey);
        assertEquals("ad-unit-1", keys.adUnitId);
        // The rejected inputs are a missing adUnitId, an empty assetKey, cut-off JSON and null;
        // each yields valid false without throwing.
        assertFalse(wrapper.parseOguryKeys("{\"assetKey\":\"OGY-ASSET\"}").valid);
        assertFalse(wrapper.parseOguryKeys("{\"assetKey\":\"\",\"adUnitId\":\"ad-unit-1\"}").valid);
        assertFalse(wrapper.parseOguryKeys("{\"assetKey\":").valid);
        assertFalse(wrapper.parseOguryKeys(null).valid);
    }

    @Test
    public void versionsComeFromTheSdkAndTheAdapterVersionStrings() {
        // Both adapters must report identical SDK and adapter version numbers.
        for (com.google.android.gms.ads.mediation.Adapter adapter : List.of(new TTPOguryCustomAdapterBanners(), new TTPOguryCustomAdapterInterstitials())) {
            assertVersion(5, 6, 1, adapter.getSDKVersionInfo());
            assertVersion(4, 2, 0, adapter.getVersionInfo());
        }
    }

    /**
     * Compares all three parts as one list, so a failure shows the whole version at once.
     */
    private static void assertVersion(int major, int minor, int micro, VersionInfo info) {
        assertEquals(List.of(major, minor, micro), List.of(info.getMajorVersion(), info.getMinorVersion(), info.getMicroVersion()));
    }
}
