/*
 * Extends the Cordova web view contract with content preload, load and unload, pause and resume,
 * layout, scroll listeners and web view client access; DpsCordovaWebViewImpl implements it.
 */
package com.adobe.symposium2017.webview;

import android.view.ViewGroup;

import org.apache.cordova.CordovaWebView;

public interface DpsCordovaWebView extends CordovaWebView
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
