/*
 * Returned by TTPServiceManager.getRewardedInterstitials; force may be null in both isReady and
 * show.
 */
package com.privotec.ttplugins.ttpcore.interfaces;

import org.jetbrains.annotations.Nullable;

/**
 * The rewarded-interstitials service as the app sees it.
 */
public interface RewardedInterstitials {
    boolean isReady(@Nullable Boolean force);

    boolean show(@Nullable String location, @Nullable Boolean force);

    void popupShown();

    void popupCancelled();
}
