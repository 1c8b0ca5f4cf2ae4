/*
 * Each test launches the launcher activity with the opt-in prompt forced on, answers the prompt,
 * then polls the main looper until Analytics.HITS holds the expected hits or a timeout fails the
 * test. setUp must write the setting before the launch, because the prompt is shown while the
 * activity starts. The first test declines, then opts in through the tracker and taps a card. The
 * second test opts in, then follows the collection and article view events through a card tap and
 * a swipe.
 */
package com.adobe.symposium2017.analytics;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.view.View;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.adobe.mobile.MobilePrivacyStatus;
import com.adobe.symposium2017.AppTestSupport;
import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.collectionview.CollectionActivity;
import com.adobe.symposium2017.collectionview.CollectionActivityTest;
import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.utils.PreferencesService;
import com.adobe.symposium2017.utils.ServerProcess;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * With Analytics/ShowOptInDialog on, the first start asks for usage tracking; the answer sets the
 * analytics privacy status, and once opted in a card tap reaches the analytics SDK as ArticleClick
 * with its dps.* context data; opened collections and articles are tracked as viewed.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {

    /**
     * JUnit runs this rule around each test, including setUp, so the server process is up before
     * the app starts loading content.
     */
    @Rule
    public final ServerProcess _server = new ServerProcess();

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        // The sample settings keep the prompt off; a run that asks for it sets the setting.
        Field settings = SettingsService.class.getDeclaredField("_settings");
        // The setting lives in SettingsService's private map. It is set as the string "true" in
        // the graph's shared instance, the same one the app reads.
        settings.setAccessible(true);
        ((Map<String, Object>) settings.get(MainApplication.getApplication().getApplicationGraph().get(SettingsService.class)))
                .put("Analytics/ShowOptInDialog", "true");
    }

    @Test
    public void promptAnswerSetsThePrivacyStatusAndEventsReachTheSdk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Uses the launch intent the system launcher would send. The prompt appears during setup,
        // so it already exists when get() returns.
        final Activity activity = AppTestSupport.launch(CollectionActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).get();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());

        // The negative button declines. The status is polled rather than checked at once, with up
        // to five seconds to apply.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitForStatus(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_OUT);
        // The answer is also stored in the preferences, as false for a decline.
        assertEquals(Boolean.FALSE, MainApplication.getApplication().getApplicationGraph().get(PreferencesService.class)
                .getBoolean(PreferencesService.ANALYTICS_USAGE_TRACKING_STATUS));

        // Opts in through the tracker directly, without a second prompt.
        MainApplication.getApplication().getApplicationGraph().get(AnalyticsTracker.class).setPrivacyStatus(true);
        waitForStatus(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_IN);
        AppTestSupport.waitUntil("cards shown", 20, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppTestSupport.texts(activity.getWindow().getDecorView()).contains("HTML article");
            }
        });
        ((View) AppTestSupport.findText(activity.getWindow().getDecorView(), "HTML article").getParent().getParent()).performClick();
        AppTestSupport.waitUntil("ArticleClick action", 20, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list is locked while it is read, the same lock waitForState takes.
                synchronized (Analytics.HITS) {
                    for (Analytics.Hit hit : Analytics.HITS) {
                        if ("action".equals(hit.type) && "ArticleClick".equals(hit.name)) {
                            // The first ArticleClick action decides. It passes when the printed
                            // key set contains "dps.", for example a key such as dps.article.name.
                            return hit.contextData.keySet().toString().contains("dps.");
                        }
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void openedCollectionsAndArticlesAreTrackedUnderTheirOwnNames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final CollectionActivity activity = AppTestSupport.launch(CollectionActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).get();
        // The positive button opts in. No status wait follows, because the state waits below only
        // pass once hits arrive.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The home collection is expected both as opened and as viewed.
        waitForState("CollectionOpen", "dps.col.name", "home");
        waitForState("CollectionView", "dps.col.name", "home");
        AppTestSupport.waitUntil("cards shown", 20, () -> AppTestSupport.findText(activity.getWindow().getDecorView(), "PDF article") != null);
        ((View) AppTestSupport.findText(activity.getWindow().getDecorView(), "PDF article").getParent().getParent()).performClick();
        waitForState("ArticleView", "dps.article.name", "pdf-1");
        View window = activity.getWindow().getDecorView();
        // The swipe across the middle of the window must bring the next article, html-1, which is
        // tracked as its own ArticleView.
        CollectionActivityTest.swipe(activity, window.getWidth() / 4, window.getHeight() / 2, window.getWidth() / 2);
        waitForState("ArticleView", "dps.article.name", "html-1");
    }

    /** Waits for the state event whose context data has the value under the key. */
    private static void waitForState(final String event, final String key, final String value) throws Exception {
        // The failure message names the event and value, for example "ArticleView of pdf-1", with
        // a 30-second limit.
        AppTestSupport.waitUntil(event + " of " + value, 30, () -> {
            synchronized (Analytics.HITS) {
                for (Analytics.Hit hit : Analytics.HITS) {
                    // Only state hits count, and both dps.event and the given key must match. An
                    // action hit with the same data does not pass.
                    if ("state".equals(hit.type) && event.equals(hit.contextData.get("dps.event")) && value.equals(hit.contextData.get(key))) {
                        return true;
                    }
                }
            }
            return false;
        });
    }

    private static void waitForStatus(final MobilePrivacyStatus status) throws Exception {
        AppTestSupport.waitUntil("privacy status " + status, 5, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares the SDK's own privacy status with the expected one.
                return Config.getPrivacyStatus() == status;
            }
        });
    }
}
