// Stand-in for Apache Cordova's org.apache.cordova.engine.SystemWebViewEngine (the served AARs need AndroidX).
package org.apache.cordova.engine;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.PluginManager;

/**
 * Engine over an android.webkit.WebView. It exposes the JS-to-native bridge that cordova.js calls
 * (window.cordovaNativeBridge.exec) and runs result scripts in the page on the main thread.
 */
public class SystemWebViewEngine implements CordovaWebViewEngine {

    /** Name of the bridge object in the page; assets/www/cordova.js uses it. */
    public static final String BRIDGE_NAME = "cordovaNativeBridge";

    protected final WebView webView;
    protected final CordovaPreferences preferences;
    protected CordovaWebView parentWebView;
    protected CordovaInterface cordova;
    protected PluginManager pluginManager;
    private final Handler _mainHandler = new Handler(Looper.getMainLooper());

    public SystemWebViewEngine(WebView webView, CordovaPreferences preferences) {
        this.webView = webView;
        this.preferences = preferences;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public void init(CordovaWebView parentWebView, CordovaInterface cordova, PluginManager pluginManager) {
        this.parentWebView = parentWebView;
        this.cordova = cordova;
        this.pluginManager = pluginManager;
        webView.getSettings().setJavaScriptEnabled(true);
        if (preferences.getBoolean("DisallowOverscroll", false)) {
            webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        webView.addJavascriptInterface(new Bridge(), BRIDGE_NAME);
    }

    @Override
    public View getView() {
        return webView;
    }

    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public void evaluateJavascript(final String js) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.evaluateJavascript(js, null);
        } else {
            _mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript(js, null);
                }
            });
        }
    }

    @Override
    public void destroy() {
        webView.destroy();
    }

    /**
     * Passes a page event to the CordovaInterface, once the engine is initialised.
     */
    void postMessage(String id, Object data) {
        if (cordova != null) {
            cordova.onMessage(id, data);
        }
    }

    /**
     * The page's way in. Calls arrive on the web view's bridge thread and run on the main thread,
     * where plug-ins may touch views; plug-ins move long work to a background thread themselves.
     */
    public class Bridge {
        @JavascriptInterface
        public void exec(final String service, final String action, final String callbackId, final String argsJson) {
            _mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    pluginManager.exec(service, action, callbackId, argsJson);
                }
            });
        }
    }
}
