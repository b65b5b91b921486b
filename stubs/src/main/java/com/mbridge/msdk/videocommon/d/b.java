// Stand-in for the MBridge SDK's reward video settings holder (the SDK is not served by Maven Central).
package com.mbridge.msdk.videocommon.d;

public class b {
    private static final b c = new b();
    private volatile a d;

    public static b a() {
        return c;
    }

    public a b() {
        return this.d;
    }

    /** Set by the host. */
    public void a(a setting) {
        this.d = setting;
    }
}
