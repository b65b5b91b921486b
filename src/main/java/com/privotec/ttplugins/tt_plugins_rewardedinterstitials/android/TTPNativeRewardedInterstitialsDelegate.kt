/*
 * Adapts the delegate contract to an Android activity. Every event is handed to the activity's UI
 * thread and runs there only when the activity itself implements TTPRewardedInterstitialsDelegate;
 * otherwise it is dropped without error.
 */
package com.privotec.ttplugins.tt_plugins_rewardedinterstitials.android

import android.app.Activity
import com.privotec.ttplugins.tt_plugins_rewardedinterstitials.TTPRewardedInterstitialsDelegate
import org.json.JSONObject

/**
 * Hands each event to the app's activity, on its UI thread, when the activity is a
 * TTPRewardedInterstitialsDelegate.
 */
internal class TTPNativeRewardedInterstitialsDelegate(private val activity: Activity) : TTPRewardedInterstitialsDelegate {

    private fun deliver(event: (TTPRewardedInterstitialsDelegate) -> Unit) {
        // The cast is checked on every event, so an activity that doesn't implement the interface
        // simply receives nothing.
        val delegate = activity as? TTPRewardedInterstitialsDelegate ?: return
        // runOnUiThread runs the event at once when already on the UI thread and otherwise posts
        // it, so callbacks never reach the activity on a background thread.
        activity.runOnUiThread { event(delegate) }
    }

    override fun adIsReady() = deliver { it.adIsReady() }

    override fun adIsNotReady() = deliver { it.adIsNotReady() }

    override fun onShown() = deliver { it.onShown() }

    override fun onClosedWithResult(ilrdData: JSONObject?) = deliver { it.onClosedWithResult(ilrdData) }

    override fun onShowFailed() = deliver { it.onShowFailed() }
}
