/*
 * Plays the app's side of rewarded interstitials under Robolectric, printing instead of asserting.
 * GameActivity is the delegate that hears the events. TTPServiceManager gets that activity and a
 * configuration holding the rewarded interstitial ad unit key and a test device list. The
 * connectivity broadcast lets loading begin, and idling delivers the load result. Then isReady and
 * show print their return values, and a final idle lets show's callbacks arrive.
 */
package com.privotec.ttplugins.tt_plugins_rewardedinterstitials;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.privotec.ttplugins.ttpcore.TTPServiceManager;
import com.privotec.ttplugins.ttpcore.interfaces.RewardedInterstitials;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Does the app's part: its activity starts the plugins with a configuration, the network comes
 * up, and it shows a rewarded interstitial at a location. Prints each event the activity hears.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardedInterstitialsExample {

    public static class GameActivity extends Activity implements TTPRewardedInterstitialsDelegate {
        @Override public void adIsReady() { System.out.println("adIsReady"); }
        @Override public void adIsNotReady() { System.out.println("adIsNotReady"); }
        @Override public void onShown() { System.out.println("onShown"); }
        @Override public void onShowFailed() { System.out.println("onShowFailed"); }
        @Override public void onClosedWithResult(JSONObject result) { System.out.println("onClosedWithResult " + result); }
    }

    @Test
    public void run() throws Exception {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        JSONObject configuration = new JSONObject(
                "{\"rewardedInterstitials\": {\"rewardedInterAdMobKey\": \"ca-app-pub-1234567890/1111111111\"},"
                        + " \"global\": {\"testDevices\": [\"TEST-DEVICE\"]}}");
        RewardedInterstitials rewardedInterstitials = new TTPServiceManager(activity, configuration).getRewardedInterstitials();

        // Loading waits for a connectivity change; without this broadcast isReady stays false, as
        // the tests show.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        System.out.println("isReady: " + rewardedInterstitials.isReady(false));
        System.out.println("show: " + rewardedInterstitials.show("level_end", false));
        // Runs the callbacks that show posted, so onShown and onClosedWithResult print after
        // show's return value.
        ShadowLooper.idleMainLooper();
    }
}
