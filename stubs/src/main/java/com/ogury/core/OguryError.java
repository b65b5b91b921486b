// Stand-in for the Ogury SDK's error (the SDK is not served by Maven Central).
package com.ogury.core;

public class OguryError {
    /** A load was asked for while the device had no active network. */
    public static final int NO_INTERNET_CONNECTION = 1;
    /** A show was asked for while no ad was loaded. */
    public static final int AD_NOT_LOADED = 2;

    private final int errorCode;
    private final String message;

    public OguryError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public String getMessage() {
        return this.message;
    }
}
