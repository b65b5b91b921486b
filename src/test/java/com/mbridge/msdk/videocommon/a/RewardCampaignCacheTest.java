/*
 * Robolectric tests that pin down RewardCampaignCache's behaviour for unit U and ad type T. They
 * cover how stored campaigns are read back and which count as ready by state, age and per-campaign
 * limits. They also cover how removal, expiry, trimming and notification shrink the store, and
 * that an empty unit key gives null or zero. Ages are set by back-dating timestamps in
 * milliseconds, so each test's seconds map directly onto the limits it checks.
 */
package com.mbridge.msdk.videocommon.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mbridge.msdk.b.a_2;
import com.mbridge.msdk.b.b_2;
import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.foundation.entity.b;
import com.mbridge.msdk.videocommon.d.a;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RewardCampaignCacheTest {
    private static final String U = "unit";
    private static final int T = 94;
    private RewardCampaignCache cache;

    /** The host's init, then a fresh singleton over this test's app (so an empty store). */
    @Before
    public void setUp() throws Exception {
        com.mbridge.msdk.foundation.controller.a.e().a(RuntimeEnvironment.getApplication(), "app");
        com.mbridge.msdk.videocommon.d.b.a().a(new a(60_000));
        b_2.a().a("app", null);
        b_2.a().a(new a_2(60, 1));
        // This list is static and read by the notify assertions, so it is emptied here; otherwise
        // entries from earlier tests would break its exact-size checks.
        com.mbridge.msdk.videocommon.a_2.a.clear();
        Field instance = RewardCampaignCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the private static field stops campaigns stored by an earlier test from
        // reaching this one.
        instance.set(null, null);
        cache = RewardCampaignCache.getInstance();
    }

    /**
     * As the tests below show, state 0 is what the ready queries return and state 1 is excluded;
     * the timestamp is back-dated by ageSeconds.
     */
    private static CampaignEx c(String id, long ageSeconds, int readyState, boolean bid) {
        CampaignEx c = new CampaignEx();
        c.setId(id);
        c.setTimestamp(System.currentTimeMillis() - ageSeconds * 1000);
        c.setReadyState(readyState);
        c.setBidCampaign(bid);
        return c;
    }

    /**
     * All campaigns of one call share requestId, so together they form one entry in
     * getCampaignInfos.
     */
    private void put(String requestId, CampaignEx... list) {
        cache.insertCampaigns(U, new ArrayList<>(Arrays.asList(list)), requestId, T);
    }

    private static List<String> ids(List<CampaignEx> list) {
        List<String> ids = new ArrayList<>();
        for (CampaignEx c : list) {
            ids.add(c.getId());
        }
        return ids;
    }

    @Test
    public void m1StoresAndReads() {
        put("r1", c("a", 30, 1, false));
        CampaignEx own = c("b", 20, 0, true);
        own.setRequestId("r2");
        own.setAdType(T);
        cache.insertCampaigns(U, Arrays.asList(own));
        CampaignEx saved = c("c", 10, 1, false);
        saved.setAdType(T);
        cache.saveCampaigns(U, "r3", Arrays.asList(saved));
        // Reads come back in insertion order across all three ways of storing.
        assertEquals(Arrays.asList("a", "b", "c"), ids(cache.getCampaigns(U, T)));
        // Only b was built with bid true, so the bid query returns it alone.
        assertEquals(Arrays.asList("b"), ids(cache.queryCampaigns(U, T, true)));
        // c was built with state 1, yet saveCampaigns stores it with 0.
        assertEquals(0, cache.getCampaigns(U, T).get(2).getReadyState());
        cache.updateCampaign("a", "r1");
        // updateCampaign finds a by id and request id and sets its state from 1 to 0.
        assertEquals(0, cache.getCampaigns(U, T).get(0).getReadyState());
        List<String> requests = new ArrayList<>();
        for (b info : cache.getCampaignInfos(U)) {
            requests.add(info.b());
        }
        // One info per request id, in the order the requests were stored.
        assertEquals(Arrays.asList("r1", "r2", "r3"), requests);
    }

    @Test
    public void m2ReadyCampaignsOfOneBidRequest() {
        put("r1", c("a", 0, 0, true), c("b", 0, 1, true));
        put("r2", c("c", 0, 0, true));
        // Restricting to r1 drops c, and b is dropped for its state 1.
        assertEquals(Arrays.asList("a"), ids(cache.getReadyCampaigns(U, T, true, "r1")));
        // An empty input list gives null, not an empty list.
        assertNull(cache.filterValidCampaigns(new ArrayList<>()));
    }

    @Test
    public void freshnessUsesOwnPlctElseSettingAndReadyOrLoadTimeout() {
        CampaignEx plct20 = c("plct20", 20, 0, false);
        CampaignEx plct40 = c("plct40", 40, 0, false);
        plct20.setPlct(30);
        plct40.setPlct(30);
        CampaignEx loadTimeout = c("loadTimeout", 0, 1, false);
        loadTimeout.setLoadTimeoutState(1);
        put("r1", plct20, plct40, c("age50", 50, 0, false), c("age70", 70, 0, false), c("notReady", 0, 1, false), loadTimeout);
        // plct20 is 20 s old against its own limit of 30 and stays. plct40 is 40 s old, past its
        // own 30, even though 40 s is within the setUp limit. age50 and age70 fall back to that
        // limit, so only age50 stays. notReady is state 1 and drops, but loadTimeout, also state
        // 1, stays because its load-timeout flag is set.
        assertEquals(Arrays.asList("plct20", "age50", "loadTimeout"), ids(cache.getReadyCampaigns(U, T, false)));
        // The same age rules apply, but notReady is kept, so this filter doesn't check the ready
        // state.
        assertEquals(Arrays.asList("plct20", "age50", "notReady", "loadTimeout"),
                ids(cache.filterValidCampaigns(cache.getCampaigns(U, T))));
    }

    @Test
    public void countReadyCampaignsIgnoresAge() {
        CampaignEx loadTimeout = c("loadTimeout", 0, 1, false);
        loadTimeout.setLoadTimeoutState(1);
        put("r1", c("old", 100_000, 0, false), c("new", 0, 0, false), loadTimeout);
        // The expected 2 covers old and new despite old's age; the state-1 campaign isn't counted
        // here even with its load-timeout flag.
        assertEquals(2, cache.countReadyCampaigns(U, T, false, ""));
    }

    @Test
    public void plctbUsesOwnElseAppDefaultElseGlobal() {
        CampaignEx plctb30 = c("plctb30", 50, 0, false);
        CampaignEx plctb60 = c("plctb60", 50, 0, false);
        plctb30.setPlctb(30);
        plctb60.setPlctb(60);
        put("r1", plctb30, plctb60, c("age50", 50, 0, false), c("notReady", 0, 1, false));
        // With the app value at 100: plctb30 is 50 s old against its own 30 and drops, plctb60
        // stays within its own 60, age50 passes under 100, and notReady drops for state 1.
        b_2.a().a("app", new a_2(100, 1));
        assertEquals(Arrays.asList("plctb60", "age50"), ids(cache.getPlctbCampaigns(U, T, false, "")));
        b_2.a().a("app", null);
        // With the app value cleared, the global value, now 10, applies: age50 drops, while
        // plctb60 still uses its own limit.
        b_2.a().a(new a_2(10, 1));
        assertEquals(Arrays.asList("plctb60"), ids(cache.getPlctbCampaigns(U, T, false, "")));
    }

    @Test
    public void m3RemovesAndRecords() {
        CampaignEx shown = c("shown", 0, 0, true);
        CampaignEx removed = c("removed", 0, 0, false);
        put("r1", shown, removed, c("kept", 0, 0, false));
        put("r2", c("gone", 0, 0, false));
        put("r3", c("old", 1000, 0, false));
        cache.recordCampaign(shown, U);
        cache.removeCampaign(removed);
        cache.removeCampaignsByRequestId(U, "r2");
        // The cutoff is 500 s ago; old was stamped 1000 s ago so it goes, while the others were
        // stamped now.
        cache.cleanCampaigns(System.currentTimeMillis() - 500_000, U);
        // recordCampaign keeps shown stored; the two removals and the cutoff take removed, gone
        // and old.
        assertEquals(Arrays.asList("shown", "kept"), ids(cache.getCampaigns(U, T)));
        // shown no longer counts as ready after recordCampaign, so only kept is counted.
        assertEquals(1, cache.countReadyCampaigns(U, T, false, ""));
        // r2 and r3 lost all their campaigns and their infos went with them, leaving only r1.
        assertEquals(1, cache.getCampaignInfos(U).size());
    }

    @Test
    public void clearExpiredUsesOwnTimeoutElseAppDefault() {
        CampaignEx ownTimeout = c("ownTimeout", 120, 0, false);
        ownTimeout.setPlctb(600);
        put("r1", c("expired", 120, 0, false));
        put("r2", ownTimeout);
        put("r3", c("fresh", 0, 0, false));
        cache.clearExpired(U);
        // expired, at 120 s, is past the global limit from setUp; ownTimeout, also at 120 s, is
        // within its own plctb of 600; fresh is 0 s old.
        assertEquals(Arrays.asList("ownTimeout", "fresh"), ids(cache.getCampaigns(U, T)));
        // r1 was emptied, so its info is removed too.
        assertEquals(2, cache.getCampaignInfos(U).size());
    }

    @Test
    public void trimCampaignsRemovesOldestBeyondCount() {
        put("r3", c("c", 10, 0, false));
        put("r1", c("a", 30, 0, false));
        put("r2", c("b", 20, 0, false));
        cache.trimCampaigns(U, 5);
        // A limit above the three stored requests removes nothing.
        assertEquals(3, cache.getCampaignInfos(U).size());
        cache.trimCampaigns(U, 1);
        // Trimming goes by campaign age, not insertion order: c was stored first but is the
        // youngest at 10 s, so a and b go.
        assertEquals(Arrays.asList("c"), ids(cache.getCampaigns(U, T)));
    }

    @Test
    public void m4NotifiesAndDropsCampaignsNotReady() {
        CampaignEx shown = c("shown", 0, 2, false);
        shown.setRequestIdNotice("n1");
        shown.setCMPTEntryUrl("url");
        put("r1", shown, c("ready", 0, 0, false));
        cache.notifyCampaigns(U, T);
        // The expected key joins the unit, the campaign id, the request-id notice and the entry
        // URL with underscores.
        assertEquals(Arrays.asList("unit_shown_n1_url"), com.mbridge.msdk.videocommon.a_2.a);
        // The state-2 campaign is dropped after notification; the state-0 one stays.
        assertEquals(Arrays.asList("ready"), ids(cache.getCampaigns(U, T)));
    }

    @Test
    public void notifyOffWithAf0AndBidOnlyWithAf2() {
        put("r1", c("bid", 0, 2, true), c("plain", 0, 2, false));
        b_2.a().a("app", new a_2(60, 0));
        // With the second argument 0, nothing is notified or dropped.
        cache.notifyCampaigns(U, T);
        assertEquals(2, cache.getCampaigns(U, T).size());
        b_2.a().a("app", new a_2(60, 2));
        cache.notifyCampaigns(U, T);
        // With 2, only the bid campaign is notified. The list held nothing before because the
        // first call added no entry.
        assertEquals(1, com.mbridge.msdk.videocommon.a_2.a.size());
        assertEquals(Arrays.asList("plain"), ids(cache.getCampaigns(U, T)));
    }

    @Test
    public void emptyKeyGivesNullOrZero() {
        put("r1", c("a", 0, 0, false));
        // The campaign stored under U doesn't matter: an empty unit gives null from every list
        // query.
        assertNull(cache.getCampaigns("", T));
        assertNull(cache.getReadyCampaigns("", T, false));
        assertNull(cache.getPlctbCampaigns("", T, false, ""));
        assertNull(cache.queryCampaigns("", T, false));
        assertNull(cache.getCampaignInfos(""));
        assertEquals(0, cache.countReadyCampaigns("", T, false, ""));
    }
}
