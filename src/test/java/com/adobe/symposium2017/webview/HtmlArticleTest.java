/*
 * Drives the real collection screen to open the card labelled 'HTML article'. It then finds the
 * DpsSystemWebView in the activity's view tree and checks the file it loaded and the onAppear and
 * onDisappear scripts it runs. A second test navigates with a navto URI that carries an anchor.
 * find walks the view tree and waitForScript polls the last evaluated script; both run inside
 * waits because the views and scripts arrive later.
 */
package com.adobe.symposium2017.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.adobe.symposium2017.AppTestSupport;
import com.adobe.symposium2017.collectionview.CollectionActivity;
import com.adobe.symposium2017.content.ArticleContentTest;
import com.adobe.symposium2017.utils.ServerProcess;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An HTML article opened from its card loads from its local folder in the app's web view; when
 * the page finishes it is told it appears, and when the reader leaves it that it disappears.
 */
@RunWith(RobolectricTestRunner.class)
public class HtmlArticleTest {

    @Rule
    public final ServerProcess _server = new ServerProcess();

    @Test
    public void articleLoadsFromItsLocalFolderAppearsAndDisappears() throws Exception {
        // Cards arrive from the content server, so the test waits up to 20 for the title text
        // before clicking the card's container two levels up.
        final Activity activity = AppTestSupport.launch(CollectionActivity.class, new Intent(Intent.ACTION_MAIN)).get();
        AppTestSupport.waitUntil("cards shown", 20, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppTestSupport.findText(activity.getWindow().getDecorView(), "HTML article") != null;
            }
        });
        ((View) AppTestSupport.findText(activity.getWindow().getDecorView(), "HTML article").getParent().getParent()).performClick();
        // One-slot array so the Callable below can hand back the view it found.
        final DpsSystemWebView[] web = new DpsSystemWebView[1];
        AppTestSupport.waitUntil("article page loaded", 30, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                web[0] = find(activity.getWindow().getDecorView());
                return web[0] != null && shadowOf(web[0]).getLastLoadedUrl() != null;
            }
        });
        String url = shadowOf(web[0]).getLastLoadedUrl();
        // The loaded URL must be a file: URL to an index.html that exists on disk.
        assertTrue(url, url.startsWith("file:") && url.endsWith("index.html") && new File(Uri.parse(url).getPath()).isFile());

        // The host's web engine reports the page finished.
        web[0].getWebViewClient().onPageFinished(web[0], url);
        // onAppear is evaluated only once the finish is reported, and then asynchronously, hence
        // the wait.
        waitForScript(web[0], "window.onAppear()");

        // Leaving the article tells the page it disappears.
        activity.onBackPressed();
        // The script may run after onBackPressed returns, so it is polled.
        waitForScript(web[0], "window.onDisappear()");
    }

    @Test
    public void aLinkWithAnAnchorOpensTheArticleThere() throws Exception {
        final CollectionActivity activity = ArticleContentTest.openPdf();
        // The navto URI names the article html-1 and keeps its fragment, so the page is expected
        // to load index.html#title.
        ArticleContentTest.context(activity).getNavigationController().handleNavToUri(Uri.parse("navto://html-1#title"));
        AppTestSupport.waitUntil("the article loaded at its anchor", 30, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                DpsSystemWebView web = find(activity.getWindow().getDecorView());
                // String.valueOf turns a null URL into "null", which fails the suffix check
                // instead of throwing.
                return web != null && String.valueOf(shadowOf(web).getLastLoadedUrl()).endsWith("index.html#title");
            }
        });
    }

    /**
     * Polls for up to 10 until the shadow's last evaluated script contains the call; a script that
     * a newer one has already replaced is not seen.
     */
    private static void waitForScript(final DpsSystemWebView web, final String call) throws Exception {
        AppTestSupport.waitUntil(call, 10, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains(call);
            }
        });
    }

    /**
     * Depth-first search in child order; returns the first DpsSystemWebView found, or null if
     * there is none.
     */
    private static DpsSystemWebView find(View view) {
        if (view instanceof DpsSystemWebView) {
            return (DpsSystemWebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                DpsSystemWebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
