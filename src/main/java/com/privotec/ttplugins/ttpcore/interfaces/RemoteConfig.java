/*
 * Services register for a set of parameter names and receive them together as one JSONObject;
 * isEnabled reports whether remote configuration is on at all.
 */
package com.privotec.ttplugins.ttpcore.interfaces;

import org.json.JSONObject;

import java.util.Set;

/**
 * The remote configuration, handed in by the host.
 */
public interface RemoteConfig {
    interface Listener {
        void onRemoteConfigReady(JSONObject parameters);
    }

    boolean isEnabled();

    /**
     * The listener hears the named parameters once the remote configuration has arrived.
     */
    void addListener(Listener listener, Set<String> parameters);
}
