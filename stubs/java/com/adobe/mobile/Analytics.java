// Stand-in for the analytics SDK's com.adobe.mobile.Analytics (the SDK can't be had here).
package com.adobe.mobile;

import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Tracking calls of the analytics stand-in. Instead of sending hits it keeps them in {@link #HITS}
 * and logs them (tag Config.TAG). Nothing is kept while the privacy status is OPT_OUT.
 */
public final class Analytics {

    /**
     * One tracked state or action.
     */
    public static final class Hit {
        /** "state", "action" or "referrer". */
        public final String type;
        public final String name;
        public final Map<String, Object> contextData;

        Hit(String type, String name, Map<String, Object> contextData) {
            this.type = type;
            this.name = name;
            this.contextData = contextData != null ? new HashMap<>(contextData) : new HashMap<String, Object>();
        }
    }

    /** The hits that would have been sent, oldest first. */
    public static final List<Hit> HITS = Collections.synchronizedList(new LinkedList<Hit>());

    private Analytics() {
    }

    public static void trackState(String state, Map<String, Object> contextData) {
        record("state", state, contextData);
    }

    public static void trackAction(String action, Map<String, Object> contextData) {
        record("action", action, contextData);
    }

    /**
     * Keeps the install referrer of an INSTALL_REFERRER broadcast (its "referrer" extra).
     */
    public static void processReferrer(Context context, Intent intent) {
        Map<String, Object> data = new HashMap<>();
        data.put("referrer", intent.getStringExtra("referrer"));
        record("referrer", intent.getAction(), data);
    }

    /**
     * The analytics visitor id, made once and kept; null before Config.setContext.
     */
    public static String getTrackingIdentifier() {
        return Config.getOrCreateId("trackingIdentifier");
    }

    private static void record(String type, String name, Map<String, Object> contextData) {
        if (Config.isTrackingAllowed()) {
            HITS.add(new Hit(type, name, contextData));
            Config.log("track %s %s %s", type, name, contextData);
        } else {
            Config.log("dropped %s %s (opted out)", type, name);
        }
    }
}
