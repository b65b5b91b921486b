// Stand-in for the MBridge SDK's app settings holder (the SDK is not served by Maven Central).
package com.mbridge.msdk.b;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class b_2 {
    private static final b_2 c = new b_2();
    private final Map<String, a_2> d = Collections.synchronizedMap(new HashMap<>());
    private volatile a_2 e;

    public static b_2 a() {
        return c;
    }

    public a_2 b(String appId) {
        return this.d.get(appId);
    }

    public a_2 b() {
        return this.e;
    }

    /** Set by the host: the app's setting (null removes it). */
    public void a(String appId, a_2 setting) {
        this.d.put(appId, setting);
    }

    /** Set by the host: the global setting. */
    public void a(a_2 setting) {
        this.e = setting;
    }
}
