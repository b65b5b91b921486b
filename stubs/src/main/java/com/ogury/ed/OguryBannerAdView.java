// Stand-in for the Ogury SDK's banner view (the SDK is not served by Maven Central).
package com.ogury.ed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.ogury.core.OguryError;

/**
 * A banner that draws nothing. Its listener hears, on the main looper: an error or loaded then
 * displayed after loadAd, and clicked for each click once loaded.
 */
public class OguryBannerAdView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OguryBannerAdListener listener;
    private boolean loaded;

    public OguryBannerAdView(Context context) {
        super(context);
        setOnClickListener(view -> {
            if (this.loaded && this.listener != null) {
                this.listener.onAdClicked();
            }
        });
    }

    /** The stand-in serves every ad unit alike. */
    public void setAdUnit(String adUnitId) {
    }

    /** The stand-in draws nothing, so it needs no size. */
    public void setAdSize(OguryBannerAdSize adSize) {
    }

    public void setListener(OguryBannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        OguryError error = OguryNetwork.check(getContext());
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
            this.listener.onAdDisplayed();
        });
    }
}
