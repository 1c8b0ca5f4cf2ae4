/*
 * Adapts a DpsCordovaWebViewEngine into a Cordova web view: the base class gets the engine for
 * standard Cordova behaviour, and each extra DpsCordovaWebView method forwards straight to that
 * same engine.
 */
package com.adobe.symposium2017.webview;

import android.view.ViewGroup;

import org.apache.cordova.CordovaWebViewImpl;

public class DpsCordovaWebViewImpl extends CordovaWebViewImpl implements DpsCordovaWebView
{
    /**
     * Same object handed to the superclass, kept here with its wider type so the extra engine
     * methods can be called without casts.
     */
    private final DpsCordovaWebViewEngine _dpsCordovaWebViewEngine;

    public DpsCordovaWebViewImpl(DpsCordovaWebViewEngine cordovaWebViewEngine)
    {
        super(cordovaWebViewEngine);
        this._dpsCordovaWebViewEngine = cordovaWebViewEngine;
    }

    public void preLoadContent()
    {
        _dpsCordovaWebViewEngine.preLoadContent();
    }

    /**
     * Returns the engine's result unchanged; what true or false means is decided by the engine.
     */
    public boolean loadContent(String url)
    {
        return _dpsCordovaWebViewEngine.loadContent(url);
    }

    public void unloadContent()
    {
        _dpsCordovaWebViewEngine.unloadContent();
    }

    public void onResume()
    {
        _dpsCordovaWebViewEngine.onResume();
    }

    public void onPause()
    {
        _dpsCordovaWebViewEngine.onPause();
    }

    public void setLayoutParams(ViewGroup.LayoutParams params)
    {
        _dpsCordovaWebViewEngine.setLayoutParams(params);
    }

    public void addScrollListener(DpsAbstractWebView.ScrollListener listener)
    {
        _dpsCordovaWebViewEngine.addScrollListener(listener);
    }

    public void removeScrollListener(DpsAbstractWebView.ScrollListener listener)
    {
        _dpsCordovaWebViewEngine.removeScrollListener(listener);
    }

    public DpsSystemWebViewClient getWebViewClient()
    {
        return _dpsCordovaWebViewEngine.getWebViewClient();
    }
}
