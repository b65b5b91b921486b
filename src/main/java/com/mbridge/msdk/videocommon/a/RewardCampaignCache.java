/*
 * Wraps the campaign store held in campaignDb as a lazily created singleton and filters the
 * CampaignEx lists it returns. Reads query by unit id and ad type and drop null entries. The ready
 * variants also keep only campaigns in an accepted state whose age since getTimestamp fits a
 * per-campaign limit or a default timeout taken from settings. Writes, removals and expiry sweeps
 * are passed on to campaignDb, most after an empty-id or empty-list check. If no Context is
 * available when the instance is built, campaignDb stays null; calls that reach it then end in
 * their catch blocks, while the insert and update methods return early.
 */
package com.mbridge.msdk.videocommon.a;

import android.content.Context;
import android.text.TextUtils;

import com.mbridge.msdk.b.a_2;
import com.mbridge.msdk.b.b_2;
import com.mbridge.msdk.foundation.db.e;
import com.mbridge.msdk.foundation.db.g;
import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.foundation.same.a.d;
import com.mbridge.msdk.foundation.tools.q;
import com.mbridge.msdk.videocommon.d.b;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class RewardCampaignCache {
    /**
     * Built with getName, so the tag is the fully qualified class name.
     */
    private static final String TAG = RewardCampaignCache.class.getName();
    /**
     * Created by the first getInstance call and never reset here, so every caller shares one cache
     * and one campaignDb.
     */
    private static RewardCampaignCache instance = null;
    /**
     * Stays null when the constructor finds no Context or throws; every database call goes through
     * this field.
     */
    private e campaignDb;

    /**
     * Private so getInstance is the only way in. The Context comes from the controller singleton;
     * without one, the null case is passed to q.d and the object is still created.
     */
    private RewardCampaignCache() {
        try {
            Context context = com.mbridge.msdk.foundation.controller.a.e().g();
            if (context != null) {
                g dbHelper = g.a(context);
                this.campaignDb = e.a(dbHelper);
                return;
            }
            q.d(TAG, "RewardCampaignCache get Context is null");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The method lock and the inner class lock are the same monitor, so two threads cannot both
     * see instance as null and build two caches.
     */
    public static synchronized RewardCampaignCache getInstance() {
        synchronized (RewardCampaignCache.class) {
            if (instance == null) {
                instance = new RewardCampaignCache();
            }
            return instance;
        }
    }

    /**
     * Returns null for a null query result, and also for an empty unitId because arrayList is
     * never created then. Otherwise it returns a fresh list in query order with null entries
     * removed.
     */
    public final List<CampaignEx> getCampaigns(String unitId, int adType) {
        ArrayList<CampaignEx> arrayList = null;
        try {
            if (!TextUtils.isEmpty(unitId)) {
                List<CampaignEx> campaigns = this.campaignDb.a(unitId, 0, 0, adType);
                if (campaigns == null) {
                    return null;
                }
                arrayList = new ArrayList<>();
                for (CampaignEx campaignEx : campaigns) {
                    if (campaignEx != null) {
                        arrayList.add(campaignEx);
                    }
                }
            }
            return arrayList;
        } catch (Exception e) {
            e.printStackTrace();
            return arrayList;
        }
    }

    public final void insertCampaigns(String unitId, List<CampaignEx> list, String requestId, int adType) {
        if (TextUtils.isEmpty(unitId) || list == null || list.size() <= 0 || TextUtils.isEmpty(requestId) || this.campaignDb == null) {
            return;
        }
        this.campaignDb.a(unitId, list, requestId, adType);
    }

    public final void insertCampaigns(String unitId, List<CampaignEx> list) {
        if (TextUtils.isEmpty(unitId) || list == null || list.size() <= 0) {
            return;
        }
        e db = this.campaignDb;
        if (db != null) {
            db.b(unitId, list);
        }
    }

    public final void updateCampaign(String campaignId, String requestId) {
        e db = this.campaignDb;
        if (db == null || TextUtils.isEmpty(campaignId)) {
            return;
        }
        db.e(campaignId, requestId);
    }

    /**
     * Same as the four-argument form with an empty requestId, which only takes effect when bid is
     * true.
     */
    public final List<CampaignEx> getReadyCampaigns(String unitId, int adType, boolean bid) {
        return getReadyCampaigns(unitId, adType, bid, "");
    }

    /**
     * cacheTimeout comes from b.a().b(). When no setting exists it stays 0, so campaigns without
     * their own plct are kept only if their age is 0 ms or less.
     */
    public final List<CampaignEx> getReadyCampaigns(String unitId, int adType, boolean bid, String requestId) {
        ArrayList<CampaignEx> arrayList = null;
        try {
            long cacheTimeout = 0;
            com.mbridge.msdk.videocommon.d.a setting = b.a().b();
            if (setting != null) {
                cacheTimeout = setting.d();
            }
            if (!TextUtils.isEmpty(unitId)) {
                // With bid set, the query also filters by requestId; otherwise it uses the overload
                // with a false flag.
                List<CampaignEx> campaigns = bid ? this.campaignDb.a(unitId, 0, 0, adType, requestId) : this.campaignDb.a(unitId, 0, 0, adType, false);
                // Taken once, so every campaign in this pass is aged against the same instant.
                long currentTimeMillis = System.currentTimeMillis();
                if (campaigns == null) {
                    return null;
                }
                arrayList = new ArrayList<>();
                for (CampaignEx campaignEx : campaigns) {
                    // A campaign passes the state check if getReadyState is 0 or
                    // getLoadTimeoutState is 1; either one is enough.
                    if (campaignEx != null && (campaignEx.getReadyState() == 0 || campaignEx.getLoadTimeoutState() == 1)) {
                        // plct is multiplied by 1000 before it is compared with the age in
                        // milliseconds. Example: plct 30 gives 30000, so a campaign stored 20000
                        // ms ago is kept and one stored 45000 ms ago is dropped.
                        long plct = campaignEx.getPlct() * 1000L;
                        long timestamp = currentTimeMillis - campaignEx.getTimestamp();
                        // a campaign's own plct replaces the default cache timeout when set
                        if ((plct > 0 && plct >= timestamp) || (plct <= 0 && cacheTimeout >= timestamp)) {
                            arrayList.add(campaignEx);
                        }
                    }
                }
            }
            return arrayList;
        } catch (Exception e) {
            e.printStackTrace();
            return arrayList;
        }
    }

    /**
     * Applies the same age rule as getReadyCampaigns to a list the caller already has, without the
     * ready-state check. Null or empty input returns null; otherwise the result is a new list of
     * the surviving non-null campaigns, which may be empty.
     */
    public final List<CampaignEx> filterValidCampaigns(List<CampaignEx> list) {
        if (list == null) {
            return null;
        }
        ArrayList<CampaignEx> arrayList = null;
        try {
            long cacheTimeout = 0;
            com.mbridge.msdk.videocommon.d.a setting = b.a().b();
            if (setting != null) {
                cacheTimeout = setting.d();
            }
            long currentTimeMillis = System.currentTimeMillis();
            if (list == null || list.size() <= 0) {
                return null;
            }
            arrayList = new ArrayList<>();
            for (CampaignEx campaignEx : list) {
                if (campaignEx != null) {
                    long plct = campaignEx.getPlct() * 1000L;
                    long timestamp = currentTimeMillis - campaignEx.getTimestamp();
                    if ((plct > 0 && plct >= timestamp) || (plct <= 0 && cacheTimeout >= timestamp)) {
                        arrayList.add(campaignEx);
                    }
                }
            }
            return arrayList;
        } catch (Exception e) {
            e.printStackTrace();
            return arrayList;
        }
    }

    /**
     * Returns the list from campaignDb.d unchanged; an empty unitId or any exception gives null.
     */
    public final List<com.mbridge.msdk.foundation.entity.b> getCampaignInfos(String unitId) {
        try {
            return TextUtils.isEmpty(unitId) ? null : this.campaignDb.d(unitId);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Counts campaigns with getReadyState 0 from the same query getReadyCampaigns uses, but
     * without the age check or the load-timeout alternative. Returns 0 for an empty unitId, a null
     * result or an exception.
     */
    public final int countReadyCampaigns(String unitId, int adType, boolean bid, String requestId) {
        try {
            if (!TextUtils.isEmpty(unitId)) {
                ArrayList<CampaignEx> arrayList = new ArrayList<>();
                List<CampaignEx> campaigns = bid ? this.campaignDb.a(unitId, 0, 0, adType, requestId) : this.campaignDb.a(unitId, 0, 0, adType, false);
                if (campaigns != null) {
                    for (CampaignEx campaignEx : campaigns) {
                        if (campaignEx != null && campaignEx.getReadyState() == 0) {
                            arrayList.add(campaignEx);
                        }
                    }
                    return arrayList.size();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns the query result unfiltered, so null entries and campaigns in any state can appear.
     * Unlike the other readers, an exception's message goes to q.d instead of a printed stack
     * trace.
     */
    public final List<CampaignEx> queryCampaigns(String unitId, int adType, boolean bid) {
        try {
            if (!TextUtils.isEmpty(unitId)) {
                return this.campaignDb.a(unitId, 0, 0, adType, bid);
            }
            return null;
        } catch (Exception e) {
            q.d(TAG, e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Works like getReadyCampaigns, but the per-campaign limit is getPlctb and only getReadyState
     * 0 is accepted. The fallback is w() times 1000, taken from the setting for the current app id
     * or else from b_2.a().b(). Example: plctb 0 and w() 600 give 600000 ms, so a campaign up to
     * ten minutes old is kept.
     */
    public final List<CampaignEx> getPlctbCampaigns(String unitId, int adType, boolean bid, String requestId) {
        ArrayList<CampaignEx> arrayList = null;
        try {
            String appId = com.mbridge.msdk.foundation.controller.a.e().h();
            a_2 appSetting = b_2.a().b(appId);
            long defaultTimeout = (appSetting != null ? appSetting.w() : b_2.a().b().w()) * 1000L;
            if (!TextUtils.isEmpty(unitId)) {
                List<CampaignEx> campaigns = bid ? this.campaignDb.a(unitId, 0, 0, adType, requestId) : this.campaignDb.a(unitId, 0, 0, adType, false);
                long currentTimeMillis = System.currentTimeMillis();
                if (campaigns == null) {
                    return null;
                }
                arrayList = new ArrayList<>();
                for (CampaignEx campaignEx : campaigns) {
                    if (campaignEx != null && campaignEx.getReadyState() == 0) {
                        long plctb = campaignEx.getPlctb() * 1000L;
                        long timestamp = currentTimeMillis - campaignEx.getTimestamp();
                        if ((plctb <= 0 && defaultTimeout >= timestamp) || (plctb > 0 && plctb >= timestamp)) {
                            arrayList.add(campaignEx);
                        }
                    }
                }
            }
            return arrayList;
        } catch (Exception e) {
            e.printStackTrace();
            return arrayList;
        }
    }

    /**
     * For bid campaigns, the unit and request id go to d.b before campaignDb.a is called with the
     * campaign id, unit, bid flag and request id. A null campaign or an empty unitId does nothing.
     */
    public final void recordCampaign(CampaignEx campaignEx, String unitId) {
        try {
            if (campaignEx == null || TextUtils.isEmpty(unitId)) {
                return;
            }
            if (campaignEx.isBidCampaign()) {
                d.b(unitId, campaignEx.getRequestId());
            }
            this.campaignDb.a(campaignEx.getId(), unitId, campaignEx.isBidCampaign(), campaignEx.getRequestId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs a non-empty campaign id; the request id is passed on unchecked.
     */
    public final void removeCampaign(CampaignEx campaignEx) {
        try {
            if (campaignEx == null || TextUtils.isEmpty(campaignEx.getId())) {
                return;
            }
            this.campaignDb.b(campaignEx.getId(), campaignEx.getRequestId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the map from campaignDb.e and removes by request id each entry whose e() time plus its
     * timeout in seconds is already past. A timeout of 0 or less falls back to the app setting's
     * w(), or to 0 when no setting exists; with 0 the entry expires as soon as the current time
     * passes e(). Example: e() at T with d() 60 expires once now exceeds T + 60000 ms.
     */
    public final void clearExpired(String unitId) {
        try {
            if (TextUtils.isEmpty(unitId)) {
                return;
            }
            ConcurrentHashMap<String, com.mbridge.msdk.foundation.entity.b> infoMap = this.campaignDb.e(unitId);
            if (infoMap != null && infoMap.size() > 0) {
                String appId = com.mbridge.msdk.foundation.controller.a.e().h();
                a_2 appSetting = b_2.a().b(appId);
                if (appSetting == null) {
                    appSetting = b_2.a().b();
                }
                long defaultTimeout = appSetting != null ? appSetting.w() : 0L;
                long currentTimeMillis = System.currentTimeMillis();
                for (com.mbridge.msdk.foundation.entity.b info : infoMap.values()) {
                    if (info != null) {
                        long timeout = info.d();
                        if (timeout <= 0) {
                            timeout = defaultTimeout;
                        }
                        // Entries without a request id are skipped, since removal works by request
                        // id.
                        if (info.e() + (timeout * 1000) < currentTimeMillis && !TextUtils.isEmpty(info.b())) {
                            removeCampaignsByRequestId(unitId, info.b());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps at most maxCount entries by removing the first size entries in the order d(unitId)
     * returns them. For example, 7 entries with maxCount of 5 removes indices 0 and 1. If maxCount
     * is at least the count, nothing is removed.
     */
    public final void trimCampaigns(String unitId, int maxCount) {
        try {
            List<com.mbridge.msdk.foundation.entity.b> infos = this.campaignDb.d(unitId);
            if (infos != null && infos.size() > 0) {
                // drop the oldest entries beyond the allowed count
                int size = infos.size() - maxCount;
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        removeCampaignsByRequestId(unitId, infos.get(i).b());
                        // Each trimmed request id is also passed to d.b, the same call
                        // recordCampaign makes for bid campaigns.
                        d.b(unitId, infos.get(i).b());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized on the instance, as are cleanCampaigns and notifyCampaigns. The arguments go to
     * campaignDb.c in reverse order, requestId first.
     */
    public final synchronized void removeCampaignsByRequestId(String unitId, String requestId) {
        try {
            this.campaignDb.c(requestId, unitId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only requestId and the list are checked; unitId is passed as given, along with a final 0.
     */
    public final void saveCampaigns(String unitId, String requestId, List<CampaignEx> list) {
        try {
            if (!TextUtils.isEmpty(requestId) && list != null && list.size() > 0) {
                this.campaignDb.a(list, unitId, requestId, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes time and unitId straight to campaignDb.a; a failure prints the stack trace and sends
     * the message to q.d.
     */
    public final synchronized void cleanCampaigns(long time, String unitId) {
        try {
            this.campaignDb.a(time, unitId);
        } catch (Exception e) {
            e.printStackTrace();
            q.d(TAG, e.getMessage());
        }
    }

    /**
     * The af value from the current app's setting, or from the default setting, decides the work.
     * When af is 0 the method returns at once; otherwise af == 2 becomes the flag for both
     * campaignDb calls. Each returned campaign is passed to com.mbridge.msdk.videocommon.a_2.b as
     * unit id, campaign id, notice request id and CMPT entry URL joined by underscores. Only after
     * that is campaignDb.a called with the same unit, type and flag.
     */
    public final synchronized void notifyCampaigns(String unitId, int adType) {
        a_2 setting;
        try {
            String appId = com.mbridge.msdk.foundation.controller.a.e().h();
            a_2 appSetting = b_2.a().b(appId);
            if (appSetting != null) {
                setting = appSetting;
            } else {
                setting = b_2.a().b();
            }
            int af = setting.af();
            if (af == 0) {
                return;
            }
            List<CampaignEx> campaigns = this.campaignDb.b(unitId, adType, af == 2);
            if (campaigns != null && campaigns.size() > 0) {
                for (CampaignEx campaignEx : campaigns) {
                    String requestIdNotice = campaignEx.getRequestIdNotice();
                    String id = campaignEx.getId();
                    com.mbridge.msdk.videocommon.a_2.b(campaignEx.getCampaignUnitId() + "_" + id + "_" + requestIdNotice + "_" + campaignEx.getCMPTEntryUrl());
                }
            }
            this.campaignDb.a(unitId, adType, af == 2);
        } catch (Exception e) {
            q.d(TAG, e.getMessage());
        }
    }
}
