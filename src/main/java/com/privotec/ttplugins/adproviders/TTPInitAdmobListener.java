/*
 * Called once MobileAds is ready, either at once or from TTPAdProviders' completion callback.
 */
package com.privotec.ttplugins.adproviders;

public interface TTPInitAdmobListener {
    void admobInitialized();
}
