// Stand-in for the Ogury SDK's entry point (the SDK is not served by Maven Central).
package com.ogury.sdk;

import android.content.Context;

public final class Ogury {
    private static final String SDK_VERSION = "5.6.1";

    private Ogury() {
    }

    /** Starts the SDK for the app's asset key. The stand-in has nothing to set up. */
    public static void start(Context context, String assetKey) {
    }

    /**
     * This stub returns a fixed string, while the Ogury SDK reports its own version.
     */
    public static String getSdkVersion() {
        return SDK_VERSION;
    }
}
