// Stand-in for Google Play services' com.google.android.gms.gcm.GcmPubSub (play-services-gcm is not served).
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Topic subscriptions. The stand-in has no messaging server, so it records each subscription
 * (topic to token) in {@link #SUBSCRIPTIONS} and the log.
 */
public class GcmPubSub {

    private static final String TAG = "GcmPubSub";
    private static GcmPubSub _instance;

    /** Subscribed topics and the token each was subscribed with. */
    public static final Map<String, String> SUBSCRIPTIONS = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    public static synchronized GcmPubSub getInstance(Context context) {
        if (_instance == null) {
            _instance = new GcmPubSub();
        }
        return _instance;
    }

    /**
     * @param topic must start with "/topics/"
     */
    public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        if (registrationToken == null || registrationToken.isEmpty()) {
            throw new IllegalArgumentException("Invalid registration token");
        }
        if (topic == null || !topic.startsWith("/topics/")) {
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        }
        SUBSCRIPTIONS.put(topic, registrationToken);
        Log.i(TAG, "Subscribed to " + topic);
    }
}
