/*
 * Holds the activity that the manager was built with, for services that look up TTPAppInfo in the
 * ServiceMap.
 */
package com.privotec.ttplugins.ttpcore.common;

import android.app.Activity;

/**
 * The host app's activity, which the services use for their context and UI thread.
 */
public class TTPAppInfo {
    private final Activity mActivity;

    public TTPAppInfo(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }
}
