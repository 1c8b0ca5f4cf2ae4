/*
 * Cordova system engine that forwards each DpsCordovaWebViewEngine call to the DpsSystemWebView it
 * wraps, such as content loading, lifecycle, layout and scroll listeners. The constructor builds
 * the Cordova engine, hands this engine to the view through initEngine, and only afterwards stores
 * the view. Calls from initEngine back into the forwarding methods would therefore find
 * _dpsSystemWebView still null.
 */
package com.adobe.symposium2017.webview;

import android.view.ViewGroup;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;

import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.engine.SystemWebViewEngine;

public class DpsSystemWebViewEngine extends SystemWebViewEngine implements DpsCordovaWebViewEngine {

    private final DpsSystemWebView _dpsSystemWebView;

    public DpsSystemWebViewEngine(DpsSystemWebView webView, CordovaPreferences preferences) {
        super(webView, preferences);
        DpsLog.d(DpsLogCategory.PERFORMANCE, "WebViewEngine Init");

        // The view gets its reference to this engine before the field below is assigned, while the
        // Cordova superclass is already set up.
        webView.initEngine(this);

        DpsLog.d(DpsLogCategory.PERFORMANCE, "WebViewEngine Init Done");
        _dpsSystemWebView = webView;
    }

    @Override
    public void preLoadContent() {
        _dpsSystemWebView.preLoadContent();
    }

    @Override
    public boolean loadContent(String strOrigUrl) {
        return _dpsSystemWebView.loadContent(strOrigUrl);
    }

    @Override
    public void unloadContent() {
        _dpsSystemWebView.unloadContent();
    }

    @Override
    public void onResume() {
        _dpsSystemWebView.onResume();
    }

    @Override
    public void onPause() {
        _dpsSystemWebView.onPause();
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        _dpsSystemWebView.setLayoutParams(params);
    }

    @Override
    public void addScrollListener(DpsAbstractWebView.ScrollListener scrollListener) {
        _dpsSystemWebView.addScrollListener(scrollListener);
    }

    @Override
    public void removeScrollListener(DpsAbstractWebView.ScrollListener scrollListener) {
        _dpsSystemWebView.removeScrollListener(scrollListener);
    }

    /**
     * The client comes from the wrapped view, which gives callers the DpsSystemWebViewClient type.
     */
    @Override
    public DpsSystemWebViewClient getWebViewClient() {
        return _dpsSystemWebView.getWebViewClient();
    }

    public DpsSystemWebView getWebView() {
        return _dpsSystemWebView;
    }
}
