/*
 * Opens an HTML article by deep link, taps the share menu item, and checks the send intent inside
 * the chooser for its type, its subject and a share link with channel Mail. The MailApp shadow
 * makes the package manager answer every send query with one mail activity. The test then finds
 * the receiver that the activity registered for the chosen-target callback by its action prefix,
 * broadcasts the picked component to it, and waits for an analytics hit that names the Mail
 * channel.
 */
package com.adobe.symposium2017.socialshare;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.adobe.mobile.Analytics;
import com.adobe.symposium2017.AppTestSupport;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.collectionview.CollectionActivity;
import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.utils.ServerProcess;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowApplication;

import java.util.Collections;
import java.util.List;

import static com.adobe.symposium2017.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing the article in focus from the toolbar's share button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SocialShareServiceTest.MailApp.class)
public class SocialShareServiceTest {

    /**
     * A mail app that takes text shares. (Robolectric's own query needs the JRE flavour of Guava,
     * which the app's Android flavour replaces on the class path.)
     */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class MailApp extends ShadowApplicationPackageManager {
        /**
         * Replaces the platform query: ACTION_SEND intents get the single mail match, and every
         * other intent gets an empty list, whatever the flags.
         */
        @Implementation
        protected List<ResolveInfo> queryIntentActivities(Intent intent, int flags) {
            ResolveInfo mail = new ResolveInfo();
            mail.activityInfo = new ActivityInfo();
            // The package and class name match the component broadcast later as the chosen target.
            mail.activityInfo.packageName = "com.google.android.gm";
            mail.activityInfo.name = "com.google.android.gm.ComposeActivityGmail";
            return Intent.ACTION_SEND.equals(intent.getAction()) ? Collections.singletonList(mail) : Collections.<ResolveInfo>emptyList();
        }
    }

    @Rule
    public final ServerProcess _server = new ServerProcess();

    @Test
    public void sharesTheFocusedArticleAndReportsTheChosenTarget() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The deep link's entityRef points at the article html-1 in the demo publication.
        final CollectionActivity activity = AppTestSupport.launch(CollectionActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("dps.demo://open?entityRef=/publication/demo/article/html-1"))).get();
        // Content loads asynchronously, so the wait checks each step of the chain for null and
        // then that the focused element is an Article.
        waitUntil("the article", 60, () -> activity.getFocusCollectionFragment() != null
                && activity.getFocusCollectionFragment().getCollectionContext() != null
                && activity.getFocusCollectionFragment().getCollectionContext().getCollectionElementInFocus().getContentElement() instanceof Article);
        // clickMenuItem runs the activity's menu handling for the share item.
        shadowOf(activity).clickMenuItem(R.id.social_share_button);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent sits inside the chooser as EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/html", share.getType());
        assertEquals("HTML article", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text must contain the share link with the article id, the view ref and the Mail
        // channel; the full text serves as the failure message.
        assertTrue(share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString(), share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString()
                .contains("https://www.adobe.com/ssp?id=html-1&viewRef=/publication/demo/view/home&channel=Mail"));

        // The chooser reports the target the user picked to the activity's receiver.
        String action = null;
        // The exact action is not fixed in this test, so the receiver is found by its
        // social.analytics. prefix, and the last match is kept.
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers())
            if (receiver.getIntentFilter().getAction(0).startsWith("social.analytics."))
                action = receiver.getIntentFilter().getAction(0);
        // Sends the chosen component as EXTRA_CHOSEN_COMPONENT, with the broadcast limited to the
        // app's own package.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).putExtra(Intent.EXTRA_CHOSEN_COMPONENT,
                new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail")));
        // The hit is recorded asynchronously; each poll copies HITS to an array so that the loop
        // walks a snapshot while hits may still be added.
        waitUntil("the share tracked", 5, () -> {
            for (Analytics.Hit hit : Analytics.HITS.toArray(new Analytics.Hit[0]))
                if ("SocialShare".equals(hit.name) && "Mail".equals(hit.contextData.get("dps.share.channel")))
                    return true;
            return false;
        });
    }
}
