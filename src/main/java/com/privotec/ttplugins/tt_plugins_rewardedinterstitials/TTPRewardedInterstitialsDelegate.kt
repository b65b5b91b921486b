/*
 * The callback contract of the rewarded-interstitial service, implemented for an Android activity
 * and for Unity. ilrdData may be null.
 */
package com.privotec.ttplugins.tt_plugins_rewardedinterstitials

import org.json.JSONObject

/**
 * Hears the rewarded interstitial's events. The closed result holds "shouldReward" and the ILRD
 * entries of the show.
 */
interface TTPRewardedInterstitialsDelegate {
    fun adIsReady()
    fun adIsNotReady()
    fun onShown()
    fun onClosedWithResult(ilrdData: JSONObject?)
    fun onShowFailed()
}
