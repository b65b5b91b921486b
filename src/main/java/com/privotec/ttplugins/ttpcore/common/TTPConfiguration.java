/*
 * Gives services found through the ServiceMap read access to their own section of the
 * configuration JSON.
 */
package com.privotec.ttplugins.ttpcore.common;

import org.json.JSONObject;

/**
 * The app's configuration JSON: one object per service, such as "rewardedInterstitials".
 */
public class TTPConfiguration {
    private final JSONObject mConfiguration;

    public TTPConfiguration(JSONObject configuration) {
        mConfiguration = configuration;
    }

    /**
     * The named object of the configuration, or null when there is none.
     */
    public JSONObject getConfiguration(String name) {
        // optJSONObject also returns null when the name holds a non-object value.
        return mConfiguration.optJSONObject(name);
    }
}
