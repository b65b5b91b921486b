// Stand-in for the Ogury SDK's interstitial ad (the SDK is not served by Maven Central).
package com.ogury.ed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ogury.core.OguryError;

/**
 * An interstitial that shows nothing. Its listener hears, on the main looper: an error or loaded
 * after load, and displayed then closed after a show that follows a load (an error otherwise).
 */
public class OguryInterstitialAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private OguryInterstitialAdListener listener;
    private boolean loaded;

    /** The stand-in serves every ad unit alike. */
    public OguryInterstitialAd(Context context, String adUnitId) {
        this.context = context;
    }

    public void setListener(OguryInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        OguryError error = OguryNetwork.check(this.context);
        this.mainHandler.post(() -> {
            this.loaded = error == null;
            if (this.listener == null) {
                return;
            }
            if (error != null) {
                this.listener.onAdError(error);
                return;
            }
            this.listener.onAdLoaded();
        });
    }

    public void show() {
        this.mainHandler.post(() -> {
            boolean wasLoaded = this.loaded;
            this.loaded = false;
            if (this.listener == null) {
                return;
            }
            if (!wasLoaded) {
                this.listener.onAdError(new OguryError(OguryError.AD_NOT_LOADED, "No ad is loaded."));
                return;
            }
            // This stub never calls onAdClicked, unlike the Ogury SDK, which calls it when the
            // user taps the shown ad.
            this.listener.onAdDisplayed();
            this.listener.onAdClosed();
        });
    }
}
