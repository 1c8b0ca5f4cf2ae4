// Stand-in for Google Play services' com.google.android.gms.iid.InstanceID (play-services-iid is not served).
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

/**
 * The app instance's identity. Tokens are made locally, one per sender and scope, and kept in
 * SharedPreferences so later calls answer the same token.
 */
public class InstanceID {

    private static final String TAG = "InstanceID";
    private static final String PREFS = "com.google.android.gms.iid.standin";

    private final SharedPreferences _prefs;

    private InstanceID(Context context) {
        _prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /**
     * @param authorizedEntity the sender id
     * @param scope for example GoogleCloudMessaging.INSTANCE_ID_SCOPE
     */
    public synchronized String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (authorizedEntity == null || authorizedEntity.isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        String key = authorizedEntity + "|" + scope;
        String token = _prefs.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "") + ":" + authorizedEntity;
            _prefs.edit().putString(key, token).apply();
            Log.i(TAG, "New token for sender " + authorizedEntity);
        }
        return token;
    }
}
