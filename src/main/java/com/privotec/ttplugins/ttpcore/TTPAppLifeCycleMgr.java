/*
 * Registers itself with the application's activity lifecycle callbacks on construction and reacts
 * only to the one activity it was given. On resume it first asks the session manager whether a new
 * session began, then passes that state to every listener. On pause it stamps the pause time in
 * the session manager before telling the listeners. Because the session manager is updated first,
 * a listener that reads the session number already sees the new one.
 */
package com.privotec.ttplugins.ttpcore;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.privotec.ttplugins.ttpcore.interfaces.delegates.AppLifeCycleOptionalListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners when the host activity resumes or pauses, with the session state on resume.
 */
public class TTPAppLifeCycleMgr implements Application.ActivityLifecycleCallbacks {
    private final Activity mActivity;
    private final TTPSessionMgr mSessionMgr;
    /**
     * Copy-on-write, so a listener may register another during a notification without a
     * ConcurrentModificationException; the new listener is not called for that event.
     */
    private final List<AppLifeCycleOptionalListener> mListeners = new CopyOnWriteArrayList<>();

    public TTPAppLifeCycleMgr(Activity activity, TTPSessionMgr sessionMgr) {
        mActivity = activity;
        mSessionMgr = sessionMgr;
        // Registered on the Application, so callbacks arrive for every activity of the app, and
        // the identity checks below filter them.
        activity.getApplication().registerActivityLifecycleCallbacks(this);
    }

    public void register(AppLifeCycleOptionalListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // This is a reference comparison, so another activity, or a recreated instance of the same
        // class, is ignored.
        if (activity == mActivity) {
            TTPSessionMgr.SessionState sessionState = mSessionMgr.onResume();
            for (AppLifeCycleOptionalListener listener : mListeners) {
                listener.onResume(sessionState);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity == mActivity) {
            // The pause is stamped before listeners run, so the next resume measures the whole
            // time spent in the background.
            mSessionMgr.onPaused();
            for (AppLifeCycleOptionalListener listener : mListeners) {
                listener.onPaused();
            }
        }
    }

    /**
     * The remaining callbacks are required by the interface but play no part in session tracking
     * here.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
