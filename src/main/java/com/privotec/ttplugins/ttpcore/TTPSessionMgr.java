/*
 * Keeps the session count that TTPAppLifeCycleMgr drives through onPaused and onResume. It uses
 * elapsedRealtime, so wall-clock changes don't affect the gap and time spent asleep still counts.
 */
package com.privotec.ttplugins.ttpcore;

import android.os.SystemClock;

/**
 * Counts the app's sessions from 1. A resume after a long background starts the next session.
 */
public class TTPSessionMgr {
    /**
     * 30 minutes; a gap of exactly this length already starts a new session.
     */
    static final long SESSION_TIMEOUT_MS = 30 * 60 * 1000L;

    public enum SessionState {
        NEW_SESSION,
        SAME_SESSION
    }

    private int mSessionNumber = 1;
    /**
     * -1 means there has been no pause since the last resume, so a first resume, or one without a
     * pause, stays in the same session.
     */
    private long mPausedAt = -1;

    public int getSessionNumber() {
        return mSessionNumber;
    }

    void onPaused() {
        mPausedAt = SystemClock.elapsedRealtime();
    }

    SessionState onResume() {
        // A pause at 1 000 000 ms and a resume at 2 800 000 ms give a gap of 1 800 000, which
        // equals the timeout, so the count goes from 1 to 2.
        boolean newSession = mPausedAt >= 0 && SystemClock.elapsedRealtime() - mPausedAt >= SESSION_TIMEOUT_MS;
        mPausedAt = -1;
        if (newSession) {
            mSessionNumber++;
            return SessionState.NEW_SESSION;
        }
        return SessionState.SAME_SESSION;
    }
}
