/*
 * Builds a web view on the collection screen, takes the Cordova bridge object it exposes to
 * JavaScript and calls exec on it the way the page's cordova.exec would. Each call gets a fresh
 * callback id. exec() waits until the web view's last evaluated script mentions that id, then
 * returns that script so the test can match it against an expected status and payload.
 */
package com.adobe.symposium2017.extensibility;

import android.webkit.WebView;

import com.adobe.symposium2017.AppTestSupport;
import com.adobe.symposium2017.utils.ServerProcess;
import com.adobe.symposium2017.webview.WebViewTestSupport;

import org.apache.cordova.engine.SystemWebViewEngine;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The plug-ins named in config.xml answer the page's cordova.exec calls through the web view that
 * the factory builds: results, error codes and rate limits.
 */
@RunWith(RobolectricTestRunner.class)
public class CordovaPluginsTest {

    @Rule
    public final ServerProcess _server = new ServerProcess();
    /**
     * The bridge registered on the web view under Cordova's bridge name; exec calls go straight to
     * the native side through it.
     */
    private SystemWebViewEngine.Bridge _bridge;
    private ShadowWebView _page;
    /**
     * Suffix that makes each callbackId unique, so a reply to an earlier call cannot satisfy the
     * wait for a later one.
     */
    private int _nextId;

    @Before
    public void setUp() throws Exception {
        _page = shadowOf((WebView) WebViewTestSupport.createOnCollectionScreen().getView());
        _bridge = (SystemWebViewEngine.Bridge) _page.getJavascriptInterface(SystemWebViewEngine.BRIDGE_NAME);
    }

    @Test
    public void actionsAnswerThroughCordovaWithTheirResultsAndErrorCodes() throws Exception {
        // The regex pins the tail of the reply script, including a device class of either Phone or
        // Tablet in the payload.
        assertTrue(exec("CQMDevice", "getDeviceInfo", "[]").matches(".*,true,1,\\[\\{\"class\":\"(Phone|Tablet)\"}],false\\);"));
        assertTrue(exec("CQMApplication", "getApplicationInfo", "[]").contains("\"id\":\"com.adobe.symposium2017\""));
        assertTrue(exec("CQMUser", "getUserInfo", "[]").contains("{\"isAuthenticated\":false}"));
        assertTrue(exec("CQMUser", "setAuthToken", "[\"\"]").contains(",false,9,[10],"));
        assertTrue(exec("CQMUser", "signOut", "[]").contains(",false,9,[12],"));
        assertTrue(exec("CQMEntitlement", "restorePurchases", "[]").contains(",false,9,[1],"));
        assertTrue(exec("CQMEntitlement", "purchaseOffer", "[\"\"]").contains(",false,9,[10],"));
        assertTrue(exec("CQMEntitlement", "getOffers", "[\"no-such-collection\"]").contains(",false,9,[61],"));
        // An unknown action answers with a status different from the one the plug-in errors above
        // carry.
        assertTrue(exec("CQMDevice", "noSuchAction", "[]").contains(",false,7,"));
        // refreshSignIn: 10 calls in 60 s, then the quota error.
        for (int i = 0; i < 10; i++) {
            assertTrue(exec("CQMUser", "refreshSignIn", "[]").contains(",true,1,"));
        }
        // The eleventh call inside the window gets the quota error instead of a success.
        assertTrue(exec("CQMUser", "refreshSignIn", "[]").contains(",false,9,[42],"));
    }

    /**
     * Calls the bridge as the page's cordova.exec does and returns the script that answers it.
     */
    private String exec(String service, String action, String args) throws Exception {
        final String callbackId = service + (_nextId++);
        _bridge.exec(service, action, callbackId, args);
        AppTestSupport.waitUntil(service + "." + action, 10, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Matches the id with its quotes around it, so a wait for "CQMUser1" is not
                // satisfied by a reply to "CQMUser12".
                String js = _page.getLastEvaluatedJavascript();
                return js != null && js.contains("\"" + callbackId + "\"");
            }
        });
        return _page.getLastEvaluatedJavascript();
    }
}
