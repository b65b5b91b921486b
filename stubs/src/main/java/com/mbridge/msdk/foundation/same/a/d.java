// Stand-in for the MBridge SDK's bid request id keeper (the SDK is not served by Maven Central).
package com.mbridge.msdk.foundation.same.a;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class d {
    private static final Map<String, String> a = new ConcurrentHashMap<>();

    /** Drops the request id kept for the unit, if it is that one. */
    public static void b(String unit, String requestId) {
        if (unit != null && requestId != null) {
            a.remove(unit, requestId);
        }
    }
}
