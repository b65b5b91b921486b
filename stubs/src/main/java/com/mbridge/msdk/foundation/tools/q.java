// Stand-in for the MBridge SDK's logger (the SDK is not served by Maven Central).
package com.mbridge.msdk.foundation.tools;

import android.util.Log;

public class q {
    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
