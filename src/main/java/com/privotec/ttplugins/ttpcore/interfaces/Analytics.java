/*
 * Implemented by the host and found through the ServiceMap. TTPUtils.sendAdLoadedInfo logs through
 * it and skips the event when it is null.
 */
package com.privotec.ttplugins.ttpcore.interfaces;

import org.json.JSONObject;

/**
 * The analytics service, handed in by the host. targets is a bit mask of the analytics backends
 * that receive the event; a timed event runs until endLogEvent is called with its name.
 */
public interface Analytics {
    void logEvent(long targets, String eventName, JSONObject params, boolean timed, boolean ttpInternal);

    void endLogEvent(String eventName, JSONObject params);

    void accumulateRevenue(float revenue);
}
