/*
 * Builds the plugins' service registry once per activity. Host services go in first, then the core
 * objects, then each optional service that the configuration enables. Optional services are
 * created by reflection from their class name, so the core needs no compile-time link to them.
 * Services find each other through the ServiceMap passed to their constructor. The map matches by
 * type in insertion order, so a host service wins over a later one of the same type.
 */
package com.privotec.ttplugins.ttpcore;

import android.app.Activity;

import com.privotec.ttplugins.ttpcore.common.TTPAppInfo;
import com.privotec.ttplugins.ttpcore.common.TTPConfiguration;
import com.privotec.ttplugins.ttpcore.interfaces.RewardedInterstitials;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The start of the plugins. The app's activity creates it with its configuration JSON (one object
 * per service, and "global" for what all share, such as "testDevices") and the services that the
 * host hands in (analytics, billing, privacy settings, a Unity messenger, ...: all optional).
 */
public class TTPServiceManager {
    private static final String REWARDED_INTERSTITIALS_CONFIG = "rewardedInterstitials";
    /**
     * Loaded by name, so this class must declare a constructor taking (ServiceMap, JSONObject)
     * that newInstance can call.
     */
    private static final String REWARDED_INTERSTITIALS_CLASS = "com.privotec.ttplugins.tt_plugins_rewardedinterstitials.TTPRewardedInterstitialsImpl";

    private final ServiceMap mServiceMap = new ServiceMap();

    public TTPServiceManager(Activity activity, JSONObject configuration, Object... hostServices) {
        for (Object hostService : hostServices) {
            // Host services are added first, so getService returns them ahead of anything added
            // below that implements the same type.
            mServiceMap.add(hostService);
        }
        TTPSessionMgr sessionMgr = new TTPSessionMgr();
        mServiceMap.add(new TTPAppInfo(activity));
        mServiceMap.add(new TTPConfiguration(configuration));
        mServiceMap.add(sessionMgr);
        // The lifecycle manager shares the session manager added just above, so the session number
        // read from the map is the one it advances.
        mServiceMap.add(new TTPAppLifeCycleMgr(activity, sessionMgr));
        // A service starts only when the configuration has its object.
        if (configuration.has(REWARDED_INTERSTITIALS_CONFIG)) {
            // The service receives the "global" object, or null when there is none, not its own
            // section. It is created last, so the map it receives already holds the host and core
            // services.
            mServiceMap.add(createService(REWARDED_INTERSTITIALS_CLASS, configuration.optJSONObject("global")));
        }
    }

    public RewardedInterstitials getRewardedInterstitials() {
        // Null unless some registered service implements the interface, for example when the
        // configuration has no rewardedInterstitials object.
        return mServiceMap.getService(RewardedInterstitials.class);
    }

    private Object createService(String className, JSONObject globalConfig) {
        try {
            return Class.forName(className).getDeclaredConstructor(ServiceMap.class, JSONObject.class).newInstance(mServiceMap, globalConfig);
        } catch (ReflectiveOperationException e) {
            // Any reflective failure, including an exception thrown inside the service's
            // constructor, surfaces as an unchecked error from the manager's constructor.
            throw new IllegalStateException("can't create " + className, e);
        }
    }

    /**
     * The services of this run, looked up by any class or interface that they implement.
     */
    public static class ServiceMap {
        private final List<Object> mServices = new ArrayList<>();

        /**
         * Only the manager adds entries. Duplicates are kept, and the earlier one hides the later
         * ones.
         */
        void add(Object service) {
            mServices.add(service);
        }

        /**
         * The first service that is an instance of the type, or null when there is none.
         */
        public <T> T getService(Class<T> type) {
            for (Object service : mServices) {
                // isInstance also accepts subclasses and implemented interfaces; a null entry
                // never matches.
                if (type.isInstance(service)) {
                    return type.cast(service);
                }
            }
            return null;
        }
    }
}
