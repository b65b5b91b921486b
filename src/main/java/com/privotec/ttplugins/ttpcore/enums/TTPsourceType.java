/*
 * Passed to every PopupMgr call, so one manager can handle the rewarded interstitial and its popup
 * separately.
 */
package com.privotec.ttplugins.ttpcore.enums;

/**
 * What asks the popup manager for the screen.
 */
public enum TTPsourceType {
    TTP_REWARDED_INTERSTITIAL,
    TTP_REWARDED_INTERSTITIAL_POPUP
}
