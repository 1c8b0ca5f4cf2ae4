package com.adobe.symposium2017.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adobe.symposium2017.AppTestSupport;
import com.adobe.symposium2017.collectionview.CollectionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.Callable;

import stubserver.ContentServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An HTML article opened from its card loads from its local folder in the app's web view; when
 * the page finishes it is told it appears.
 */
@RunWith(RobolectricTestRunner.class)
public class HtmlArticleTest {

    private ContentServer _server;

    @Before
    public void setUp() {
        _server = ContentServer.start();
    }

    @After
    public void tearDown() {
        _server.stop();
    }

    @Test
    public void articleLoadsFromItsLocalFolderAndAppears() throws Exception {
        final Activity activity = AppTestSupport.launch(CollectionActivity.class, new Intent(Intent.ACTION_MAIN)).get();
        AppTestSupport.waitUntil("cards shown", 20, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return findText(activity.getWindow().getDecorView(), "HTML article") != null;
            }
        });
        ((View) findText(activity.getWindow().getDecorView(), "HTML article").getParent().getParent()).performClick();
        final DpsSystemWebView[] web = new DpsSystemWebView[1];
        AppTestSupport.waitUntil("article page loaded", 30, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                web[0] = find(activity.getWindow().getDecorView());
                return web[0] != null && shadowOf(web[0]).getLastLoadedUrl() != null;
            }
        });
        String url = shadowOf(web[0]).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:") && url.endsWith("index.html") && new File(Uri.parse(url).getPath()).isFile());

        // The host's web engine reports the page finished.
        web[0].getWebViewClient().onPageFinished(web[0], url);
        AppTestSupport.waitUntil("onAppear", 10, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return String.valueOf(shadowOf(web[0]).getLastEvaluatedJavascript()).contains("window.onAppear()");
            }
        });
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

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
