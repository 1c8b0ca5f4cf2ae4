/*
 * Robolectric tests of the app's MediaPlaybackManager, taken from the application graph. Media
 * buttons go through a fresh instance of the receiver that the manifest declares for
 * ACTION_MEDIA_BUTTON. Each resulting background-audio service start is read off the shadow
 * application's queue. Noisy-audio handling is checked by playing audio through Robolectric's
 * shadow media player, broadcasting ACTION_AUDIO_BECOMING_NOISY, and reading the play state once
 * the main looper has run.
 */
package com.adobe.symposium2017.content;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.view.KeyEvent;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.articlemodel.AudioOverlay;
import com.adobe.symposium2017.content.delegates.IPlayable;
import com.adobe.symposium2017.content.overlays.AudioPlayable;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.utils.CoreTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Media button broadcasts delivered to the manifest's receiver reach the app's background audio:
 * a released key is forwarded to the background audio service as its action. Audio becoming noisy
 * (headphones unplugged), broadcast to whoever registered for it, pauses the playing audio.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPlaybackManagerTest {

    @After
    public void tearDown() throws Exception {
        // Runs after every test, whether it passed or failed.
        CoreTestSupport.endProcess();
    }

    @Test
    public void mediaButtonsReachTheBackgroundAudioService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaPlaybackManager manager = MainApplication.getApplication().getApplicationGraph().get(MediaPlaybackManager.class);
        // Setting a background playable starts the service at once with the notification update
        // action, as the next line checks.
        manager.setBackgroundAudioPlayable(new AudioPlayable(app, new AudioOverlay("audio-1"), "Title", "Subtext",
                MainApplication.getApplication().getApplicationGraph().get(SignalFactory.class)));
        // getNextStartedService takes the intent off the shadow queue, so each later check sees
        // only starts made since.
        assertEquals("UPDATE_BACKGROUND_AUDIO_NOTIFICATION", shadowOf(app).getNextStartedService().getAction());

        // A key press (DOWN) starts no service; only the matching release is forwarded.
        press(app, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertNull(shadowOf(app).getNextStartedService());
        // HEADSETHOOK released maps to the same toggle action as play/pause.
        press(app, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
        assertEquals("TOGGLE_BACKGROUND_AUDIO", shadowOf(app).getNextStartedService().getAction());
        press(app, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_STOP);
        assertEquals("STOP_BACKGROUND_AUDIO", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void audioBecomingNoisyPausesTheForegroundAndTheBackgroundAudio() {
        Application app = RuntimeEnvironment.getApplication();
        MediaPlaybackManager manager = MainApplication.getApplication().getApplicationGraph().get(MediaPlaybackManager.class);
        AudioPlayable foreground = playable(app, "audio-1");
        // The foreground audio is handed to the manager as focus content, with null for the second
        // argument.
        manager.setFocusContent(foreground, null);
        assertEquals(IPlayable.PlayState.PAUSED, playThenGetNoisy(app, foreground));

        AudioPlayable background = playable(app, "audio-2");
        manager.setBackgroundAudioPlayable(background);
        assertEquals(IPlayable.PlayState.PAUSED, playThenGetNoisy(app, background));
    }

    /** Plays the audio as an audio overlay does once the manager holds it, then unplugs the headphones. */
    private static IPlayable.PlayState playThenGetNoisy(Application app, AudioPlayable audio) {
        // Runs the main looper after play so the player's posted callbacks finish before PLAYING
        // is checked. That check also ensures the later pause comes from the broadcast and not
        // from a failed start.
        audio.play();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(IPlayable.PlayState.PLAYING, audio.getPlayState());
        // The broadcast goes to any receiver registered for this action; the looper is run again
        // so its handler completes before the state is read.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return audio.getPlayState();
    }

    private static AudioPlayable playable(Application app, String id) {
        AudioOverlay overlay = new AudioOverlay(id);
        // Each id gets its own URI, so the foreground and the background audio are separate media.
        overlay.uri = Uri.parse("file:///sdcard/" + id + ".mp3");
        // Registers a 60 000 ms duration with no preparation delay for this URI with the shadow
        // player; this is what lets the player open it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, overlay.uri), new ShadowMediaPlayer.MediaInfo(60000, 0));
        return new AudioPlayable(app, overlay, "Title", "Subtext", MainApplication.getApplication().getApplicationGraph().get(SignalFactory.class));
    }

    /**
     * Delivers a media button as a device delivers a broadcast to a manifest receiver: the receiver
     * the manifest names for it, made anew in the running app.
     */
    private static void press(Application app, int action, int keyCode) throws Exception {
        // setPackage limits the query to this app's receivers. The key event travels as the extra.
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.getPackageName())
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode));
        // Exactly one manifest receiver must match. It is created by its class name and called
        // directly, the way the system would create it for a manifest-declared broadcast.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, intent);
    }
}
