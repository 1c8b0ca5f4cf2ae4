// Stand-in for Apache Cordova's org.apache.cordova.engine.SystemWebViewClient (the served AARs need AndroidX).
package org.apache.cordova.engine;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient of a SystemWebViewEngine; it reports page starts and finishes to the
 * CordovaInterface as the messages "onPageStarted" and "onPageFinished" (data: the URL).
 */
public class SystemWebViewClient extends WebViewClient {

    protected final SystemWebViewEngine parentEngine;

    public SystemWebViewClient(SystemWebViewEngine parentEngine) {
        this.parentEngine = parentEngine;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        parentEngine.postMessage("onPageStarted", url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        parentEngine.postMessage("onPageFinished", url);
    }
}
