/*
 * deliver() builds a GCM receive intent carrying message text and an id and feeds it to a fresh
 * listener service; the tests then inspect the notification manager's shadow. Opt-in is first
 * switched off through the preference key, and a message must then show nothing once the service
 * has stopped itself. Opt-in is then switched on through PushService, and the next message must
 * appear. A second test checks that after two messages, index 0 holds the later one and its tap
 * intent carries the later text and id.
 */
package com.adobe.symposium2017.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.adobe.symposium2017.AppTestSupport;
import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.collectionview.CollectionActivity;
import com.adobe.symposium2017.utils.CoreTestSupport;
import com.adobe.symposium2017.utils.PreferencesService;
import com.google.android.gms.gcm.GcmListenerService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A message delivered to the listener service becomes the notification that opens the collection
 * screen, only while the user is opted in to push.
 */
@RunWith(RobolectricTestRunner.class)
public class DpsGcmListenerServiceTest {

    @After
    public void tearDown() throws Exception {
        CoreTestSupport.endProcess();
    }

    @Test
    public void deliveredMessageIsShownOnlyWhileOptedIn() throws Exception {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        PreferencesService preferences = MainApplication.getApplication().getApplicationGraph().get(PreferencesService.class);
        // Writes the opt-in flag directly so that the first message arrives with push switched
        // off.
        preferences.setBoolean(PreferencesService.PUSH_ENABLED_STATUS, false);
        final DpsGcmListenerService service = deliver("ignored");
        // Handling finishes asynchronously; the service stopping itself marks it as done, so the
        // notification count below is final.
        AppTestSupport.waitUntil("message handled", 10, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(service).isStoppedBySelf();
            }
        });
        // Zero posted notifications means that a message arriving while opted out is dropped.
        assertEquals(0, shadowOf(manager).size());

        // Opts in through PushService rather than through the preference written above.
        MainApplication.getApplication().getApplicationGraph().get(PushService.class).setUserPushOptIn(true);
        deliver("Hello readers");
        final NotificationManager m = manager;
        AppTestSupport.waitUntil("notification", 10, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(m).getNotification(0) != null;
            }
        });
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("Hello readers", shadowOf(notification).getContentText().toString());
        // getSavedIntent unwraps the PendingIntent to the intent it would launch.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(CollectionActivity.class.getName(), tap.getComponent().getClassName());
        // The source extra marks the launch as coming from push.
        assertEquals("push", tap.getStringExtra(DpsGcmListenerService.INTENT_SOURCE));
        // The payload's message id carries through to the tap intent; deliver(String) always uses
        // m-1.
        assertEquals("m-1", tap.getStringExtra("adb_m_id"));
    }

    @Test
    public void theNotificationOpensWithTheLatestMessage() throws Exception {
        final NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        MainApplication.getApplication().getApplicationGraph().get(PushService.class).setUserPushOptIn(true);
        final DpsGcmListenerService first = deliver("First");
        // Waiting for the first service to stop makes the second message be handled after it, so
        // the final state belongs to the second.
        AppTestSupport.waitUntil("first message handled", 10, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(first).isStoppedBySelf();
            }
        });
        // The different id m-2 lets the test check that the tap intent follows the newer message.
        deliver("Second", "m-2");
        AppTestSupport.waitUntil("second notification", 10, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Notification notification = shadowOf(manager).getNotification(0);
                return notification != null && "Second".equals(shadowOf(notification).getContentText().toString());
            }
        });
        Intent tap = shadowOf(shadowOf(manager).getNotification(0).contentIntent).getSavedIntent();
        // The tap intent's message extra holds the latest text.
        assertEquals("Second", tap.getStringExtra("message"));
        assertEquals("m-2", tap.getStringExtra("adb_m_id"));
    }

    private DpsGcmListenerService deliver(String message) {
        // Uses the id m-1, which the first test asserts on the tap intent.
        return deliver(message, "m-1");
    }

    private DpsGcmListenerService deliver(String message, String id) {
        // Mimics a GCM payload: the sender in from, the text in message and the id in adb_m_id.
        Intent intent = new Intent(GcmListenerService.ACTION_RECEIVE).putExtra("from", "sender").putExtra("message", message).putExtra("adb_m_id", id);
        // Each call builds a new service instance, creates it and starts it once with start id 1,
        // then returns it so that callers can poll its stop state.
        return Robolectric.buildService(DpsGcmListenerService.class, intent).create().startCommand(0, 1).get();
    }
}
