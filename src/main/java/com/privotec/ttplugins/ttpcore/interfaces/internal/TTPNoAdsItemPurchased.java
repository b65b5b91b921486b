/*
 * Registered with Billing; value carries the new no-ads purchase state.
 */
package com.privotec.ttplugins.ttpcore.interfaces.internal;

public interface TTPNoAdsItemPurchased {
    void noAdsPurchased(boolean value);
}
