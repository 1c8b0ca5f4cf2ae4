/*
 * Registers a media-button receiver and a lock-screen remote control client with the AudioManager,
 * removes that client again, and sends action intents to the background audio service. The client
 * returned by registerRemoteControlClient is the one to pass to unregisterRemoteControlClient. All
 * calls go through the application context, so none of them depend on an activity's lifetime.
 */
package com.adobe.symposium2017.utils;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RemoteControlClient;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.content.overlays.AudioPlayable;
import com.adobe.symposium2017.content.overlays.BackgroundAudioService;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Media button / lock screen registration and the background audio service.
 */
@Singleton
public class MediaUtils {

    @Inject
    public MediaUtils() {
    }

    /**
     * Sends media buttons to the receiver (a manifest receiver class) and registers a remote
     * control client for them, with play, pause and stop.
     */
    @SuppressWarnings("deprecation")
    public RemoteControlClient registerRemoteControlClient(BroadcastReceiver receiver) {
        Context context = MainApplication.getAppContext();
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The receiver's class, not the instance, names the component, so presses go to the
        // receiver declared for that class.
        ComponentName component = new ComponentName(context, receiver.getClass());
        audioManager.registerMediaButtonEventReceiver(component);
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(component);
        // An explicit broadcast with request code 0, immutable because nothing needs to fill it in
        // later. The system sends it to the component above on each button press.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, mediaButtonIntent, PendingIntent.FLAG_IMMUTABLE);
        RemoteControlClient client = new RemoteControlClient(pendingIntent);
        // Only play, pause, play/pause and stop are advertised to the remote control.
        client.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
                | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE | RemoteControlClient.FLAG_KEY_MEDIA_STOP);
        audioManager.registerRemoteControlClient(client);
        return client;
    }

    @SuppressWarnings("deprecation")
    public void unregisterRemoteControlClient(RemoteControlClient client) {
        AudioManager audioManager = (AudioManager) MainApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.unregisterRemoteControlClient(client);
    }

    /**
     * Sends an action (UPDATE_BACKGROUND_AUDIO_NOTIFICATION, TOGGLE_/STOP_/PLAY_/PAUSE_BACKGROUND_AUDIO)
     * about the background playable to the background audio service.
     */
    public void startBackgroundAudioService(AudioPlayable playable, String action) {
        Context context = MainApplication.getAppContext();
        // An explicit intent whose action picks the operation. startService starts the service if
        // needed and otherwise delivers the intent to the running one.
        Intent intent = new Intent(context, BackgroundAudioService.class).setAction(action);
        context.startService(intent);
    }
}
