/*
 * Runs the app's DpsSystemWebView, built on the collection screen, through its web view client and
 * JavaScript bridges, reading what it evaluates from the Robolectric shadow's last evaluated
 * script. The first test walks one page's life: asset-served plug-in scripts, which URLs the
 * client takes over, the scripts run on finish and on appear, navigation and HUD changes, an
 * in-app browser, and back navigation. The second test checks how the page's touch reports pick
 * the gesture target.
 */
package com.adobe.symposium2017.webview;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.webkit.WebResourceResponse;

import com.adobe.symposium2017.AppTestSupport;
import com.adobe.symposium2017.utils.ServerProcess;
import com.google.common.io.ByteStreams;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's Cordova web view: plug-in scripts served from assets, link routing, the bridge scripts
 * injected when a page finishes, onAppear, the viewer bridges and a link opened in the app; the
 * page's touch reports (jsEvent) decide whether the page or the viewer takes a gesture.
 */
@RunWith(RobolectricTestRunner.class)
public class DpsSystemWebViewTest {

    /**
     * Each test gets a running content server, and the app's process is ended after it.
     */
    @Rule
    public final ServerProcess _server = new ServerProcess();

    @Test
    public void requestsLinksScriptsAndBridgesOfAPage() throws Exception {
        final DpsSystemWebView web = (DpsSystemWebView) WebViewTestSupport.createOnCollectionScreen().getView();
        final ShadowWebView page = shadowOf(web);
        DpsSystemWebViewClient client = web.getWebViewClient();

        // A script under the article's plugins/ path is answered with the asset at the same
        // relative path under www/, byte for byte.
        WebResourceResponse plugin = client.shouldInterceptRequest(web, "file:///data/article/plugins/cqm/device.js");
        assertEquals(asset("www/plugins/cqm/device.js"), new String(ByteStreams.toByteArray(plugin.getData()), "UTF-8"));
        // Any other path returns null, which leaves the request to the web view.
        assertNull(client.shouldInterceptRequest(web, "file:///data/article/other.js"));

        // false leaves an http link to the web view; true means the client itself handled a file
        // URL that has no page.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://127.0.0.1:18080/help/sign-in.html"));
        assertTrue(client.shouldOverrideUrlLoading(web, "file:///no/such/page.html"));

        client.onPageFinished(web, "file:///data/article/index.html");
        // The shadow keeps only the last script, so this check must come right after
        // onPageFinished and before the next evaluation.
        assertEquals(asset("webview_shared/adobedps_new_windows.js"), page.getLastEvaluatedJavascript());
        client.dispatchOnAppear(web);
        assertTrue(page.getLastEvaluatedJavascript().contains("window.onAppear()"));

        // The navigation bridge answers asynchronously, so the test polls until the page receives
        // navigationChangedSignal with false, and only then checks the view's own flag.
        NavigationHandler navigation = (NavigationHandler) page.getJavascriptInterface("adobeDPSHTMLNative");
        navigation.setViewerNavigationEnabled(false);
        AppTestSupport.waitUntil("navigation change sent to the page", 5, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "adobeDPS.Gesture.navigationChangedSignal.dispatch(false);".equals(page.getLastEvaluatedJavascript());
            }
        });
        assertFalse(web.isViewerNavigationEnabled());

        final Activity activity = web.getDpsWebViewContext().getDpsActivity();
        // toggleNavigationUI, called from the page, hides the activity's action bar later rather
        // than at once.
        navigation.toggleNavigationUI();
        AppTestSupport.waitUntil("the hidden HUD", 5, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !((AppCompatActivity) activity).getSupportActionBar().isShowing();
            }
        });
        DpsWebViewJavascriptInterface viewer = (DpsWebViewJavascriptInterface) page.getJavascriptInterface(DpsSystemWebView.JS_BRIDGE_NAME);
        // openInNewWindow shows an InAppBrowserFragment whose own web view loads the URL; the wait
        // needs the fragment, its web view and the loaded URL.
        viewer.openInNewWindow("http://127.0.0.1:18080/help/sign-in.html");
        AppTestSupport.waitUntil("in-app browser", 5, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                InAppBrowserFragment browser = (InAppBrowserFragment) activity.getFragmentManager().findFragmentByTag(InAppBrowserFragment.FRAGMENT_TAG);
                return browser != null && browser.getWebView() != null
                        && "http://127.0.0.1:18080/help/sign-in.html".equals(shadowOf(browser.getWebView()).getLastLoadedUrl());
            }
        });

        // goto://back on the top-level collection leaves the app's screen.
        assertTrue(client.shouldOverrideUrlLoading(web, "goto://back"));
        // Finishing happens after shouldOverrideUrlLoading returns, so isFinishing is polled.
        AppTestSupport.waitUntil("back navigation", 5, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    @Test
    public void aMoveThePageDoesNotTakeGoesToTheViewer() throws Exception {
        final DpsSystemWebView web = (DpsSystemWebView) WebViewTestSupport.createOnCollectionScreen().getView();
        DpsWebViewJavascriptInterface page = (DpsWebViewJavascriptInterface) shadowOf(web).getJavascriptInterface(DpsSystemWebView.JS_BRIDGE_NAME);
        // A single down event, sent to both the web view and the activity, starts the gesture on
        // each.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        // The finger lands on the page and, below it, on the viewer.
        web.onTouchEvent(down);
        web.getDpsWebViewContext().getDpsActivity().onTouchEvent(down);
        // The last argument false reports that the page did not take the move, so the target later
        // becomes CENTRAL, the viewer.
        page.jsEvent("touchmove", 0, 0, 30, 2, false);
        AppTestSupport.waitUntil("gesture handed to the viewer", 5, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return web.getGestureTarget() == GestureTarget.CENTRAL;
            }
        });

        // A new down starts a fresh gesture; with true the page keeps it, and WEBVIEW is set at
        // once, without a wait.
        web.onTouchEvent(down);
        page.jsEvent("touchmove", 0, 0, 30, 2, true);
        assertEquals(GestureTarget.WEBVIEW, web.getGestureTarget());
    }

    /**
     * Reads an asset of the test application as a UTF-8 string, to compare against what the view
     * served or evaluated.
     */
    private static String asset(String path) throws Exception {
        InputStream in = org.robolectric.RuntimeEnvironment.getApplication().getAssets().open(path);
        return new String(ByteStreams.toByteArray(in), "UTF-8");
    }
}
