// Stand-in for the Google Mobile Ads SDK's MobileAds entry point (not served by Maven Central at a usable version).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobileAds {
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    public interface OnInitializationCompleteListener {
        /**
         * The SDK passes an InitializationStatus here, and this stub's listener takes none.
         */
        void onInitializationComplete();
    }

    /**
     * Reports completion on the main looper, as the SDK does once its adapters are set up.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onInitializationComplete);
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }
}
