/*
 * The empty default bodies let a listener override only the event it needs; TTPAppLifeCycleMgr
 * calls both.
 */
package com.privotec.ttplugins.ttpcore.interfaces.delegates;

import com.privotec.ttplugins.ttpcore.TTPSessionMgr;

/**
 * Hears the host activity's resume and pause. Both methods are optional.
 */
public interface AppLifeCycleOptionalListener {
    default void onResume(TTPSessionMgr.SessionState sessionState) {
    }

    default void onPaused() {
    }
}
