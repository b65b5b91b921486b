/*
 * Coordinates AdMob for every ad service in the process through static state. initAdmob starts
 * MobileAds at most once and queues callers until its completion callback drains the queue.
 * setConsent records the personalised-ads flag that createAdRequestWithExtras reads for each
 * request. All public entry points lock on the class, so a caller arriving during initialisation
 * is either queued before the callback drains the list or finds sAdmobInitialized set and is
 * answered at once.
 */
package com.privotec.ttplugins.adproviders;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * What the ad services share about AdMob: one initialisation, and the consent of every request.
 */
public class TTPAdProviders {
    private static final String TAG = "TTPAdProviders";
    private static final String ADMOB = "admob";

    /**
     * RewardedInter is the only value, and initAdmob only logs it.
     */
    public enum Source {
        RewardedInter
    }

    /**
     * sAdmobInitStarted blocks a second MobileAds.initialize while the first is pending;
     * sAdmobInitialized is set only by the completion callback.
     */
    private static boolean sAdmobInitStarted = false;
    private static boolean sAdmobInitialized = false;
    /**
     * Callers waiting for initialisation; onAdmobInitialized empties it.
     */
    private static final List<TTPInitAdmobListener> sInitListeners = new ArrayList<>();
    /**
     * Starts true, so requests built before setConsent carry no npa extra.
     */
    private static boolean sPersonalizedAds = true;

    /**
     * Initialises MobileAds once. Each caller hears admobInitialized when it is ready: at once
     * when it already is.
     */
    public static synchronized void initAdmob(Context context, Source source, TTPForwardConsentListener forwardConsentListener, TTPInitAdmobListener listener) {
        Log.d(TAG, "initAdmob: source=" + source);
        if (sAdmobInitialized) {
            // Already initialised: the listener is called synchronously on the caller's thread and
            // is never queued.
            listener.admobInitialized();
            return;
        }
        sInitListeners.add(listener);
        if (!sAdmobInitStarted) {
            sAdmobInitStarted = true;
            MobileAds.initialize(context, TTPAdProviders::onAdmobInitialized);
        }
    }

    /**
     * The listeners are copied and cleared under the lock but called after it is released.
     * Listener code therefore never holds the class lock, and a listener that calls initAdmob
     * again is answered at once instead of being queued.
     */
    private static void onAdmobInitialized() {
        List<TTPInitAdmobListener> listeners;
        synchronized (TTPAdProviders.class) {
            sAdmobInitialized = true;
            listeners = new ArrayList<>(sInitListeners);
            sInitListeners.clear();
        }
        for (TTPInitAdmobListener listener : listeners) {
            listener.admobInitialized();
        }
    }

    /**
     * Sets AdMob's request configuration with the test devices, keeps whether personalised ads
     * are allowed for the next requests, and forwards the consent mode for AdMob.
     */
    public static synchronized void setConsent(Source source, Context context, TTPConsentData consentData, List<String> testDevices, TTPForwardConsentListener forwardConsentListener) {
        // Installs a new global request configuration that carries only these test device ids.
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(testDevices).build());
        sPersonalizedAds = consentData.isPersonalizedAds();
        // The flags arrive as gotConsent, isUA and isInEU in that order, so a consent-required
        // user reaches the listener as isInEU.
        forwardConsentListener.forwardConsentMode(ADMOB, consentData.isPersonalizedAds(), consentData.isUnderAge(), consentData.isConsentRequired());
    }

    /**
     * An AdMob request; it asks for non-personalised ads ("npa") when personalised ads are not
     * allowed.
     */
    public static synchronized AdRequest createAdRequestWithExtras() {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (!sPersonalizedAds) {
            Bundle extras = new Bundle();
            // AdMob's network extra for non-personalised ads. When personalised ads are allowed,
            // no extras bundle is attached at all.
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return builder.build();
    }
}
