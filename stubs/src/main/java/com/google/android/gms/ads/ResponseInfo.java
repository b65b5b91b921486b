// Stand-in for the Google Mobile Ads SDK's ResponseInfo (not served by Maven Central at a usable version).
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.Collections;
import java.util.List;

/**
 * Describes one loaded ad: the adapter that served it is the loaded one and the only response.
 */
public class ResponseInfo {
    /**
     * Unlike the SDK's, this stub has no getResponseId.
     */
    private final AdapterResponseInfo loadedAdapterResponseInfo;
    private final Bundle responseExtras;

    public ResponseInfo(AdapterResponseInfo loadedAdapterResponseInfo, Bundle responseExtras) {
        this.loadedAdapterResponseInfo = loadedAdapterResponseInfo;
        this.responseExtras = responseExtras;
    }

    public String getMediationAdapterClassName() {
        return loadedAdapterResponseInfo.getAdapterClassName();
    }

    public List<AdapterResponseInfo> getAdapterResponses() {
        return Collections.singletonList(loadedAdapterResponseInfo);
    }

    public AdapterResponseInfo getLoadedAdapterResponseInfo() {
        return loadedAdapterResponseInfo;
    }

    public Bundle getResponseExtras() {
        return responseExtras;
    }
}
