// Stand-in for the MBridge SDK's database helper (the SDK is not served by Maven Central).
package com.mbridge.msdk.foundation.db;

import android.content.Context;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.foundation.entity.b;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The app's one database, kept in memory: its campaigns, and per unit the request infos by request id. */
public class g {
    private static g d;
    private final Context a;
    final List<CampaignEx> c = new ArrayList<>();
    final Map<String, Map<String, b>> i = new HashMap<>();

    private g(Context context) {
        this.a = context;
    }

    /** One helper per Context: another Context (a new app) gets a new, empty database. */
    public static synchronized g a(Context context) {
        if (d == null || d.a != context) {
            d = new g(context);
        }
        return d;
    }
}
