package com.adobe.symposium2017.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.collectionview.CollectionActivity;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.google.android.gms.gcm.GcmListenerService;

import javax.inject.Inject;

/**
 * Receives GCM downstream messages and turns each into a notification, but only while the user is
 * opted in to push.
 */
public class DpsGcmListenerService extends GcmListenerService {
    @Inject
    PushService _pushService;
    static public String INTENT_SOURCE = "dpsIntentSource";
    static public String PUSH = "push";

    /**
     * Android creates services through this no-argument constructor, not through the object graph,
     * so the injected field is filled here before any message can arrive.
     */
    public DpsGcmListenerService() {
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = data.getString("message");
        // Used only for logging; a missing key is logged as the text NULL.
        String adbId = data.getString("adb_m_id", "NULL");
        DpsLog.d(DpsLogCategory.PUSH, "From: %s", from);
        DpsLog.d(DpsLogCategory.PUSH, "Message: %s", message);
        DpsLog.d(DpsLogCategory.PUSH, "adb_m_id : %s", adbId);

        /**
         * Show a notification only if the user has opted in to push.
         */
        if (_pushService.isUserOptedIn()) {
            sendNotification(message, data);
        }
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param message GCM message received.
     */
    private void sendNotification(String message, Bundle data) {
        Intent intent = new Intent(this, CollectionActivity.class);
        // If CollectionActivity is already in the task, the activities above it are closed instead
        // of a new copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Tags the extras with INTENT_SOURCE=PUSH so the opened activity can tell the launch came
        // from a notification. This writes into the received bundle itself.
        data.putString(INTENT_SOURCE, PUSH);
        intent.putExtras(data);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_announcement_white)
                .setContentTitle(getString(R.string.homeScreenTitle))
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message));

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // A fixed ID means each new message replaces the previous notification rather than adding
        // another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
