/*
 * Action holds only PAUSE and RESUME; source is a free string that names who asks.
 */
package com.privotec.ttplugins.ttpcore.interfaces;

/**
 * The popup notifier, handed in by the host: it tells the app to pause or resume while a popup shows.
 */
public interface PopupNotifier {
    enum Action {
        PAUSE,
        RESUME
    }

    void requestPopupAction(Action action, String source);
}
