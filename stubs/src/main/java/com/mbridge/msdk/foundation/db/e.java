// Stand-in for the MBridge SDK's campaign store (the SDK is not served by Maven Central).
package com.mbridge.msdk.foundation.db;

import android.text.TextUtils;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.foundation.entity.b;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/** Campaigns in the helper's database. Ready state: 0 ready, 2 shown. The queries' two ints are unused. */
public class e {
    private final g h;

    private e(g helper) {
        this.h = helper;
    }

    public static e a(g helper) {
        return new e(helper);
    }

    public List<CampaignEx> a(String unit, int x, int y, int type) {
        return q(u(unit, type));
    }

    /** The campaigns of one request; an empty request id matches every request. */
    public List<CampaignEx> a(String unit, int x, int y, int type, String requestId) {
        return q(u(unit, type).and(c -> TextUtils.isEmpty(requestId) || TextUtils.equals(c.getRequestId(), requestId)));
    }

    public List<CampaignEx> a(String unit, int x, int y, int type, boolean bid) {
        return q(u(unit, type).and(c -> c.isBidCampaign() == bid));
    }

    public void a(String unit, List<CampaignEx> list, String requestId, int type) {
        for (CampaignEx c : list) {
            if (c != null) {
                c.setRequestId(requestId);
                c.setAdType(type);
            }
        }
        b(unit, list);
    }

    /** Stores the campaigns of one request in the given ready state. */
    public void a(List<CampaignEx> list, String unit, String requestId, int readyState) {
        for (CampaignEx c : list) {
            if (c != null) {
                c.setRequestId(requestId);
                c.setReadyState(readyState);
            }
        }
        b(unit, list);
    }

    /**
     * Stores the campaigns with their own request id and type (replacing same id and request); no
     * time means now. A request's info takes its first campaign's time, and plctb as its timeout.
     */
    public void b(String unit, List<CampaignEx> list) {
        long now = System.currentTimeMillis();
        synchronized (h) {
            for (CampaignEx c : list) {
                if (c == null) {
                    continue;
                }
                c.setCampaignUnitId(unit);
                if (c.getTimestamp() <= 0) {
                    c.setTimestamp(now);
                }
                String requestId = c.getRequestId();
                h.c.removeIf(m(c.getId(), requestId));
                h.c.add(c);
                if (!TextUtils.isEmpty(requestId)) {
                    h.i.computeIfAbsent(unit, k -> new HashMap<>())
                            .putIfAbsent(requestId, new b(requestId, c.getPlctb(), c.getTimestamp()));
                }
            }
        }
    }

    /** Marks the campaign ready. */
    public void e(String id, String requestId) {
        for (CampaignEx c : q(m(id, requestId))) {
            c.setReadyState(0);
        }
    }

    /** Marks the campaign shown, so no longer ready. */
    public void a(String id, String unit, boolean bid, String requestId) {
        for (CampaignEx c : q(m(id, requestId).and(x -> TextUtils.equals(x.getCampaignUnitId(), unit)))) {
            c.setReadyState(2);
        }
    }

    public void b(String id, String requestId) {
        r(m(id, requestId));
    }

    public void c(String requestId, String unit) {
        synchronized (h) {
            r(c -> TextUtils.equals(c.getCampaignUnitId(), unit) && TextUtils.equals(c.getRequestId(), requestId));
            Map<String, b> infos = h.i.get(unit);
            if (infos != null) {
                infos.remove(requestId);
            }
        }
    }

    /** The unit's request infos, oldest first. */
    public List<b> d(String unit) {
        synchronized (h) {
            List<b> list = new ArrayList<>(h.i.getOrDefault(unit, new HashMap<>()).values());
            list.sort(Comparator.comparingLong(b::e));
            return list;
        }
    }

    public ConcurrentHashMap<String, b> e(String unit) {
        synchronized (h) {
            return new ConcurrentHashMap<>(h.i.getOrDefault(unit, new HashMap<>()));
        }
    }

    /** Deletes the unit's campaigns and request infos stored before the time. */
    public void a(long time, String unit) {
        synchronized (h) {
            r(c -> TextUtils.equals(c.getCampaignUnitId(), unit) && c.getTimestamp() < time);
            Map<String, b> infos = h.i.get(unit);
            if (infos != null) {
                infos.values().removeIf(info -> info.e() < time);
            }
        }
    }

    /** The campaigns to notify: the unit's of that type that are not ready, with the flag only bid ones. */
    public List<CampaignEx> b(String unit, int type, boolean bid) {
        return q(n(unit, type, bid));
    }

    public void a(String unit, int type, boolean bid) {
        r(n(unit, type, bid));
    }

    private static Predicate<CampaignEx> u(String unit, int type) {
        return c -> TextUtils.equals(c.getCampaignUnitId(), unit) && c.getAdType() == type;
    }

    private static Predicate<CampaignEx> m(String id, String requestId) {
        return c -> TextUtils.equals(c.getId(), id) && TextUtils.equals(c.getRequestId(), requestId);
    }

    private static Predicate<CampaignEx> n(String unit, int type, boolean bid) {
        return u(unit, type).and(c -> c.getReadyState() != 0 && (!bid || c.isBidCampaign()));
    }

    private List<CampaignEx> q(Predicate<CampaignEx> p) {
        synchronized (h) {
            List<CampaignEx> list = new ArrayList<>();
            for (CampaignEx c : h.c) {
                if (p.test(c)) {
                    list.add(c);
                }
            }
            return list;
        }
    }

    private void r(Predicate<CampaignEx> p) {
        synchronized (h) {
            h.c.removeIf(p);
        }
    }
}
