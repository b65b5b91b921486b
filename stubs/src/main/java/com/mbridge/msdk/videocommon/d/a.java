// Stand-in for the MBridge SDK's reward video setting from its server (the SDK is not served by Maven Central).
package com.mbridge.msdk.videocommon.d;

public class a {
    private final long a;

    public a(long cacheTimeoutMs) {
        this.a = cacheTimeoutMs;
    }

    public long d() {
        return this.a;
    }
}
