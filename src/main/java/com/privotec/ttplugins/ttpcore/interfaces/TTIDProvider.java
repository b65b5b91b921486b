/*
 * One registered listener hears both the TT id and consent updates.
 */
package com.privotec.ttplugins.ttpcore.interfaces;

/**
 * Provides the TT id and tells its listeners when the user's consent changes.
 */
public interface TTIDProvider {
    interface Listener {
        void onReceivedTTID(String ttid);

        void onConsentUpdate();
    }

    void registerToTTID(Listener listener);
}
