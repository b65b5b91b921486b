// Stand-in for the MBridge SDK's controller (the SDK is not served by Maven Central).
package com.mbridge.msdk.foundation.controller;

import android.content.Context;

public class a {
    private static final a f = new a();
    private volatile Context b;
    private volatile String c;

    public static a e() {
        return f;
    }

    public Context g() {
        return this.b;
    }

    public String h() {
        return this.c;
    }

    /** Called by the SDK's init with the app's Context and app id. */
    public void a(Context context, String appId) {
        this.b = context;
        this.c = appId;
    }
}
