/*
 * Stateless helpers shared by the ad services. They cover a connectivity check, naming AdMob
 * mediation adapters, the adLoadedInfo analytics event, precision-type names and version trimming.
 * Each method works only on its arguments, with nothing kept between calls.
 */
package com.privotec.ttplugins.ttpcore.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.util.Pair;

import com.privotec.ttplugins.ttpcore.interfaces.Analytics;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class TTPUtils {
    private static final String TAG = "TTPUtils";
    private static final String ADMOB_MEDIATION_PACKAGE = "com.google.ads.mediation.";
    /**
     * Indexed by the precision type number, so reordering the array changes the name of every
     * type.
     */
    private static final String[] PRECISION_TYPES = {"UNKNOWN", "ESTIMATED", "PUBLISHER_PROVIDED", "PRECISE"};

    /**
     * True when there is an active network that is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as no network instead of throwing.
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Names the network of an AdMob mediation adapter: com.google.ads.mediation.NETWORK.Class gives
     * NETWORK. Null, or any other class name, gives null.
     */
    public static String convertAdMobMedName(String adapterClassName) {
        if (adapterClassName == null || !adapterClassName.startsWith(ADMOB_MEDIATION_PACKAGE)) {
            return null;
        }
        String[] rest = adapterClassName.substring(ADMOB_MEDIATION_PACKAGE.length()).split("\\.");
        // Exactly two parts must remain: com.google.ads.mediation.sample.SampleAdapter gives
        // sample, while com.google.ads.mediation.sample.sub.SampleAdapter or
        // com.google.ads.mediation.SampleAdapter gives null.
        return rest.length == 2 && !rest[0].isEmpty() ? rest[0] : null;
    }

    /**
     * Sends one adLoadedInfo event to target 4 with the ad type and each adapter's latency in ms,
     * keyed by the adapter's class name.
     */
    public static void sendAdLoadedInfo(String adType, List<Pair<String, Long>> adapterLatencies, Analytics analytics) {
        if (analytics == null) {
            return;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("adType", adType);
            for (Pair<String, Long> adapterLatency : adapterLatencies) {
                // Each adapter class name becomes a key. A later pair with the same name
                // overwrites the earlier one, and a name equal to "adType" would replace the ad
                // type.
                params.put(adapterLatency.first, adapterLatency.second);
            }
            // Not timed, so no endLogEvent is expected, and flagged as an internal plugin event.
            analytics.logEvent(4L, "adLoadedInfo", params, false, true);
        } catch (JSONException e) {
            // On a JSON failure the event is logged and dropped; the caller never sees an
            // exception.
            Log.e(TAG, "sendAdLoadedInfo: can't create event params. exception - " + e);
        }
    }

    public static void sendEmptyAdLoadedInfo(String adType, Analytics analytics) {
        // The same event with only adType, for loads that have no adapter latencies.
        sendAdLoadedInfo(adType, Collections.emptyList(), analytics);
    }

    /**
     * AdMob's precision types 0 to 3; any other value is UNKNOWN.
     */
    public static String convertPrecisionType(int precisionType) {
        // Out-of-range values such as -1 or 4 both give UNKNOWN.
        return precisionType >= 0 && precisionType < PRECISION_TYPES.length ? PRECISION_TYPES[precisionType] : PRECISION_TYPES[0];
    }

    /**
     * Keeps the first three numbers of a version: "4.2.0.2.2" gives "4.2.0".
     */
    public static String parseServiceVersion(String version) {
        // Three parts or fewer keep the string as it is, so "4.2" stays "4.2" rather than being
        // padded.
        String[] parts = version.split("\\.");
        return parts.length <= 3 ? version : parts[0] + "." + parts[1] + "." + parts[2];
    }
}
