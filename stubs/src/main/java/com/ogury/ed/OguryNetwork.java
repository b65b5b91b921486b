// Stand-in for the Ogury SDK's network check before a load (the SDK is not served by Maven Central).
package com.ogury.ed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ogury.core.OguryError;

final class OguryNetwork {
    private OguryNetwork() {
    }

    /** Returns the error a load gets when the device has no active network, or null. */
    @SuppressWarnings("deprecation")
    static OguryError check(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            return new OguryError(OguryError.NO_INTERNET_CONNECTION, "No internet connection.");
        }
        return null;
    }
}
