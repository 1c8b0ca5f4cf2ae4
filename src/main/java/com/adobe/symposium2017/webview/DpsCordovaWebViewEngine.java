/*
 * Extends the Cordova engine contract with the same extra calls as DpsCordovaWebView, so
 * DpsCordovaWebViewImpl can forward each of them to the engine it wraps.
 */
package com.adobe.symposium2017.webview;

import android.view.ViewGroup;

import org.apache.cordova.CordovaWebViewEngine;

public interface DpsCordovaWebViewEngine extends CordovaWebViewEngine
{
    void preLoadContent();
    void unloadContent();
    boolean loadContent(String url);
    void onResume();
    void onPause();
    void setLayoutParams(ViewGroup.LayoutParams params);
    void addScrollListener(DpsAbstractWebView.ScrollListener listener);
    void removeScrollListener(DpsAbstractWebView.ScrollListener listener);
    DpsSystemWebViewClient getWebViewClient();
}
