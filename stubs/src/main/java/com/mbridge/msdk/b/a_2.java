// Stand-in for the MBridge SDK's app setting from its server (the SDK is not served by Maven Central).
package com.mbridge.msdk.b;

public class a_2 {
    private final int a;
    private final int b;

    /** notifyMode: 0 off, 1 all campaigns to notify, 2 bid ones only. */
    public a_2(int defaultTimeoutSeconds, int notifyMode) {
        this.a = defaultTimeoutSeconds;
        this.b = notifyMode;
    }

    public int w() {
        return this.a;
    }

    public int af() {
        return this.b;
    }
}
