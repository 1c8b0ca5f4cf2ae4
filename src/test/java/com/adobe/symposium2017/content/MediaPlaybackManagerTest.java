package com.adobe.symposium2017.content;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.articlemodel.AudioOverlay;
import com.adobe.symposium2017.content.overlays.AudioPlayable;
import com.adobe.symposium2017.signal.SignalFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Media button broadcasts delivered to the manifest's receiver reach the app's background audio:
 * a released key is forwarded to the background audio service as its action.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPlaybackManagerTest {

    @Test
    public void mediaButtonsReachTheBackgroundAudioService() {
        Application app = RuntimeEnvironment.getApplication();
        MediaPlaybackManager manager = MainApplication.getApplication().getApplicationGraph().get(MediaPlaybackManager.class);
        manager.setBackgroundAudioPlayable(new AudioPlayable(app, new AudioOverlay("audio-1"), "Title", "Subtext",
                MainApplication.getApplication().getApplicationGraph().get(SignalFactory.class)));
        assertEquals("UPDATE_BACKGROUND_AUDIO_NOTIFICATION", shadowOf(app).getNextStartedService().getAction());

        press(app, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertNull(shadowOf(app).getNextStartedService());
        press(app, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
        assertEquals("TOGGLE_BACKGROUND_AUDIO", shadowOf(app).getNextStartedService().getAction());
        press(app, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_STOP);
        assertEquals("STOP_BACKGROUND_AUDIO", shadowOf(app).getNextStartedService().getAction());
    }

    private static void press(Application app, int action, int keyCode) {
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(new ComponentName(app, MediaPlaybackManager.class))
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
