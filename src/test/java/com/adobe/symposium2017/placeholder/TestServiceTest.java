/*
 * Drives TestService with intents and TestActivity with clicks, then reads the results from the
 * PreferencesService and the shadow notification manager. Each intent action names a setting, such
 * as SKIP_COLLECTION_BROWSE_PAGE for the SkipCollectionBrowsePage preference. An action with no
 * data flips the preference; the first test shows this with a second ENABLE_PEEKABOO_VIEW. The
 * activity hosts two fragments found by container id: a list of check boxes, one per TestSetting,
 * and a file browser over the external files directory. tearDown ends the process after each test.
 */
package com.adobe.symposium2017.placeholder;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.ListView;

import com.adobe.symposium2017.AppTestSupport;
import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.utils.CoreTestSupport;
import com.adobe.symposium2017.utils.PreferencesService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The TestService intents and the test screen its notification opens: both toggle the debug
 * preferences, and the enabled ones show in the ongoing notification.
 */
@RunWith(RobolectricTestRunner.class)
public class TestServiceTest {

    @After
    public void tearDown() throws Exception {
        CoreTestSupport.endProcess();
    }

    private static PreferencesService preferences() {
        return MainApplication.getApplication().getApplicationGraph().get(PreferencesService.class);
    }

    private static Notification notification() {
        NotificationManager manager = (NotificationManager) MainApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks up notification 7357 in the shadow manager; the checks below read its title and
        // content intent from it.
        return shadowOf(manager).getNotification(7357);
    }

    @Test
    public void intentsSetOrToggleTheNamedPreference() {
        Intent intent = new Intent("SKIP_COLLECTION_BROWSE_PAGE", Uri.parse("true"))
                .setClassName(MainApplication.getAppContext(), TestService.class.getName());
        // create then startCommand delivers the intent with start id 1; later calls reuse the same
        // service with new intents and rising start ids.
        ServiceController<TestService> service = Robolectric.buildService(TestService.class, intent).create().startCommand(0, 1);
        assertEquals(Boolean.TRUE, preferences().getBoolean("SkipCollectionBrowsePage"));
        // This intent carries no data, so the preference flips, here to true.
        service.withIntent(new Intent("ENABLE_PEEKABOO_VIEW")).startCommand(0, 2);
        assertEquals(Boolean.TRUE, preferences().getBoolean("EnablePeekabooView"));
        // The title names SKIP_COLLECTION_BROWSE_PAGE while both settings are on.
        assertEquals("SKIP_COLLECTION_BROWSE_PAGE", shadowOf(notification()).getContentTitle().toString());
        // Tapping the notification opens the test screen.
        assertEquals(TestActivity.class.getName(),
                shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName());

        // An unknown action changes nothing; data other than "true" sets false.
        service.withIntent(new Intent("NO_SUCH_SETTING")).startCommand(0, 3);
        // A second ENABLE_PEEKABOO_VIEW without data flips the preference back, which the
        // assertion below shows as false.
        service.withIntent(new Intent("ENABLE_PEEKABOO_VIEW")).startCommand(0, 4);
        service.withIntent(new Intent("SKIP_COLLECTION_BROWSE_PAGE", Uri.parse("yes"))).startCommand(0, 5);
        assertEquals(Boolean.FALSE, preferences().getBoolean("EnablePeekabooView"));
        assertEquals(Boolean.FALSE, preferences().getBoolean("SkipCollectionBrowsePage"));
    }

    @Test
    public void theTestScreenListsTheSettingsAndTogglesThem() {
        TestActivity activity = AppTestSupport.launch(TestActivity.class,
                new Intent(MainApplication.getAppContext(), TestActivity.class)).get();
        ListView list = (ListView) activity.getSupportFragmentManager().findFragmentById(TestActivity.SETTINGS_CONTAINER_ID).getView();
        // The list has one row per TestSetting value, so adding a value changes the expected
        // count.
        assertEquals(TestSetting.values().length, list.getAdapter().getCount());
        // Row 0 is FILL_SCREEN, which the click below writes to the EnableArticleFillScreen
        // preference.
        CheckBox fillScreen = (CheckBox) list.getChildAt(0);
        assertEquals("FILL_SCREEN", fillScreen.getText().toString());
        assertFalse(fillScreen.isChecked());

        fillScreen.performClick();
        assertEquals(Boolean.TRUE, preferences().getBoolean("EnableArticleFillScreen"));
        // The click also starts TestService, which the shadow application records as the next
        // started service.
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(TestService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void theSdcardBrowserOpensDirectoriesAndGoesBackUp() throws Exception {
        File root = MainApplication.getAppContext().getExternalFilesDir(null);
        // mkdirs creates both content and content/story, so the browser's root lists content
        // alone.
        assertTrue(new File(root, "content/story").mkdirs());
        TestActivity activity = AppTestSupport.launch(TestActivity.class,
                new Intent(MainApplication.getAppContext(), TestActivity.class)).get();
        ListView list = (ListView) activity.getSupportFragmentManager().findFragmentById(TestActivity.SDCARD_CONTAINER_ID).getView();
        assertEquals("[content]", names(list));
        // Item 0 is content; opening it lists a .. entry first, then story.
        list.performItemClick(null, 0, 0);
        assertEquals("[.., story]", names(list));
        // Item 0 is now .., which leads back to the root listing.
        list.performItemClick(null, 0, 0);
        assertEquals("[content]", names(list));
    }

    private static String names(ListView list) {
        List<Object> names = new ArrayList<>();
        // Reads the adapter's items rather than child views, so rows that are not laid out are
        // still counted.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(list.getAdapter().getItem(i));
        }
        return names.toString();
    }
}
