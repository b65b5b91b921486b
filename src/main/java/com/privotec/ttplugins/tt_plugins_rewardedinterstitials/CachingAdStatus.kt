/*
 * Four load-and-show states for one ad; the enum itself defines no transitions between them.
 */
package com.privotec.ttplugins.tt_plugins_rewardedinterstitials

enum class CachingAdStatus {
    NotCached,
    Caching,
    Cached,
    Showing
}
