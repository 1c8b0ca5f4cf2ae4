/*
 * Launches SettingsActivity under Robolectric and checks both what its preference list shows and
 * what clicking rows does: the usage-tracking toggle, the privacy link and the acknowledgements
 * screen. Rows are found through the SettingsFragment hosted in android.R.id.content and clicked
 * through the ListView's shadow, so a click takes the same item-click path a tap would. A backdoor
 * properties file written before launch checks that its keys reach PreferencesService.
 */
package com.adobe.symposium2017.library.settings;

import android.content.Intent;
import android.preference.Preference;
import android.widget.ListView;

import com.adobe.symposium2017.AppTestSupport;
import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.analytics.AnalyticsTracker;
import com.adobe.symposium2017.utils.CoreTestSupport;
import com.adobe.symposium2017.utils.PreferencesService;

import com.google.common.io.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen that the drawer's SETTINGS item starts, and the acknowledgements screen it
 * leads to.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @After
    public void tearDown() throws Exception {
        CoreTestSupport.endProcess();
    }

    private static SettingsFragment fragment(SettingsActivity activity) {
        // The settings fragment is added to the activity's content container, so it is looked up
        // by that id.
        return (SettingsFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Looks up the preference by its key string, then finds the list row whose adapter item is
     * that very Preference object (compared by identity). Row positions are not fixed, because
     * which rows exist depends on the settings.
     */
    private static void click(SettingsActivity activity, int keyId) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        Preference preference = fragment(activity).findPreference(activity.getString(keyId));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        // Fails the test when the preference is not currently listed, for example one the settings
        // hide.
        throw new AssertionError("no row " + activity.getString(keyId));
    }

    @Test
    public void showsTheRowsTheSettingsCallForAndActsOnThem() throws Exception {
        // Testers' backdoor file, applied to the preferences when the screen opens.
        Files.write("EnableExtensibility=true\nPreflightPublication=demo2\n",
                new File(MainApplication.getAppContext().getExternalFilesDir(null), "backdoor.properties"), StandardCharsets.UTF_8);
        SettingsActivity activity = AppTestSupport.launch(SettingsActivity.class,
                new Intent(MainApplication.getAppContext(), SettingsActivity.class)).get();
        // The collected texts each end with a newline, which the checks below rely on. For
        // example, "Version\n" followed by the version string matches the row's title and its
        // summary together.
        String texts = AppTestSupport.texts(activity.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Allow usage tracking\n"));
        assertTrue(texts, texts.contains("Privacy policy\n"));
        assertTrue(texts, texts.contains("Acknowledgements\n"));
        assertTrue(texts, texts.contains("Version\n" + MainApplication.getViewerVersion() + "\n"));
        // The build row's summary joins the version and the git hash: version 1.2 with hash abc
        // gives "1.2 (abc)".
        assertEquals(MainApplication.getViewerVersion() + " (" + MainApplication.getGitHash() + ")",
                fragment(activity).findPreference(activity.getString(R.string.pref_build)).getSummary());
        // Push is off in the settings; storage, metered download and the endpoint rows never show.
        assertFalse(texts, texts.contains("Push notifications"));
        assertFalse(texts, texts.contains("mobile data"));
        assertFalse(texts, texts.contains("Service endpoint"));

        PreferencesService preferences = MainApplication.getApplication().getApplicationGraph().get(PreferencesService.class);
        assertEquals(Boolean.TRUE, preferences.getBoolean("EnableExtensibility"));
        assertEquals("demo2", preferences.getString("PreflightPublication"));

        AnalyticsTracker tracker = MainApplication.getApplication().getApplicationGraph().get(AnalyticsTracker.class);
        // Reads the starting choice, so the test holds whichever way the stored preference starts;
        // one click must flip it.
        boolean optedIn = tracker.isOptedIn();
        click(activity, R.string.pref_track_usage);
        assertEquals(!optedIn, tracker.isOptedIn());
        // Stored where the tracker reads the choice back on the next start.
        assertEquals(!optedIn, preferences.getBoolean(PreferencesService.ANALYTICS_USAGE_TRACKING_STATUS));

        click(activity, R.string.pref_privacy_policy);
        // Robolectric records started activities instead of running them. getNextStartedActivity
        // takes the next one from that queue, so each click's intent is read right after the
        // click.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The privacy URL points at the stub server's address.
        assertEquals("http://127.0.0.1:18080/privacy.html", browser.getDataString());

        click(activity, R.string.pref_acknowledgement);
        Intent acknowledgements = shadowOf(activity).getNextStartedActivity();
        assertEquals(AcknowledgementActivity.class.getName(), acknowledgements.getComponent().getClassName());
        // Launches the recorded intent so the acknowledgements text is actually rendered.
        AcknowledgementActivity shown = AppTestSupport.launch(AcknowledgementActivity.class, acknowledgements).get();
        String text = AppTestSupport.texts(shown.findViewById(R.id.text_view));
        assertTrue(text, text.contains("ORMLite: ISC License."));
    }
}
