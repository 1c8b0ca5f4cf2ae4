package com.adobe.symposium2017.push;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import javax.inject.Inject;

/**
 * Fetches the GCM token, registers it with RPS and subscribes to topics, then broadcasts
 * PushRegistrationComplete whatever the outcome. IntentService runs this on a worker thread, so
 * the blocking network calls are allowed here.
 */
public class RegistrationIntentService extends IntentService {

    @Inject
    SettingsService _settingsService;

    @Inject
    PushService _pushService;

    /**
     * Each entry is subscribed as "/topics/" plus its name, giving "/topics/global".
     */
    private static final String[] TOPICS = {"global"};

    /**
     * Android creates the service through this constructor, so it injects its own fields.
     */
    public RegistrationIntentService() {
        super("RegIntentService");
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Returns without sending the completion broadcast.
        if (!_settingsService.isPushEnabled()) {
            return;
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // Initially this call goes out to the network to retrieve the token, subsequent calls
            // are local.
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            DpsLog.i(DpsLogCategory.PUSH, "GCM Registration Token received.");

            // Order matters: the flag below is written true only if the token fetch, this call and
            // every topic subscription finish without an exception.
            sendRegistrationToServer(token);

            // Subscribe to topic channels
            subscribeTopics(token);

            // Record that the generated token has been sent to the server.
            sharedPreferences.edit().putBoolean("pushTokenSentToServer", true).apply();
        } catch (Exception e) {
            DpsLog.d(DpsLogCategory.PUSH, e, "Failed to complete token refresh");
            // If an exception happens while fetching the new token or updating our registration data
            // on a third-party server, this ensures that we'll attempt the update at a later time.
            sharedPreferences.edit().putBoolean("pushTokenSentToServer", false).apply();
        }

        // Notify listeners that registration has completed.
        Intent registrationComplete = new Intent("PushRegistrationComplete");
        // The preference key "pushTokenSentToServer" and this action name must match what
        // PushService's receiver reads and filters on.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * Persist registration to third-party servers.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        _pushService.setGcmToken(token);
        _pushService.registerAppWithRps(token, getString(R.string.gcm_defaultSenderId));
    }

    /**
     * Subscribe to any GCM topics of interest, as defined by the TOPICS constant.
     *
     * @param token GCM token
     * @throws IOException if unable to reach the GCM PubSub service
     */
    private void subscribeTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            // A failure stops the loop, so later topics are not subscribed, and the exception
            // marks the registration as failed.
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }
}
