/*
 * Controls the background audio held by MediaPlaybackManager. Each start command reads its intent
 * action: with no background playable, or on STOP, it clears the playable and stops itself.
 * TOGGLE, PLAY and PAUSE act on the playable's delegate, and the notification is then rebuilt to
 * match the resulting state. The notification's buttons send TOGGLE and STOP back to this service
 * through pending intents. While audio plays the service runs in the foreground with an ongoing
 * notification; when paused it leaves the foreground but keeps a dismissible notification under
 * the same id.
 */
package com.adobe.symposium2017.content.overlays;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.content.MediaPlaybackManager;
import com.adobe.symposium2017.content.delegates.IPlayable;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;

import javax.inject.Inject;

/**
 * Keeps the background audio of MediaPlaybackManager going: runs the toggle/stop/play/pause
 * actions (from media buttons and the notification) on it and shows it in an ongoing notification
 * with play/pause and close buttons while it plays or is paused. Stopping clears the background
 * audio and ends the service.
 */
public class BackgroundAudioService extends Service {
    /**
     * startForeground and notify share this id, so each notification replaces the previous one.
     */
    static final int NOTIFICATION_ID = 4242;
    private static final String CHANNEL_ID = "background_audio";

    @Inject MediaPlaybackManager _mediaManager;
    @Inject OverlayFactory _overlayFactory;

    @Override
    public void onCreate() {
        super.onCreate();
        // The injected fields are set here, before any onStartCommand uses them.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AudioPlayable playable = _mediaManager.getBackgroundAudioPlayable();
        // A restart with a null intent has no action, so nothing is played or paused; only the
        // notification is refreshed.
        String action = intent == null ? null : intent.getAction();
        DpsLog.d(DpsLogCategory.AUDIO, "BackgroundAudioService %s (%s)", action, playable == null ? null : playable.getAudioOverlay().id);
        if (playable == null || "STOP_BACKGROUND_AUDIO".equals(action)) {
            if (playable != null) {
                _mediaManager.setBackgroundAudioPlayable(null);
            }
            // Passing true also removes the notification.
            stopForeground(true);
            stopSelf();
            // START_NOT_STICKY means the system does not recreate the service after killing it.
            return START_NOT_STICKY;
        }
        IPlayable player = playable.getPlayDelegate();
        if ("TOGGLE_BACKGROUND_AUDIO".equals(action)) {
            if (player.getPlayState() == IPlayable.PlayState.PLAYING) {
                player.pause();
            } else {
                player.play();
            }
        } else if ("PLAY_BACKGROUND_AUDIO".equals(action)) {
            player.play();
        } else if ("PAUSE_BACKGROUND_AUDIO".equals(action)) {
            player.pause();
        }
        showNotification(playable);
        return START_NOT_STICKY;
    }

    private void showNotification(AudioPlayable playable) {
        // The state is read after the action has run, so the icon shows the new state.
        boolean playing = playable.getPlayDelegate().getPlayState() == IPlayable.PlayState.PLAYING;
        RemoteViews views = _overlayFactory.getViewForAudioNotification();
        views.setTextViewText(R.id.audio_notification_title, playable.getDisplayTitle());
        views.setTextViewText(R.id.audio_notification_subtitle, playable.getDisplaySubtext());
        views.setImageViewResource(R.id.audio_notification_toggle, playing ? R.drawable.ic_media_pause : R.drawable.ic_media_play);
        // Each button has its own request code (1 for toggle, 2 for close), giving each its own
        // pending intent.
        views.setOnClickPendingIntent(R.id.audio_notification_toggle, actionIntent("TOGGLE_BACKGROUND_AUDIO", 1));
        views.setOnClickPendingIntent(R.id.audio_notification_close, actionIntent("STOP_BACKGROUND_AUDIO", 2));

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = _overlayFactory.getBuilderForAudioNotification(this);
        // Android O and later require a channel; creating one that already exists does not change
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.background_audio_channel), NotificationManager.IMPORTANCE_LOW));
            builder.setChannelId(CHANNEL_ID);
        }
        // Ongoing only while playing, so a paused notification can be swiped away.
        Notification notification = builder
                .setSmallIcon(R.drawable.ic_audio_notification)
                .setContent(views)
                .setOngoing(playing)
                .build();
        if (playing) {
            startForeground(NOTIFICATION_ID, notification);
        } else {
            // Passing false leaves the notification shown, and notify then updates it in place.
            stopForeground(false);
            manager.notify(NOTIFICATION_ID, notification);
        }
    }

    private PendingIntent actionIntent(String action, int requestCode) {
        Intent intent = new Intent(this, BackgroundAudioService.class).setAction(action);
        // FLAG_UPDATE_CURRENT refreshes an existing pending intent for the same request instead of
        // making a new one.
        return PendingIntent.getService(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
