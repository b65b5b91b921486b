/*
 * Prints, rather than asserts, what RewardCampaignCache returns at each step for one unit, so the
 * output can be read beside RewardCampaignCacheTest. Two requests are stored: one with a single
 * old campaign, and one with two campaigns 10 s old. The queries, recordCampaign, clearExpired and
 * notifyCampaigns then run in sequence on the same cache. Unlike the test class it doesn't reset
 * the cache singleton, so it sees whatever the process already stored.
 */
package com.mbridge.msdk.videocommon.a;

import com.mbridge.msdk.b.a_2;
import com.mbridge.msdk.b.b_2;
import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.foundation.entity.b;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Run with: mvn -q test -Dtest=RewardCampaignCacheExample */
@RunWith(RobolectricTestRunner.class)
public class RewardCampaignCacheExample {
    private static CampaignEx campaign(String id, long ageSeconds) {
        CampaignEx c = new CampaignEx();
        c.setId(id);
        c.setTimestamp(System.currentTimeMillis() - ageSeconds * 1000);
        // The notice and URL are the parts the notify key is built from, as
        // RewardCampaignCacheTest's expected key shows.
        c.setRequestIdNotice("notice-" + id);
        c.setCMPTEntryUrl("https://example.com/" + id);
        return c;
    }

    private static String ids(List<CampaignEx> list) {
        List<String> ids = new ArrayList<>();
        // Several queries may return null, which prints as "null" instead of throwing.
        if (list == null) {
            return "null";
        }
        for (CampaignEx c : list) {
            ids.add(c.getId() + "(state " + c.getReadyState() + ")");
        }
        return ids.toString();
    }

    @Test
    public void run() {
        // The SDK's init and the settings from its server: cache timeout 60 s, default 120 s, notify all.
        com.mbridge.msdk.foundation.controller.a.e().a(RuntimeEnvironment.getApplication(), "app-1");
        com.mbridge.msdk.videocommon.d.b.a().a(new com.mbridge.msdk.videocommon.d.a(60_000));
        b_2.a().a("app-1", new a_2(120, 1));
        RewardCampaignCache cache = RewardCampaignCache.getInstance();
        String unit = "unit-1";

        // 600 s is past both age limits configured above, while the 10 s campaigns below are
        // within both.
        cache.insertCampaigns(unit, new ArrayList<>(Arrays.asList(campaign("old", 600))), "req-old", 94);
        CampaignEx shown = campaign("shown", 10);
        cache.insertCampaigns(unit, new ArrayList<>(Arrays.asList(campaign("fresh", 10), shown)), "req-new", 94);
        System.out.println("getCampaigns: " + ids(cache.getCampaigns(unit, 94)));
        List<String> infos = new ArrayList<>();
        for (b info : cache.getCampaignInfos(unit)) {
            infos.add(info.b());
        }
        System.out.println("getCampaignInfos (oldest first): " + infos);
        System.out.println("getReadyCampaigns (60 s): " + ids(cache.getReadyCampaigns(unit, 94, false)));
        System.out.println("getPlctbCampaigns (120 s): " + ids(cache.getPlctbCampaigns(unit, 94, false, "")));
        // Unlike the two queries above, the count doesn't check age.
        System.out.println("countReadyCampaigns (any age): " + cache.countReadyCampaigns(unit, 94, false, ""));
        cache.recordCampaign(shown, unit);
        System.out.println("after recordCampaign(shown): " + ids(cache.getCampaigns(unit, 94)));
        cache.clearExpired(unit);
        System.out.println("after clearExpired: " + ids(cache.getCampaigns(unit, 94)));
        cache.notifyCampaigns(unit, 94);
        System.out.println("notified keys: " + com.mbridge.msdk.videocommon.a_2.a);
        System.out.println("after notifyCampaigns: " + ids(cache.getCampaigns(unit, 94)));
    }
}
