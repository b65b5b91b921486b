// Stand-in for the MBridge SDK's request info entity (the SDK is not served by Maven Central).
package com.mbridge.msdk.foundation.entity;

/** One stored request of a unit: its id, its own timeout in seconds (0: none) and when it was stored, in epoch ms. */
public class b {
    private final String a;
    private final long c;
    private final long f;

    public b(String requestId, long timeoutSeconds, long storedAt) {
        this.a = requestId;
        this.c = timeoutSeconds;
        this.f = storedAt;
    }

    public String b() {
        return this.a;
    }

    public long d() {
        return this.c;
    }

    public long e() {
        return this.f;
    }
}
