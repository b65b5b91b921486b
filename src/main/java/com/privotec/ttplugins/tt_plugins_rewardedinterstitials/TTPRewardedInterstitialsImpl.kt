/*
 * Manages one AdMob rewarded interstitial ad: it loads it, keeps its status, shows it on request
 * and reports each step to analytics and to the listeners in mListeners. Loading goes through
 * handleCaching, then cacheAd, then the load callback. handleCaching is called from lifecycle
 * resume, connectivity changes, remote-config arrival, AdMob init, a 30 s retry timer after a
 * failed load, and one second after an ad closes. Showing goes through show, then the full-screen
 * callbacks, then dismissAds. dismissAds sends the reward result to the listeners and starts the
 * next load. mStatus is the shared state that all of these read and write.
 */
package com.privotec.ttplugins.tt_plugins_rewardedinterstitials

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Handler
import android.util.Log
import android.util.Pair
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import com.privotec.ttplugins.adproviders.TTPAdProviders
import com.privotec.ttplugins.adproviders.TTPConsentData
import com.privotec.ttplugins.adproviders.TTPForwardConsentListener
import com.privotec.ttplugins.adproviders.TTPInitAdmobListener
import com.privotec.ttplugins.tt_plugins_rewardedinterstitials.android.TTPNativeRewardedInterstitialsDelegate
import com.privotec.ttplugins.tt_plugins_rewardedinterstitials.unity.TTPUnityRewardedInterstitialsDelegate
import com.privotec.ttplugins.ttpcore.TTPAppLifeCycleMgr
import com.privotec.ttplugins.ttpcore.TTPServiceManager
import com.privotec.ttplugins.ttpcore.TTPSessionMgr
import com.privotec.ttplugins.ttpcore.common.TTPAppInfo
import com.privotec.ttplugins.ttpcore.common.TTPBreadCrumbs
import com.privotec.ttplugins.ttpcore.common.TTPConfiguration
import com.privotec.ttplugins.ttpcore.common.TTPUtils
import com.privotec.ttplugins.ttpcore.enums.ConsentType
import com.privotec.ttplugins.ttpcore.enums.TTPsourceType
import com.privotec.ttplugins.ttpcore.interfaces.Analytics
import com.privotec.ttplugins.ttpcore.interfaces.AppsFlyer
import com.privotec.ttplugins.ttpcore.interfaces.Billing
import com.privotec.ttplugins.ttpcore.interfaces.ECPMService
import com.privotec.ttplugins.ttpcore.interfaces.PopupMgr
import com.privotec.ttplugins.ttpcore.interfaces.PopupNotifier
import com.privotec.ttplugins.ttpcore.interfaces.PrivacySettings
import com.privotec.ttplugins.ttpcore.interfaces.RemoteConfig
import com.privotec.ttplugins.ttpcore.interfaces.RewardedInterstitials
import com.privotec.ttplugins.ttpcore.interfaces.TTIDProvider
import com.privotec.ttplugins.ttpcore.interfaces.delegates.AppLifeCycleOptionalListener
import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPNoAdsItemPurchased
import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPService
import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPUnityMessenger
import java.util.Timer
import java.util.TimerTask
import java.util.UUID
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class TTPRewardedInterstitialsImpl(serviceMap: TTPServiceManager.ServiceMap, globalConfig: JSONObject?) :
    TTPService, RewardedInterstitials, TTIDProvider.Listener,
    RemoteConfig.Listener, TTPNoAdsItemPurchased, OnUserEarnedRewardListener,
    TTPRewardedInterstitialsDelegate {

    /**
     * Retry timer created after a failed load. It is cancelled and cleared on pause so that no
     * load starts while the app is in the background.
     */
    private var mTimer: Timer? = null
    /**
     * Placement name passed to the last show call. It is attached to analytics and popup events as
     * "location", or "NA" when null.
     */
    private var mLocation: String? = null
    /**
     * Network name converted from the mediation adapter class of the last loaded ad. Events use
     * "admob-unknown" while it is null.
     */
    private var mAdNetwork: String? = null
    /**
     * Set by onUserEarnedReward and cleared when an ad shows and after dismissAds. It becomes the
     * "shouldReward" flag in the close result.
     */
    private var mRewarded = false
    /**
     * Counts reward events logged by logAnalyticsForProvider since this instance was built. It is
     * never reset here.
     */
    private var rewardCounter = 0
    /**
     * Counts view events logged by logAnalyticsForProvider since this instance was built. It is
     * never reset here.
     */
    private var viewCounter = 0
    /**
     * Fresh random UUID made for each load request. It is reported as "Unique Ad ID" in view,
     * reward and close events.
     */
    private var mAdId: String? = null

    /**
     * The loaded ad. It is set in onAdLoaded and cleared only on a failed load, so it can still
     * hold a shown ad until the next load replaces it.
     */
    private var mRewardedInterstitialAd: RewardedInterstitialAd? = null

    /**
     * Test device ids read from the global "testDevices" array. They are handed to
     * TTPAdProviders.setConsent.
     */
    private val mTestDevices: MutableList<String> = mutableListOf()
    /**
     * Extra data merged into the close result. createILRDParametersFor adds "network" to it on
     * each paid event, and dismissAds copies it into the result and then replaces it with an empty
     * object.
     */
    private var mIlrdData: JSONObject
    /**
     * Starts true. onRemoteConfigReady can turn it off, and while it is false handleCaching never
     * loads.
     */
    private var mEnabled = false

    private val mAppInfo : TTPAppInfo
    private val mPopupMgr : PopupMgr?
    private val mPopupNotifier : PopupNotifier?
    private val mEcpm : ECPMService?
    private val mAnalytics : Analytics?
    private val mAppsFlyer : AppsFlyer?
    private val mSessionMgr : TTPSessionMgr?
    private var mWaitForRemote = false
    private val mPrivacySettings : PrivacySettings?

    private val mListeners = mutableListOf<TTPRewardedInterstitialsDelegate>()

    /**
     * Network state. It stays false until the connectivity receiver first runs, so no load can
     * start before that.
     */
    private var mConnected = false
    /**
     * Starts from Billing's current state and is updated by noAdsPurchased. When true, isReady
     * returns false unless forced.
     */
    private var mNoAdsPurchased = false

    /**
     * Ad unit key. It comes from the "rewardedInterstitials" configuration, and a non-blank
     * "rewardedInterAdMobKey" from remote config replaces it.
     */
    private var mKey : String?  = null

    /**
     * Load/show state, with the values NotCached, Caching, Cached and Showing used here. Writes
     * are wrapped in synchronized(this) because load callbacks, the retry timer and callers may
     * run on different threads.
     */
    private var mStatus : CachingAdStatus
    private var mApplicationInBG = false

    /**
     * Delegate for the hosting app. It is the Unity delegate when a TTPUnityMessenger service
     * exists and the native one otherwise. It is also the first entry in mListeners.
     */
    private val externalListener: TTPRewardedInterstitialsDelegate

    // The remote parameters that this service reads.
    private val mRemoteParametersSet = setOf("rewardedInterAdMobKey", "disableAds")

    /**
     * Receives the consent mode that TTPAdProviders forwards for each provider and logs it as a
     * "forwardConsentMode" analytics event.
     */
    private val forwardConsentListener = object : TTPForwardConsentListener {
        override fun forwardConsentMode(provider: String, gotConsent: Boolean, isUA: Boolean, isInEU: Boolean) {
            sendConsentEvent(provider, gotConsent, isUA, isInEU)
        }
    }

    /**
     * The order matters here. Services and listeners are wired first, then mKey and the test
     * devices are read, and then the connectivity receiver is registered. initAdmob runs last, so
     * every field that handleCaching reads is set before any load can start.
     */
    init {
        Log.d("TTPRewardedInterImpl", "RewardedInterstitials starts.")

        // Starts enabled. onRemoteConfigReady may later turn this off.
        mIlrdData = JSONObject()
        mEnabled = true
        mAppInfo = serviceMap.getService(TTPAppInfo::class.java)
        mPopupMgr = serviceMap.getService(PopupMgr::class.java)
        mPopupNotifier = serviceMap.getService(PopupNotifier::class.java)
        mEcpm = serviceMap.getService(ECPMService::class.java)
        mAnalytics = serviceMap.getService(Analytics::class.java)
        mAppsFlyer = serviceMap.getService(AppsFlyer::class.java)
        mSessionMgr = serviceMap.getService(TTPSessionMgr::class.java)
        // Tracks foreground state. Resume clears the background flag and tries a load. Pause sets
        // the flag and drops any pending retry timer.
        serviceMap.getService(TTPAppLifeCycleMgr::class.java).register(object :
            AppLifeCycleOptionalListener {

            override fun onResume(sessionState: TTPSessionMgr.SessionState) {
                mApplicationInBG = false
                Log.d("TTPRewardedInterImpl", "onResume")
                handleCaching()
            }

            override fun onPaused() {
                mApplicationInBG = true
                mTimer?.cancel()
                mTimer = null
            }

        })

        // When remote config is enabled, loading waits for its answer so that a remote key or
        // "disableAds" applies before the first request.
        val remoteConfig = serviceMap.getService(RemoteConfig::class.java)
        if (remoteConfig != null && remoteConfig.isEnabled) {
            mWaitForRemote = true
            remoteConfig.addListener(this, mRemoteParametersSet)
        }
        mPrivacySettings = serviceMap.getService(PrivacySettings::class.java)
        // Registers for consent updates; onConsentUpdate then re-runs initAdmob. The cast assumes
        // the PrivacySettings service also implements TTIDProvider.
        if (mPrivacySettings != null) {
            (mPrivacySettings as TTIDProvider).registerToTTID(this)
        }
        val unityMessenger = serviceMap.getService(TTPUnityMessenger::class.java)
        externalListener = if (unityMessenger != null) {
            TTPUnityRewardedInterstitialsDelegate(unityMessenger)
        } else {
            TTPNativeRewardedInterstitialsDelegate(mAppInfo.activity)
        }
        // mListeners is ordered: the external delegate first, then this instance. This instance
        // handles the popup manager and notifier side of each notification.
        mListeners.add(externalListener)
        mListeners.add(this)

        // With no Billing service, mNoAdsPurchased stays false.
        serviceMap.getService(Billing::class.java)?.let { billing ->
            billing.registerNoAdsItemPurchasedListener(this)
            mNoAdsPurchased = billing.isNoAdsItemPurchased
        }

        val configuration = serviceMap.getService(TTPConfiguration::class.java)
        // The "rewardedInterstitials" configuration block must exist. The !! throws during
        // construction if it does not.
        val configRewardedInterstitials = configuration.getConfiguration("rewardedInterstitials")!!

        // Reads the key with optString. cacheAd will not load when the key is null or empty.
        mKey = configRewardedInterstitials.optString("rewardedInterAdMobKey")
        Log.v("TTPRewardedInterImpl", "initRewardedInterstitialsService:key=$mKey")

        val testDevices: JSONArray? = globalConfig?.optJSONArray("testDevices")
        testDevices?.let {
            val listSize: Int = it.length()
            for (i in 0 until listSize) {
                // Entries that come back as null are skipped.
                val testDevice = it.optString(i, null)
                if (testDevice != null) {
                    mTestDevices.add(testDevice)
                }
            }
        }

        // Starts with no ad. Status, background flag and connectivity are all set before the
        // receiver and AdMob init can trigger handleCaching.
        mStatus = CachingAdStatus.NotCached
        mApplicationInBG = false
        mAppInfo.activity.registerReceiver(object : BroadcastReceiver() {
            // On each connectivity change, mConnected is refreshed. If there is no ad or nothing
            // is cached, a load is attempted. If an ad is cached, listeners are told it is ready
            // again. Losing the network always reports not ready.
            override fun onReceive(context: Context, intent: Intent) {
                mConnected = TTPUtils.isNetworkAvailable(mAppInfo.activity)
                Log.d("TTPRewardedInterImpl", "reachabilityChangedRV")
                if (mConnected) {
                    if (mRewardedInterstitialAd == null || mStatus === CachingAdStatus.NotCached) {
                        handleCaching()
                    } else if (mStatus === CachingAdStatus.Cached) {
                        for (listener in mListeners) {
                            listener.adIsReady()
                        }
                    }
                } else {
                    for (listener in mListeners) {
                        listener.adIsNotReady()
                    }
                }
            }
        }, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))

        // Runs only once consent is known. Otherwise onConsentUpdate calls it again later.
        initAdmob()
    }

    /**
     * Handles the result of each load that cacheAd starts. Success stores the ad and marks it
     * Cached. Failure clears the ad and, in the foreground, schedules a retry.
     */
    private val rewardedInterstitialAdLoadCallback: RewardedInterstitialAdLoadCallback =
        object : RewardedInterstitialAdLoadCallback() {
            override fun onAdLoaded(rewardedInterstitialAd: RewardedInterstitialAd) {
                // The mediation adapter class name is mapped to a short network name. All later
                // events for this ad use that name.
                val adapter = rewardedInterstitialAd.responseInfo.mediationAdapterClassName
                mAdNetwork = TTPUtils.convertAdMobMedName(adapter)
                Log.d("TTPRewardedInterImpl", ": onRewardedInterstitialAdLoaded:adNetwork=$mAdNetwork")
                TTPBreadCrumbs.writeBreadCrumb("TTPRewardedInterstitialsImpl:onRewardedInterstitialAdLoaded:adNetwork=$mAdNetwork")

                mRewardedInterstitialAd = rewardedInterstitialAd
                val adapterResponseInfo = mutableListOf<Pair<String, Long>>()
                // Collects each adapter's class name and latency so the load can be reported per
                // mediation adapter. The !! assumes responseInfo is present on a loaded ad.
                mRewardedInterstitialAd?.responseInfo?.adapterResponses!!.forEach {
                    adapterResponseInfo.add(Pair(it.adapterClassName, it.latencyMillis))
                }
                TTPUtils.sendAdLoadedInfo("REWARDED_INTERSTITIAL", adapterResponseInfo, mAnalytics)
                // The ad needs the show callbacks before it can be shown. The paid-event listener
                // is attached per ad, so each new load wires its own handler.
                mRewardedInterstitialAd?.fullScreenContentCallback = fullScreenContentCallback
                mRewardedInterstitialAd?.setOnPaidEventListener { adValue ->
                    Log.d("TTPRewardedInterImpl", "onRewardedInterstitialAdLoaded: paidEventHandler block called")
                    // Converts micro-units to whole currency units; for example, 2,500,000 micros
                    // gives 2.5.
                    val cpm: Double = adValue.valueMicros / 1000000.0

                    if (mAppsFlyer != null) {
                        mAppsFlyer.reportAdView(cpm.toFloat(), "USD", "rewardedinter")
                    }

                    if (mAnalytics != null) {
                        mAnalytics.accumulateRevenue(cpm.toFloat())
                    }

                    // The same adShow parameters, with the revenue and precision added, are logged
                    // twice: once with target 4L and once with target 2L.
                    sendAdShowEvent(4L, createILRDParametersFor(adValue))
                    sendAdShowEvent(2L, createILRDParametersFor(adValue))
                    sendFirebaseAdImpressionEvent(adValue)
                }
                // The ad becomes Cached only after it and its callbacks are stored, so a show that
                // sees Cached finds them in place.
                synchronized(this@TTPRewardedInterstitialsImpl) {
                    mStatus = CachingAdStatus.Cached
                }
                logAdIsReady(true)
                for (listener in mListeners) {
                    listener.adIsReady()
                }
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                // Reports adapter latencies when the error carries response info, and an empty
                // load report otherwise.
                if (loadAdError.responseInfo != null) {
                    TTPUtils.sendAdLoadedInfo(
                        "REWARDED_INTERSTITIAL",
                        loadAdError.responseInfo?.adapterResponses?.map { Pair(it.adapterClassName, it.latencyMillis) }
                            ?: emptyList(),
                        mAnalytics
                    )
                } else {
                    Log.d("TTPRewardedInterImpl", "onAdFailedToLoad: empty response info")
                    TTPUtils.sendEmptyAdLoadedInfo("REWARDED_INTERSTITIAL", mAnalytics)
                }
                // Clearing the ad and setting NotCached lets handleCaching start a new load on its
                // next call.
                mRewardedInterstitialAd = null
                Log.d("TTPRewardedInterImpl", "onAdFailedToLoad: " + loadAdError.message)
                TTPBreadCrumbs.writeBreadCrumb("TTPRewardedInterstitialsImpl:onAdFailedToLoad:adNetwork=$mAdNetwork error=" + loadAdError.message)
                synchronized(this@TTPRewardedInterstitialsImpl) {
                    mStatus = CachingAdStatus.NotCached
                }
                logAdIsReady(false)
                for (listener in mListeners) {
                    listener.adIsNotReady()
                }

                // Retries after 30 seconds, replacing any earlier timer so that only one retry is
                // pending. In the background no timer is set, and onResume triggers the next
                // attempt instead.
                if (!mApplicationInBG) {
                    mTimer?.cancel()
                    mTimer = Timer()
                    mTimer?.schedule(object : TimerTask() {
                        override fun run() {
                            handleCaching()
                        }
                    }, 30 * 1000)
                }
            }
        }

    /**
     * Show-phase callbacks attached to each loaded ad. Both a failed show and a dismissal end in
     * dismissAds, which reports the reward result and schedules the next load.
     */
    var fullScreenContentCallback: FullScreenContentCallback =
        object : FullScreenContentCallback() {
            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                Log.d(
                    "TTPRewardedInterImpl",
                    "onAdFailedToShowFullScreenContent:adNetwork=$mAdNetwork  code=${adError.message}"
                )
                TTPBreadCrumbs.writeBreadCrumb("TTPRewardedInterImpl:onAdFailedToShowFullScreenContent:adNetwork=$mAdNetwork error=${adError.message}")
                // A failed show is closed the same way as a dismissal. Listeners get
                // onClosedWithResult, with "shouldReward" carrying whatever mRewarded holds at
                // that point.
                sendAdShowFailedEvent(adError)
                dismissAds()
            }

            override fun onAdShowedFullScreenContent() {
                // Clears any leftover reward flag, so only a reward earned during this showing
                // counts at close.
                mRewarded = false
                Log.d("TTPRewardedInterImpl", "onAdShowedFullScreenContent")
                Log.v(
                    "TTPRewardedInterImpl",
                    "local log - adShow , params - " + getAdShowEventParams()
                )
                Log.v(
                    "TTPRewardedInterImpl",
                    "local log - custom_ad_impression params - " + createFirebaseAdImpressionEvent(null)
                )
                TTPBreadCrumbs.writeBreadCrumb("TTPRewardedInterImpl:onAdShowedFullScreenContent:adNetwork=$mAdNetwork")

                synchronized(this@TTPRewardedInterstitialsImpl) {
                    mStatus = CachingAdStatus.Showing
                }
                // Logs a view event and increments viewCounter.
                logAnalyticsForProvider(false)
                // Only the external delegate gets onShown here. This instance's own onShown is
                // called from show on the UI thread.
                externalListener.onShown()
                if (mPopupMgr != null) {
                    mPopupMgr.onDidShow(TTPsourceType.TTP_REWARDED_INTERSTITIAL)
                }
            }

            override fun onAdDismissedFullScreenContent() {
                Log.d("TTPRewardedInterImpl", "onAdDismissedFullScreenContent: mRewarded=$mRewarded")
                TTPBreadCrumbs.writeBreadCrumb("TTPRewardedInterImpl:onAdDismissedFullScreenContent:adNetwork=$mAdNetwork mRewarded=$mRewarded")
                // Reports the close result to listeners, which uses mRewarded as set by
                // onUserEarnedReward during the showing.
                dismissAds()
            }
        }

    /**
     * The interface passes a nullable flag. A null force throws here through !!.
     */
    override fun isReady(force: Boolean?): Boolean {
        return isReady(force!!)
    }

    /**
     * A null force throws here through !!. Otherwise it delegates to the non-null show overload.
     */
    override fun show(location: String?, force: Boolean?): Boolean {
        return show(location, force!!)
    }

    private fun initAdmob() {
        // Does nothing while consent is UNKNOWN. Once consent is known, consent flags are set
        // before AdMob init, and the first load attempt waits for admobInitialized.
        if (mPrivacySettings == null || mPrivacySettings.consent != ConsentType.UNKNOWN) {
            Log.d("TTPRewardedInterImpl", "initAdmob")
            setGlobalConsentFlags()
            TTPAdProviders.initAdmob(
                mAppInfo.activity, TTPAdProviders.Source.RewardedInter,
                forwardConsentListener, object : TTPInitAdmobListener {
                    override fun admobInitialized() {
                        Log.d("TTPRewardedInterImpl", "initAdmob::admobInitialized")
                        handleCaching()
                    }
                }
            )
        }
    }

    private fun setGlobalConsentFlags() {
        // With no privacy service, an empty map is passed, so TTPConsentData gets no settings.
        val privacySettingsMap = mPrivacySettings?.privacyMap ?: HashMap<String, Any>()
        val consentData = TTPConsentData(privacySettingsMap)
        TTPAdProviders.setConsent(
            TTPAdProviders.Source.RewardedInter,
            mAppInfo.activity,
            consentData,
            mTestDevices,
            forwardConsentListener
        )
    }

    /**
     * Decides whether to start a load. A load starts only when consent is known, the app is in the
     * foreground, the network is up, no ad is held or the status is not Cached, the status
     * snapshot is NotCached, remote config has arrived and ads are enabled. Every caller can retry
     * freely, because any other state simply returns. The check and cacheAd's status change run
     * under one lock, so callers on other threads (the retry timer) cannot start a second load.
     */
    @Synchronized
    internal fun handleCaching() {
        Log.d("TTPRewardedInterImpl", "handleCaching")
        val cachingStatus: CachingAdStatus
        synchronized(this) {
            cachingStatus = mStatus
        }

        if (mPrivacySettings?.consent == ConsentType.UNKNOWN) {
            Log.d("TTPRewardedInterImpl", "handleCaching - no consent yet, delaying caching.")
        } else if (!mApplicationInBG) {
            if (mConnected &&
                (mRewardedInterstitialAd == null || mStatus != CachingAdStatus.Cached) && cachingStatus == CachingAdStatus.NotCached &&
                !mWaitForRemote &&
                mEnabled
            ) {
                cacheAd()
            }
        }
    }

    /**
     * Marks the state Caching before leaving the handleCaching lock, so later calls see a
     * non-NotCached state and skip. The load itself is started on the UI thread.
     */
    private fun cacheAd() {
        Log.d("TTPRewardedInterImpl", "cacheAd")
        TTPBreadCrumbs.writeBreadCrumb("TTPRewardedInterstitialsImpl::cacheAd")

        // Returns before the state changes, so the status stays NotCached and a later call may try
        // again.
        if (mKey.isNullOrEmpty()) {
            Log.d("TTPRewardedInterImpl", "Missing rewardedInterstitials key - ad will not load")
            return
        }

        mStatus = CachingAdStatus.Caching
        val request = TTPAdProviders.createAdRequestWithExtras()

        mAppInfo.activity.runOnUiThread {
            // A new id for each request. The later view, reward and close events carry it.
            mAdId = UUID.randomUUID().toString()
            sendAdRequestEvent()
            mKey?.let {
                RewardedInterstitialAd.load(
                    mAppInfo.activity,
                    it,
                    request,
                    rewardedInterstitialAdLoadCallback
                )
            }
        }
    }

    /**
     * Ends a showing, whether it was dismissed or failed. Example: mRewarded true and mIlrdData
     * {"network":"x"} give listeners {"shouldReward":true,"network":"x"}, and a reward event is
     * logged first.
     */
    private fun dismissAds() {
        synchronized(this) {
            // NotCached lets the delayed handleCaching start the next load.
            mStatus = CachingAdStatus.NotCached
        }
        if (mRewarded) {
            logAnalyticsForProvider(true)
        }
        val rewardData = JSONObject()
        try {
            rewardData.put("shouldReward", mRewarded)
            val iterator = mIlrdData.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                rewardData.put(key, mIlrdData[key])
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        for (listener in mListeners) {
            listener.onClosedWithResult(rewardData)
        }
        // Replaced after the listeners are notified, so the next ad starts with no carried-over
        // data.
        mIlrdData = JSONObject()
        logAdEvent("Rewarded Interstitials Complete View")
        mRewarded = false
        // try caching the next ad a second after closing
        Handler().postDelayed({ handleCaching() }, 1000)

    }

    /**
     * Passed as the reward listener to show. It only sets the flag; the result is delivered when
     * the ad closes.
     */
    override fun onUserEarnedReward(rewardItem: RewardItem) {
        Log.d("TTPRewardedInterImpl", "onRewarded: rewardItem=" + rewardItem.type + " amount=" + rewardItem.amount)
        TTPBreadCrumbs.writeBreadCrumb("TTPRewardedInterImpl:onRewarded:adNetwork=$mAdNetwork rewardItem=" + rewardItem.type + " amount=" + rewardItem.amount)
        mRewarded = true
    }

    /**
     * Logs one "forwardConsentMode" event for each forwarded provider, with its consent, age and
     * region flags.
     */
    private fun sendConsentEvent(
        provider: String,
        gotConsent: Boolean,
        isUA: Boolean,
        isInEU: Boolean
    ) {
        try {
            val param = JSONObject()
            param.put("adNetwork", provider)
            param.put("isConsentRequired", isInEU)
            param.put("isUnderAge", isUA)
            param.put("requestPersonalizedAds", gotConsent)
            mAnalytics?.logEvent(
                1L,
                "forwardConsentMode",
                param,
                false,
                true
            )
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Builds "custom_ad_impression" parameters. With a null adValue, value and currency are "NA",
     * which is how the local log in onAdShowedFullScreenContent calls it. Example: 1,500,000
     * micros gives a value of 1.5.
     */
    private fun createFirebaseAdImpressionEvent(adValue: AdValue?): JSONObject {
        val customEventData = JSONObject()
        try {
            customEventData.put("value", adValue?.let { it.valueMicros / 1000000.0 } ?: "NA")
            customEventData.put("currency", if (adValue != null) adValue.currencyCode else "NA")
            customEventData.put("ad_format", "rewardedinter")
            customEventData.put("ad_platform", "admob")
            customEventData.put("ad_source", mAdNetwork ?: "admob-unknown")
            customEventData.put("ad_unit_name", "NA")
        } catch (e: JSONException) {
            Log.e("TTPRewardedInterImpl", "createFirebaseAdImpressionEvent: can't create event params")
            e.printStackTrace()
        }
        return customEventData
    }

    /**
     * Returns revenue and precision for the adShow event. It also records the network into
     * mIlrdData, which dismissAds later copies into the close result.
     */
    private fun createILRDParametersFor(adValue: AdValue): JSONObject {
        val eventParams = JSONObject()
        try {
            mIlrdData.put("network", mAdNetwork ?: "admob-unknown")
            eventParams.put("ilrd_publisher_revenue", adValue.valueMicros / 1000000.0)
            eventParams.put("ilrd_precision", TTPUtils.convertPrecisionType(adValue.precisionType))
        } catch (e: JSONException) {
            Log.e("TTPRewardedInterImpl", "failed to create ILRD params. exception - $e")
            e.printStackTrace()
        }
        return eventParams
    }

    /**
     * Shared adShow parameters with mediation details from the current ad's response. It returns
     * null if building them throws a JSONException.
     */
    private fun getAdShowEventParams(): JSONObject? {
        return try {
            val eventParams = JSONObject().apply {
                put("adProvider", mAdNetwork ?: "admob-unknown")
                put("adType", "REWARDED_INTERSTITIAL")
                put("inHouse", 0)
                put("location", mLocation ?: "NA")
                // If there is no session manager, the value is null, and JSONObject.put with null
                // leaves the key out.
                put("sessionIndex", mSessionMgr?.sessionNumber)
            }
            addParamsFromResponse(mRewardedInterstitialAd?.responseInfo, eventParams)
            eventParams
        } catch (e: JSONException) {
            Log.e(
                "TTPRewardedInterImpl",
                "failed to create params for adShow event. exception - $e"
            )
            null
        }
    }

    private fun sendFirebaseAdImpressionEvent(adValue: AdValue?) {
        mAnalytics?.logEvent(
            4L,
            "custom_ad_impression",
            createFirebaseAdImpressionEvent(adValue),
            false,
            true
        )
    }

    /**
     * Logged on the UI thread just before each load request.
     */
    private fun sendAdRequestEvent() {
        try {
            val params = JSONObject()
            params.put("adType", "REWARDED_INTERSTITIAL")
            mAnalytics?.logEvent(4L, "adRequest", params, false, true)
        } catch (e: JSONException) {
            Log.e(
                "TTPRewardedInterImpl",
                "failed to sendAdRequestEvent to log rewarded interstitial. exception -$e"
            )
            e.printStackTrace()
        }
    }

    /**
     * Logs a view or reward event together with its running count. Example: the 3rd view sends
     * "3", and the 10th and later views send "10+".
     */
    private fun logAnalyticsForProvider(isReward: Boolean) {
        val eventName = if (isReward) "Rewarded Interstitials Reward Achieved" else "Rewarded Interstitials View"

        if (isReward) rewardCounter++ else viewCounter++
        val counter = if (isReward) rewardCounter else viewCounter
        val timesPerSession = if (counter >= 10) "10+" else "$counter"
        try {
            val params = JSONObject().apply {
                put("adProvider", mAdNetwork ?: "admob-unknown")
                put("Times Per Session", timesPerSession)
                put("Unique Ad ID", mAdId ?: "NA")
                put("location", mLocation ?: "NA")
            }
            mAnalytics?.logEvent(1L, eventName, params, false, true)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        Log.d("TTPRewardedInterImpl","Log Analytics Event :: $eventName adProvider=$mAdNetwork Times Per Session=$timesPerSession")
    }

    /**
     * Sends two close events: the named event with the ad id and location, and an "adClosed" event
     * with fixed field values plus the network and ad type.
     */
    private fun logAdEvent(eventName: String) {
        try {
            val params1 = JSONObject().apply {
                put("adProvider", mAdNetwork ?: "admob-unknown")
                put("Unique Ad ID",mAdId ?: "NA")
                put("location", mLocation ?: "NA")
            }
            mAnalytics?.logEvent(1L, eventName, params1, false, true)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        try {
            val params2 = JSONObject().apply {
                put("adClicked", false)
                put("adEcpm", 0 )
                put("adLeftApplication",false)
                put("adProvider", mAdNetwork ?: "admob-unknown")
                put("adProviderVersion","NA")
                put("adSdkVersion", "NA")
                put("adType", "REWARDED_INTERSTITIAL")
                put("adStatus", "NA")
                put("platform", "ANDROID")
            }
            mAnalytics?.logEvent(2L, "adClosed", params2,false,true)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Merges additionalParameters into the shared adShow parameters. If building those parameters
     * failed, the merge is skipped and null parameters are logged.
     */
    private fun sendAdShowEvent(targets: Long, additionalParameters: JSONObject?) {
        val eventParams = getAdShowEventParams()
        additionalParameters?.let {
            val iterator = it.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                if (eventParams != null) {
                    try {
                        eventParams.put(key, it.get(key))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        }
        mAnalytics?.logEvent(targets, "adShow", eventParams,false, true)
    }

    /**
     * Records the message and code of a show failure.
     */
    private fun sendAdShowFailedEvent(adError: AdError) {
        val eventParam = JSONObject()
        try {
            eventParam.put("error", adError.message)
            eventParam.put("errorCode", adError.code)
        } catch (e: JSONException) {
            e.printStackTrace()
            Log.e("TTPRewardedInterImpl", "failed to create params fo adShowFailed")
        }
        mAnalytics?.logEvent(4L, "adShowFailed", eventParam,false, true)
    }

    /**
     * Logs readiness in two forms: the "Rewarded Interstitials Ad Is Ready" event and the
     * "adIsReady" event.
     */
    private fun logAdIsReady(isAdReady: Boolean) {
        try {
            val params = JSONObject().apply {
                put("adProvider", mAdNetwork ?: "admob-unknown")
                put("Ad Is Ready", isAdReady )
            }
            mAnalytics?.logEvent(1L, "Rewarded Interstitials Ad Is Ready", params,false, true)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        sendAdReadyEvent(isAdReady)
    }

    /**
     * Adds mediation instance, group and A/B test fields from the response. A missing response or
     * extra gives "NA".
     */
    private fun addParamsFromResponse(responseInfo: ResponseInfo?, params: JSONObject) {
        val loadedAdapterResponseInfo = responseInfo?.loadedAdapterResponseInfo
        val extras = responseInfo?.responseExtras
        try {
            params.put("mediation_instance_id", loadedAdapterResponseInfo?.adSourceInstanceId ?: "NA")
            params.put("mediation_group_name", extras?.get("mediation_group_name") ?: "NA")
            params.put("mediation_ab_test", extras?.get("mediation_ab_test_name") ?: "NA")
            params.put("mediation_ab_variant", extras?.get("mediation_ab_test_variant") ?: "NA")
        } catch (e: JSONException) {
            Log.e("TTPRewardedInterImpl","failed to create createParamsForEventFromResponse. exception -$e")
            e.printStackTrace()
        }
    }

    /**
     * Uses the current ad's response, which is the new ad after a load and null after a failed
     * load.
     */
    private fun sendAdReadyEvent(isReady: Boolean) {
        try {
            val params = JSONObject().apply {
                put("adProvider", mAdNetwork ?: "admob-unknown")
                put("adType", "REWARDED_INTERSTITIAL")
                put("isReady", isReady)
            }
            addParamsFromResponse(mRewardedInterstitialAd?.responseInfo, params)
            mAnalytics?.logEvent(4L, "adIsReady", params, false, true)
        } catch (e: JSONException) {
            Log.e("TTPRewardedInterImpl","failed to sendAdReadyEvent to log rewarded video. exception -$e")
            e.printStackTrace()
        }
    }

    /**
     * Begins the "rvInterPopupShown" event. endPopupEvent closes it through endLogEvent under the
     * same name.
     */
    private fun startPopupEvent() {
        mAnalytics?.logEvent(4L, "rvInterPopupShown", null, true, true)
    }

    /**
     * Closes the popup event. cancelled is true from popupCancelled and false when show proceeds.
     */
    private fun endPopupEvent(cancelled: Boolean) {
        try {
            val params = JSONObject().apply {
                put("cancelled", cancelled)
            }
            mAnalytics?.endLogEvent("rvInterPopupShown", params)
        } catch (e: JSONException) {
            Log.e("TTPRewardedInterImpl", "failed to endPopupEvent. exception -$e")
            e.printStackTrace()
        }
    }

    /**
     * Needs isReady to pass. A false return means nothing was attempted. A true return means
     * either a show was started or, when the status was not Cached, listeners got onShowFailed and
     * adIsNotReady.
     */
    fun show(location: String?, force: Boolean): Boolean {
        TTPBreadCrumbs.writeBreadCrumb("TTPRewardedInterstitialsImpl:show:adNetwork=$mAdNetwork location=$location")
        Log.d("TTPRewardedInterImpl", "show: $location")

        mLocation = location
        // Each show call closes the popup event as not cancelled, whether or not a popup was
        // started.
        endPopupEvent(false)
        if (!isReady(force)) {
            return false
        }
        if (mPopupMgr != null) {
            mPopupMgr.onRequestShow(TTPsourceType.TTP_REWARDED_INTERSTITIAL)
        }

        if (mStatus != CachingAdStatus.Cached) {
            Log.e("TTPRewardedInterImpl","show:: isLoaded returned false")
            for (listener in mListeners){
                listener.onShowFailed()
            }
            for (listener in mListeners) {
                listener.adIsNotReady()
            }
            return true
        }

        // The ad must be shown on the UI thread. This instance is passed as the reward listener,
        // and its own onShown is called right after to pause through the popup notifier.
        mAppInfo.activity.runOnUiThread {
            mRewardedInterstitialAd?.show(mAppInfo.activity, this@TTPRewardedInterstitialsImpl)
            onShown()
        }

        // Set to Showing right away, before the UI thread runs, so that isReady and handleCaching
        // stop treating the ad as available.
        synchronized(this) {
            mStatus = CachingAdStatus.Showing
        }

        for (listener in mListeners) {
            listener.adIsNotReady()
        }

        return true
    }

    /**
     * Ready only when the status is Cached and the network is up, the popup manager agrees (true
     * if there is none), and no-ads was not purchased unless forced. Example: Cached, connected,
     * no manager, no-ads bought, force false gives false.
     */
    fun isReady(force: Boolean): Boolean {
        val showPopup: Boolean = if (mStatus == CachingAdStatus.Cached && mConnected) {
            mPopupMgr?.shouldShow(TTPsourceType.TTP_REWARDED_INTERSTITIAL) ?: true
        } else {
            false
        }
        return showPopup && (force || !mNoAdsPurchased)
    }

    /**
     * Called when the pre-ad popup appears. It tells the popup manager, pauses through the
     * notifier and starts the popup analytics event.
     */
    override fun popupShown() {
        Log.d("TTPRewardedInterImpl", "popupShown: ")
        if (mPopupMgr != null) {
            mPopupMgr.onShow(
                TTPsourceType.TTP_REWARDED_INTERSTITIAL_POPUP,
                mLocation,
                mAdNetwork ?: "admob-unknown"
            )
        }

        if (mPopupNotifier != null) {
            mPopupNotifier.requestPopupAction(
                PopupNotifier.Action.PAUSE,
                TTPRewardedInterstitialsImpl::class.simpleName
            )
        }
        startPopupEvent()
    }

    /**
     * Undoes what popupShown did: closes the popup with the manager, resumes through the notifier
     * and ends the popup event as cancelled.
     */
    override fun popupCancelled() {
        Log.d("TTPRewardedInterImpl", "popupCancelled: ")
        if (mPopupMgr != null) {
            mPopupMgr.onClose(TTPsourceType.TTP_REWARDED_INTERSTITIAL_POPUP)
        }

        if (mPopupNotifier != null) {
            mPopupNotifier.requestPopupAction(
                PopupNotifier.Action.RESUME,
                TTPRewardedInterstitialsImpl::class.simpleName
            )
        }
        endPopupEvent(true)
    }

    /**
     * A consent change re-runs initAdmob, which starts AdMob and the first load once consent is no
     * longer UNKNOWN.
     */
    override fun onConsentUpdate() {
        Log.d("TTPRewardedInterImpl", "onConsentUpdate")
        initAdmob()
    }

    /**
     * This instance's entry in mListeners ignores readiness changes; only the external delegate
     * uses them.
     */
    override fun adIsReady() {

    }

    override fun adIsNotReady() {

    }

    /**
     * Applies remote settings and then lifts the remote wait. A null parameters object still
     * clears the wait and triggers a load attempt.
     */
    override fun onRemoteConfigReady(parameters: JSONObject?) {
        Log.d("TTPRewardedInterImpl", "onRemoteConfigReady:parameters=$parameters")
        parameters?.let {
            val key = it.optString("rewardedInterAdMobKey")
            if (!key.isNullOrBlank()) mKey = key
            // The default is !mEnabled, so a missing "disableAds" leaves mEnabled unchanged. true
            // turns it off, and false turns it on.
            mEnabled = !it.optBoolean("disableAds", !mEnabled)
            // The key "disable" or an empty key also turns loading off, even when "disableAds" is
            // false.
            if (mKey != null && (mKey!!.isEmpty() || mKey.equals("disable"))) {
                mEnabled = false
            }
            if (!mEnabled) {
                Log.v("TTPRewardedInterImpl", "disabling due to remote configuration")
            }
        }
        Log.v("TTPRewardedInterImpl" ,"onRemoteConfigUpdate: key = $mKey")

        mWaitForRemote = false
        handleCaching()
    }

    override fun getServiceVersion(): String {
        return TTPUtils.parseServiceVersion("4.2.0.2.2")
    }

    /**
     * Only updates the flag. isReady reads it on its next call.
     */
    override fun noAdsPurchased(value: Boolean) {
        Log.d("TTPRewardedInterImpl", "noAdsPurchased:value=$value")
        mNoAdsPurchased = value
    }

    /**
     * Runs for this instance from show on the UI thread. It records the show with the popup
     * manager and pauses through the notifier.
     */
    override fun onShown() {
        if (mPopupMgr != null) {
            mPopupMgr.onShow( TTPsourceType.TTP_REWARDED_INTERSTITIAL, mLocation, mAdNetwork ?: "admob-unknown")
        }
        if (mPopupNotifier != null) {
            mPopupNotifier.requestPopupAction(
                PopupNotifier.Action.PAUSE,
                TTPRewardedInterstitialsImpl::class.simpleName
            )
        }
    }

    /**
     * Reached through mListeners from dismissAds. It closes with the popup manager and resumes
     * through the notifier, undoing onShown.
     */
    override fun onClosedWithResult(ilrdData: JSONObject?) {
        if (mPopupMgr != null) {
            mPopupMgr.onClose(TTPsourceType.TTP_REWARDED_INTERSTITIAL)
        }
        if (mPopupNotifier != null) {
            mPopupNotifier.requestPopupAction(
                PopupNotifier.Action.RESUME,
                TTPRewardedInterstitialsImpl::class.simpleName
            )
        }
    }

    /**
     * Reached through mListeners when show finds the ad not Cached. It forwards the failure to the
     * popup manager.
     */
    override fun onShowFailed() {
        if (mPopupMgr != null) {
            mPopupMgr.onShowFailed(TTPsourceType.TTP_REWARDED_INTERSTITIAL)
        }
    }

    /**
     * The registration in init is required for consent updates; the TTID itself is not used here.
     */
    override fun onReceivedTTID(ttid: String?) {
    }

}
