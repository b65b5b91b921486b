/*
 * Drives the rewarded interstitial service through TTPServiceManager under Robolectric and checks
 * what reaches the app. HostActivity records the delegate events and the last close result. Host
 * implements every host service interface at once: it logs each call as a line, keeps logEvent
 * params by target and name, and keeps the listeners the service registers, so tests can fire
 * remote config, consent and no-ads changes later. start builds a fresh activity and manager,
 * connectivityChanged sends the broadcast that lets loading begin, and loadAndShow chains both
 * with a show at "level1", idling the main looper after each step.
 */
package com.privotec.ttplugins.tt_plugins_rewardedinterstitials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.MobileAds;
import com.privotec.ttplugins.adproviders.TTPAdProviders;
import com.privotec.ttplugins.ttpcore.TTPServiceManager;
import com.privotec.ttplugins.ttpcore.enums.ConsentType;
import com.privotec.ttplugins.ttpcore.enums.TTPsourceType;
import com.privotec.ttplugins.ttpcore.interfaces.Analytics;
import com.privotec.ttplugins.ttpcore.interfaces.AppsFlyer;
import com.privotec.ttplugins.ttpcore.interfaces.Billing;
import com.privotec.ttplugins.ttpcore.interfaces.PopupMgr;
import com.privotec.ttplugins.ttpcore.interfaces.PopupNotifier;
import com.privotec.ttplugins.ttpcore.interfaces.PrivacySettings;
import com.privotec.ttplugins.ttpcore.interfaces.RemoteConfig;
import com.privotec.ttplugins.ttpcore.interfaces.RewardedInterstitials;
import com.privotec.ttplugins.ttpcore.interfaces.TTIDProvider;
import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPNoAdsItemPurchased;
import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPService;
import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPUnityMessenger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TTPRewardedInterstitialsTest {
    /**
     * The tests treat this key as one that loads; "not-an-ad-unit" is used where the load must
     * fail.
     */
    private static final String AD_UNIT = "ca-app-pub-1234567890/1111111111";

    /** The app's activity, which hears the delegate's events. */
    public static class HostActivity extends Activity implements TTPRewardedInterstitialsDelegate {
        final List<String> events = new ArrayList<>();
        JSONObject closedResult;

        @Override public void adIsReady() { events.add("adIsReady"); }
        @Override public void adIsNotReady() { events.add("adIsNotReady"); }
        @Override public void onShown() { events.add("onShown"); }
        @Override public void onShowFailed() { events.add("onShowFailed"); }
        /**
         * Keeps the result object so tests can read shouldReward and network after the close.
         */
        @Override public void onClosedWithResult(JSONObject result) { events.add("closed"); closedResult = result; }
    }

    /** The services that the host hands in, recording each call. */
    static class Host implements Analytics, AppsFlyer, Billing, PopupMgr, PopupNotifier, RemoteConfig, PrivacySettings, TTIDProvider {
        final List<String> log = new ArrayList<>();
        final Map<String, JSONObject> params = new HashMap<>();
        /**
         * Starts as PERSONALIZED so consent does not hold loading; one test switches it to UNKNOWN
         * before start.
         */
        ConsentType consent = ConsentType.PERSONALIZED;
        Map<String, Object> privacyMap = new HashMap<>();
        /**
         * False by default, so remote config is off unless a test enables it before start.
         */
        boolean remoteEnabled;
        boolean noAds;
        RemoteConfig.Listener remoteListener;
        TTIDProvider.Listener ttidListener;
        TTPNoAdsItemPurchased noAdsListener;

        /**
         * Counts exact log lines; for example, each ad request adds one "logEvent 4 adRequest".
         */
        int count(String entry) { return Collections.frequency(log, entry); }

        /**
         * Params are keyed as targets plus name, for example "4 adShow", so a later call with the
         * same key replaces the earlier params.
         */
        @Override public void logEvent(long targets, String name, JSONObject p, boolean timed, boolean internal) { log.add("logEvent " + targets + " " + name + (timed ? " timed" : "")); params.put(targets + " " + name, p); }
        @Override public void endLogEvent(String name, JSONObject p) { log.add("endLogEvent " + name + " " + p); }
        @Override public void accumulateRevenue(float revenue) { log.add("accumulateRevenue " + revenue); }
        @Override public void reportAdView(float revenue, String currency, String adType) { log.add("reportAdView " + revenue + " " + currency + " " + adType); }
        @Override public boolean isNoAdsItemPurchased() { return noAds; }
        @Override public void registerNoAdsItemPurchasedListener(TTPNoAdsItemPurchased listener) { noAdsListener = listener; }
        /**
         * Always true, so the popup manager never blocks a show in these tests.
         */
        @Override public boolean shouldShow(TTPsourceType sourceType) { return true; }
        @Override public void onRequestShow(TTPsourceType sourceType) { log.add("onRequestShow " + sourceType); }
        @Override public void onShow(TTPsourceType sourceType, String location, String adNetwork) { log.add("onShow " + sourceType + " " + location + " " + adNetwork); }
        @Override public void onDidShow(TTPsourceType sourceType) { log.add("onDidShow " + sourceType); }
        @Override public void onShowFailed(TTPsourceType sourceType) { log.add("onShowFailed " + sourceType); }
        @Override public void onClose(TTPsourceType sourceType) { log.add("onClose " + sourceType); }
        @Override public void requestPopupAction(Action action, String source) { log.add("popupAction " + action); }
        @Override public boolean isEnabled() { return remoteEnabled; }
        @Override public void addListener(RemoteConfig.Listener listener, Set<String> parameters) { remoteListener = listener; }
        @Override public ConsentType getConsent() { return consent; }
        @Override public Map<String, Object> getPrivacyMap() { return privacyMap; }
        @Override public void registerToTTID(TTIDProvider.Listener listener) { ttidListener = listener; }
    }

    /**
     * One Host per test; calling start again reuses it, adding to its log and overwriting the
     * stored listeners.
     */
    private final Host host = new Host();
    private HostActivity activity;

    private RewardedInterstitials start(String adUnit, Object... otherServices) throws Exception {
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        JSONObject configuration = new JSONObject()
                .put("rewardedInterstitials", new JSONObject().put("rewardedInterAdMobKey", adUnit))
                .put("global", new JSONObject().put("testDevices", new JSONArray().put("TEST-DEVICE")));
        // Extra services such as a Unity messenger come first and the host last; all of them reach
        // TTPServiceManager as one array.
        List<Object> services = new ArrayList<>(List.of(otherServices));
        services.add(host);
        RewardedInterstitials service = new TTPServiceManager(activity, configuration, services.toArray()).getRewardedInterstitials();
        // Runs work posted during construction, so the caller sees a started service.
        ShadowLooper.idleMainLooper();
        return service;
    }

    private void connectivityChanged() {
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    private RewardedInterstitials loadAndShow() throws Exception {
        RewardedInterstitials service = start(AD_UNIT);
        connectivityChanged();
        // show returns true only with a loaded ad; the failed-load test expects false.
        assertTrue(service.show("level1", false));
        ShadowLooper.idleMainLooper();
        return service;
    }

    @Test
    public void loadsOnceTheNetworkIsUpAndReportsReady() throws Exception {
        RewardedInterstitials service = start(AD_UNIT);
        // Before any connectivity broadcast, nothing is requested and nothing is ready.
        assertFalse(service.isReady(false));
        assertEquals(0, host.count("logEvent 4 adRequest"));

        connectivityChanged();

        assertTrue(service.isReady(false));
        assertEquals(List.of("adIsReady"), activity.events);
        assertEquals(1, host.count("logEvent 4 adRequest"));
        // The adLoadedInfo params hold an entry named after the AdMob adapter class.
        assertTrue(host.params.get("4 adLoadedInfo").has(AdMobAdapter.class.getName()));
    }

    @Test
    public void showRewardsClosesWithTheResultAndLoadsTheNext() throws Exception {
        RewardedInterstitials service = loadAndShow();

        // The ad is reported not ready as soon as it is shown, before onShown and closed arrive.
        assertEquals(List.of("adIsReady", "adIsNotReady", "onShown", "closed"), activity.events);
        assertTrue(activity.closedResult.getBoolean("shouldReward"));
        assertEquals("admob", activity.closedResult.getString("network"));
        assertTrue(host.log.contains("onDidShow TTP_REWARDED_INTERSTITIAL"));
        assertTrue(host.log.contains("onClose TTP_REWARDED_INTERSTITIAL"));
        assertFalse(service.isReady(false));

        // The next load happens only once the main looper is advanced by one second, giving a
        // second adRequest and ready again.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertTrue(service.isReady(false));
        assertEquals(2, host.count("logEvent 4 adRequest"));
    }

    @Test
    public void paidEventReportsRevenue() throws Exception {
        loadAndShow();

        // The paid event's 1.5 USD is reported as an ad view, accumulated as revenue, and copied
        // into the adShow params with PRECISE precision.
        assertTrue(host.log.contains("reportAdView 1.5 USD rewardedinter"));
        assertTrue(host.log.contains("accumulateRevenue 1.5"));
        assertEquals(1.5, host.params.get("4 adShow").getDouble("ilrd_publisher_revenue"), 0);
        assertEquals("PRECISE", host.params.get("4 adShow").getString("ilrd_precision"));
        // adShow is logged once to target 2, and custom_ad_impression once to target 4.
        assertEquals(1, host.count("logEvent 2 adShow"));
        assertEquals(1, host.count("logEvent 4 custom_ad_impression"));
    }

    @Test
    public void failedLoadReportsNotReadyAndShowReturnsFalse() throws Exception {
        RewardedInterstitials service = start("not-an-ad-unit");
        connectivityChanged();

        // A failed load emits only adIsNotReady, and show then returns false without asking the
        // popup manager.
        assertEquals(List.of("adIsNotReady"), activity.events);
        assertFalse(service.isReady(false));
        assertFalse(service.show("level1", false));
        assertEquals(0, host.count("onRequestShow TTP_REWARDED_INTERSTITIAL"));
    }

    @Test
    public void remoteConfigReplacesTheKeyOrDisablesAds() throws Exception {
        // With remote config enabled, no adRequest is logged until the remote values arrive; they
        // then replace the configured key with AD_UNIT.
        host.remoteEnabled = true;
        RewardedInterstitials service = start("not-an-ad-unit");
        connectivityChanged();
        assertEquals(0, host.count("logEvent 4 adRequest"));

        host.remoteListener.onRemoteConfigReady(new JSONObject().put("rewardedInterAdMobKey", AD_UNIT));
        ShadowLooper.idleMainLooper();
        assertTrue(service.isReady(false));

        // Either disableAds true or the key "disable" stops all requests, each checked after a
        // fresh start.
        for (JSONObject disabling : List.of(new JSONObject().put("disableAds", true), new JSONObject().put("rewardedInterAdMobKey", "disable"))) {
            host.log.clear();
            start(AD_UNIT);
            connectivityChanged();
            host.remoteListener.onRemoteConfigReady(disabling);
            ShadowLooper.idleMainLooper();
            assertEquals(0, host.count("logEvent 4 adRequest"));
        }
    }

    @Test
    public void unknownConsentHoldsLoadingUntilConsentUpdate() throws Exception {
        // UNKNOWN consent holds requests even after the network is up.
        host.consent = ConsentType.UNKNOWN;
        RewardedInterstitials service = start(AD_UNIT);
        connectivityChanged();
        assertFalse(service.isReady(false));
        assertEquals(0, host.count("logEvent 4 adRequest"));

        host.consent = ConsentType.NON_PERSONALIZED;
        host.privacyMap.put("requestPersonalizedAds", false);
        // The consent update releases the load, forwards consent mode to target 1 for admob, and
        // makes ad requests carry the npa extra "1".
        host.ttidListener.onConsentUpdate();
        ShadowLooper.idleMainLooper();

        assertTrue(service.isReady(false));
        JSONObject consentMode = host.params.get("1 forwardConsentMode");
        assertEquals("admob", consentMode.getString("adNetwork"));
        assertFalse(consentMode.getBoolean("requestPersonalizedAds"));
        // Test devices from the global configuration reach MobileAds' request configuration.
        assertEquals(List.of("TEST-DEVICE"), MobileAds.getRequestConfiguration().getTestDeviceIds());
        assertEquals("1", TTPAdProviders.createAdRequestWithExtras().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }

    @Test
    public void noAdsPurchaseConnectivityAndPause() throws Exception {
        host.noAds = true;
        RewardedInterstitials service = start(AD_UNIT);
        connectivityChanged();
        assertFalse(service.isReady(false));
        // While no-ads is bought, isReady(false) is false but isReady(true) is true.
        assertTrue(service.isReady(true));
        // Firing noAdsPurchased(false) through the stored listener makes isReady(false) true
        // again.
        host.noAdsListener.noAdsPurchased(false);
        assertTrue(service.isReady(false));

        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Losing the network turns ready off, and the last delegate event is adIsNotReady.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        connectivityChanged();
        assertFalse(service.isReady(false));
        assertEquals("adIsNotReady", activity.events.get(activity.events.size() - 1));
    }

    @Test
    public void popupsDriveThePopupManagerAndATimedEvent() throws Exception {
        RewardedInterstitials service = start(AD_UNIT);

        // popupShown reports onShow with a null location and network "admob-unknown", pauses, and
        // starts a timed event; popupCancelled closes, resumes, and ends that event with cancelled
        // true.
        service.popupShown();
        assertEquals(List.of("onShow TTP_REWARDED_INTERSTITIAL_POPUP null admob-unknown", "popupAction PAUSE", "logEvent 4 rvInterPopupShown timed"),
                host.log.subList(host.log.size() - 3, host.log.size()));
        service.popupCancelled();
        assertEquals(List.of("onClose TTP_REWARDED_INTERSTITIAL_POPUP", "popupAction RESUME", "endLogEvent rvInterPopupShown {\"cancelled\":true}"),
                host.log.subList(host.log.size() - 3, host.log.size()));
    }

    @Test
    public void resultsGoToUnityWhenAMessengerIsHandedIn() throws Exception {
        List<String> messages = new ArrayList<>();
        // When a TTPUnityMessenger is among the services, results go to it instead of the
        // activity.
        TTPUnityMessenger messenger = (method, message) -> messages.add(method + " " + message);
        RewardedInterstitials service = start(AD_UNIT, messenger);
        connectivityChanged();
        service.show("level1", false);
        ShadowLooper.idleMainLooper();

        // The delegate hears nothing; the first message is the ready one with an empty payload,
        // and the close result arrives as JSON text.
        assertTrue(activity.events.isEmpty());
        assertEquals("OnRewardedInterstitialsReady ", messages.get(0));
        assertTrue(messages.contains("OnRewardedInterstitialsClosed {\"shouldReward\":true,\"network\":\"admob\"}"));
    }

    @Test
    public void serviceVersionKeepsThreeNumbers() throws Exception {
        // The service is cast to TTPService to read its version string.
        assertEquals("4.2.0", ((TTPService) start(AD_UNIT)).getServiceVersion());
    }
}
