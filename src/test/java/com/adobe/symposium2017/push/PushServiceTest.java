/*
 * setUp forces SettingsService's private push flag on by reflection. The test launches the app's
 * launch intent into the collection screen and polls until the registration service has been
 * started and the publication has a push endpoint. It then runs that intent service itself, waits
 * for the token-sent preference, and checks the topic subscription and the device POST that the
 * server rule recorded. Finally it opens the settings screen and unticks the push preference,
 * which must clear the token and stop the registration service.
 */
package com.adobe.symposium2017.push;

import android.app.Application;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.adobe.symposium2017.AppTestSupport;
import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.library.settings.SettingsActivity;
import com.adobe.symposium2017.collectionview.CollectionActivity;
import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.model.Publication;
import com.adobe.symposium2017.utils.ServerProcess;
import com.google.android.gms.gcm.GcmPubSub;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubserver.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push with the settings switched on: registration from the collection screen's start, and opting
 * out with the settings toggle.
 */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    @Rule
    public final ServerProcess _server = new ServerProcess();
    private Application _app;

    @Before
    public void setUp() throws Exception {
        _app = RuntimeEnvironment.getApplication();
        // The sample settings keep push off (placeholder ids); a run that needs it switches the
        // computed answer on, as real ids and PushEnabled=true would.
        Field pushEnabled = SettingsService.class.getDeclaredField("_isPushEnabled");
        // The field is private, so access must be opened before it is written.
        pushEnabled.setAccessible(true);
        // Writes the flag on the SettingsService instance held by the application graph, the same
        // instance that get() returns elsewhere in the app.
        pushEnabled.set(MainApplication.getApplication().getApplicationGraph().get(SettingsService.class), Boolean.TRUE);
    }

    @Test
    public void collectionStartRegistersWithThePushEndpointAndTheSettingsToggleOptsOut() throws Exception {
        AppTestSupport.launch(CollectionActivity.class, _app.getPackageManager().getLaunchIntentForPackage(_app.getPackageName()));
        // A one-element array lets the anonymous Callable keep the service intent across polls,
        // because captured locals cannot be reassigned.
        final Intent[] started = new Intent[1];
        AppTestSupport.waitUntil("registration started and publication loaded", 20, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedService takes the intent out of the queue, so it is read only
                // until the first one is found; later polls only wait for the publication.
                if (started[0] == null) {
                    started[0] = shadowOf(_app).getNextStartedService();
                }
                Publication publication = (Publication) MainApplication.getPublication().getCurrent();
                // Both conditions must hold: a started registration service and a publication that
                // carries a push endpoint.
                return started[0] != null && publication != null && publication.getPushEndpointHref() != null;
            }
        });
        assertEquals(RegistrationIntentService.class.getName(), started[0].getComponent().getClassName());
        // Runs the captured intent through a built intent service so that the registration code
        // actually executes, with start id 1.
        Robolectric.buildIntentService(RegistrationIntentService.class, started[0]).create().startCommand(0, 1);

        final PushService pushService = MainApplication.getApplication().getApplicationGraph().get(PushService.class);
        AppTestSupport.waitUntil("token sent", 20, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Registration records its success in the default shared preferences under
                // pushTokenSentToServer.
                return PreferenceManager.getDefaultSharedPreferences(_app).getBoolean("pushTokenSentToServer", false);
            }
        });
        String token = pushService.getGcmToken();
        assertNotNull(token);
        // The same token must be subscribed to the global topic.
        assertEquals(token, GcmPubSub.SUBSCRIPTIONS.get("/topics/global"));
        ContentServer.Recorded post = null;
        // Keeps the last POST to the devices path, so a later registration overrides an earlier
        // one.
        for (ContentServer.Recorded r : _server.requests()) {
            if ("POST".equals(r.method) && r.path.startsWith("/rps/devices")) {
                post = r;
            }
        }
        assertNotNull(post);
        // The tenant header carries the publication id demo.
        assertEquals("demo", post.header("x-tenant-id"));
        String form = new String(post.body, "UTF-8");
        // The body is form-encoded, so the token is compared in its URL-encoded form; the whole
        // body serves as the failure message.
        assertTrue(form, form.contains("deviceToken=" + java.net.URLEncoder.encode(token, "UTF-8")));
        // deviceDimension must be two integers joined by x, such as 1080x1920.
        assertTrue(form, form.matches(".*deviceDimension=\\d+x\\d+.*"));

        // The settings toggle turns push off: registration stops and the token is cleared.
        SettingsActivity settings = AppTestSupport.launch(SettingsActivity.class, new Intent(_app, SettingsActivity.class)).get();
        // The settings fragment is the one placed in the content container.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        CheckBoxPreference toggle = (CheckBoxPreference) fragment.findPreference(_app.getString(R.string.pref_push_notification));
        // The toggle must show push as on before it is clicked.
        assertTrue(toggle.isChecked());
        // performClick with the preference screen toggles the box as a user tap would and runs its
        // change handling.
        toggle.performClick(fragment.getPreferenceScreen());
        assertNull(pushService.getGcmToken());
        // The application shadow records the stopped service, which must be the registration
        // service.
        assertEquals(RegistrationIntentService.class.getName(), shadowOf(_app).getNextStoppedService().getComponent().getClassName());
    }
}
