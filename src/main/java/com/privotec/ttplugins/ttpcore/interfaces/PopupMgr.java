/*
 * Every method takes a TTPsourceType, so the rewarded interstitial and its popup are reported
 * separately to one manager. onShow also carries the location and the ad network's name.
 */
package com.privotec.ttplugins.ttpcore.interfaces;

import com.privotec.ttplugins.ttpcore.enums.TTPsourceType;

/**
 * The popup manager, handed in by the host: it decides whether a popup or an ad may show now.
 */
public interface PopupMgr {
    boolean shouldShow(TTPsourceType sourceType);

    void onRequestShow(TTPsourceType sourceType);

    void onShow(TTPsourceType sourceType, String location, String adNetwork);

    void onDidShow(TTPsourceType sourceType);

    void onShowFailed(TTPsourceType sourceType);

    void onClose(TTPsourceType sourceType);
}
