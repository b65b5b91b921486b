/*
 * Lets ad services check whether the no-ads item is owned, and also hear about later purchases
 * through the listener.
 */
package com.privotec.ttplugins.ttpcore.interfaces;

import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPNoAdsItemPurchased;

/**
 * The billing service, handed in by the host.
 */
public interface Billing {
    boolean isNoAdsItemPurchased();

    void registerNoAdsItemPurchasedListener(TTPNoAdsItemPurchased listener);
}
