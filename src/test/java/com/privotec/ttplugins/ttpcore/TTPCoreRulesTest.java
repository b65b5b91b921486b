/*
 * Robolectric unit tests that pin down small rules of the core plugin through their expected
 * outputs. They cover how TTPUtils names AdMob mediation adapters, converts precision types and
 * service version strings, and reports network availability. They also cover which defaults
 * TTPConsentData uses for missing or mistyped entries, and how long the app must stay in the
 * background before TTPSessionMgr starts a new session. The network and session tests control
 * their environment through Robolectric's ConnectivityManager shadow and by advancing the main
 * looper's clock with ShadowLooper.
 */
package com.privotec.ttplugins.ttpcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.privotec.ttplugins.adproviders.TTPConsentData;
import com.privotec.ttplugins.ttpcore.common.TTPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Robolectric supplies the Application, the connectivity shadow and the main looper that the
 * network and session tests need, with no device.
 */
@RunWith(RobolectricTestRunner.class)
public class TTPCoreRulesTest {

    @Test
    public void adMobMediationNames() {
        // The expected name is the package segment right after com.google.ads.mediation, as both
        // the AdMob and AppLovin adapters show.
        assertEquals("admob", TTPUtils.convertAdMobMedName("com.google.ads.mediation.admob.AdMobAdapter"));
        assertEquals("applovin", TTPUtils.convertAdMobMedName("com.google.ads.mediation.applovin.AppLovinMediationAdapter"));
        // A class outside com.google.ads.mediation, one with no segment between that prefix and
        // the class name, and null are all expected to give null.
        assertNull(TTPUtils.convertAdMobMedName("com.privotec.ttplugins.admobcustomadapters.ogurycustomadapter.TTPOguryCustomAdapterInterstitials"));
        assertNull(TTPUtils.convertAdMobMedName("com.google.ads.mediation.Adapter"));
        assertNull(TTPUtils.convertAdMobMedName(null));
    }

    @Test
    public void precisionTypesAndServiceVersions() {
        // Codes 0 to 3 map to the four precision names, and 4, out of range, falls back to UNKNOWN
        // just as 0 does.
        assertEquals("UNKNOWN", TTPUtils.convertPrecisionType(0));
        assertEquals("ESTIMATED", TTPUtils.convertPrecisionType(1));
        assertEquals("PUBLISHER_PROVIDED", TTPUtils.convertPrecisionType(2));
        assertEquals("PRECISE", TTPUtils.convertPrecisionType(3));
        assertEquals("UNKNOWN", TTPUtils.convertPrecisionType(4));
        // A version with more than three parts keeps its first three, so 4.2.0.2.2 gives 4.2.0,
        // while 4.2 comes back unchanged.
        assertEquals("4.2.0", TTPUtils.parseServiceVersion("4.2.0.2.2"));
        assertEquals("4.2", TTPUtils.parseServiceVersion("4.2"));
    }

    @Test
    public void networkIsAvailableOnlyWhenConnected() {
        Context context = RuntimeEnvironment.getApplication();
        // The assertion relies on Robolectric's default application starting with a connected
        // active network.
        assertTrue(TTPUtils.isNetworkAvailable(context));
        // Clearing the shadow's active network info models being offline, and the same context
        // must then report no network.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(TTPUtils.isNetworkAvailable(context));
    }

    @Test
    public void consentDataReadsThePrivacyMapWithDefaults() {
        // An empty map is expected to give the defaults: personalized ads on, not under age, and
        // consent not required.
        TTPConsentData none = new TTPConsentData(Map.of());
        assertTrue(none.isPersonalizedAds());
        assertFalse(none.isUnderAge());
        assertFalse(none.isConsentRequired());

        TTPConsentData given = new TTPConsentData(Map.of("requestPersonalizedAds", false, "isUnderAge", true, "isConsentRequired", true));
        assertFalse(given.isPersonalizedAds());
        assertTrue(given.isUnderAge());
        assertTrue(given.isConsentRequired());

        // A value of the wrong type, here the string no, is expected to leave the default of true
        // in place rather than be parsed.
        assertTrue(new TTPConsentData(Map.of("requestPersonalizedAds", "no")).isPersonalizedAds());
    }

    @Test
    public void aResumeAfterALongBackgroundStartsTheNextSession() {
        // A new manager starts at session 1, and a resume with no earlier pause stays in that
        // session.
        TTPSessionMgr sessionMgr = new TTPSessionMgr();
        assertEquals(1, sessionMgr.getSessionNumber());
        assertEquals(TTPSessionMgr.SessionState.SAME_SESSION, sessionMgr.onResume());

        sessionMgr.onPaused();
        // Twenty-nine minutes in the background stays below the limit, so the resume keeps the
        // same session.
        ShadowLooper.idleMainLooper(29, TimeUnit.MINUTES);
        assertEquals(TTPSessionMgr.SessionState.SAME_SESSION, sessionMgr.onResume());

        sessionMgr.onPaused();
        // Thirty minutes reaches the limit, so the resume reports a new session and the number
        // moves to 2; together with the 29-minute step above, this places the cut-off between 29
        // and 30 minutes.
        ShadowLooper.idleMainLooper(30, TimeUnit.MINUTES);
        assertEquals(TTPSessionMgr.SessionState.NEW_SESSION, sessionMgr.onResume());
        assertEquals(2, sessionMgr.getSessionNumber());
    }
}
