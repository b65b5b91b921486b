/*
 * Shared by all Ogury adapters through one eagerly built instance. parseOguryKeys turns the
 * server's JSON parameter into an asset key and an ad unit id. initSdk starts the Ogury SDK once,
 * and the version and error helpers turn Ogury's values into AdMob mediation types. The only
 * mutable state is sdkStarted, and it is touched only under initSdk's lock, so adapters may call
 * initSdk on every load.
 */
package com.privotec.ttplugins.admobcustomadapters.ogurycustomadapter;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.VersionInfo;
import com.ogury.core.OguryError;
import com.ogury.sdk.Ogury;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the Ogury adapters share: key parsing, a single SDK start, versions and error conversion.
 */
public class TTPOgurySDKWrapper {
    /** The adapters' own version: the one of the library that ships them. */
    static final String ADAPTER_VERSION = "4.2.0";
    /**
     * Domain of every AdError that toAdMobError builds, so a caller can tell Ogury codes from
     * AdMob's own.
     */
    static final String OGURY_ERROR_DOMAIN = "com.ogury";
    private static final TTPOgurySDKWrapper INSTANCE = new TTPOgurySDKWrapper();
    /**
     * Once true it never goes back to false, so a later initSdk call with a different asset key is
     * ignored.
     */
    private boolean sdkStarted;

    /**
     * Every adapter gets the same instance and therefore the same sdkStarted flag.
     */
    public static TTPOgurySDKWrapper getInstance() {
        return INSTANCE;
    }

    /** The keys from the "parameter" server value. The others are null or empty unless valid. */
    public static class OguryKeys {
        public boolean valid;
        public String assetKey;
        public String adUnitId;
    }

    /** Reads {"assetKey": ..., "adUnitId": ...}; valid only when both are non-empty strings. */
    public OguryKeys parseOguryKeys(String parameter) {
        OguryKeys keys = new OguryKeys();
        if (parameter == null) {
            // Null input gives keys with valid false and both fields null, not empty.
            return keys;
        }
        try {
            JSONObject json = new JSONObject(parameter);
            // stringOrEmpty maps a missing key or a non-string value to an empty string, so
            // {"assetKey": "k", "adUnitId": 5} leaves valid false.
            keys.assetKey = stringOrEmpty(json, "assetKey");
            keys.adUnitId = stringOrEmpty(json, "adUnitId");
            keys.valid = !keys.assetKey.isEmpty() && !keys.adUnitId.isEmpty();
        } catch (JSONException e) {
            // Malformed text leaves the keys invalid.
        }
        return keys;
    }

    /** Starts the Ogury SDK with the first asset key it is given; later calls do nothing. */
    public synchronized void initSdk(Context context, String assetKey) {
        if (!this.sdkStarted) {
            // The flag is set only after start returns, so if Ogury.start throws, the next call
            // tries again.
            Ogury.start(context, assetKey);
            this.sdkStarted = true;
        }
    }

    public VersionInfo getSDKVersionInfo() {
        // Whatever string Ogury reports passes through toVersionInfo, so a non-numeric part
        // becomes 0 instead of throwing.
        return toVersionInfo(Ogury.getSdkVersion());
    }

    public VersionInfo getVersionInfo() {
        return toVersionInfo(ADAPTER_VERSION);
    }

    public static AdError toAdMobError(OguryError oguryError, String logTag) {
        // Logs under the caller's tag before converting; the AdError keeps Ogury's code and
        // message unchanged.
        Log.e(logTag, "Ogury error " + oguryError.getErrorCode() + ": " + oguryError.getMessage());
        return new AdError(oguryError.getErrorCode(), oguryError.getMessage(), OGURY_ERROR_DOMAIN);
    }

    private static String stringOrEmpty(JSONObject json, String name) {
        Object value = json.opt(name);
        return value instanceof String ? (String) value : "";
    }

    /** "5.6.1" gives (5, 6, 1); a missing or non-numeric part gives 0. */
    private static VersionInfo toVersionInfo(String version) {
        String[] parts = version.split("\\.");
        int[] numbers = new int[3];
        for (int i = 0; i < numbers.length && i < parts.length; i++) {
            try {
                numbers[i] = Integer.parseInt(parts[i]);
            } catch (NumberFormatException e) {
                // Stays 0.
            }
        }
        return new VersionInfo(numbers[0], numbers[1], numbers[2]);
    }
}
