// Stand-in for the Google Mobile Ads SDK's AdapterResponseInfo (not served by Maven Central at a usable version).
package com.google.android.gms.ads;

/**
 * Unlike the SDK, this stub has no getAdError.
 */
public class AdapterResponseInfo {
    private final String adapterClassName;
    private final long latencyMillis;
    private final String adSourceInstanceId;

    public AdapterResponseInfo(String adapterClassName, long latencyMillis, String adSourceInstanceId) {
        this.adapterClassName = adapterClassName;
        this.latencyMillis = latencyMillis;
        this.adSourceInstanceId = adSourceInstanceId;
    }

    public String getAdapterClassName() {
        return adapterClassName;
    }

    public long getLatencyMillis() {
        return latencyMillis;
    }

    public String getAdSourceInstanceId() {
        return adSourceInstanceId;
    }
}
