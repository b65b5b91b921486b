// Stand-in for the Ogury SDK's banner sizes (the SDK is not served by Maven Central).
package com.ogury.ed;

public enum OguryBannerAdSize {
    SMALL_BANNER_320x50
}
