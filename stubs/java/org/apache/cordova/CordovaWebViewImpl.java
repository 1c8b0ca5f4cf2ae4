// Stand-in for Apache Cordova's org.apache.cordova.CordovaWebViewImpl (the served AARs need AndroidX).
package org.apache.cordova;

import android.view.View;

import org.json.JSONObject;

import java.util.List;

/**
 * CordovaWebView over an engine. init creates the plug-in manager and joins it to the engine;
 * plug-in results reach the page as calls to cordova.callbackFromNative (assets/www/cordova.js).
 */
public class CordovaWebViewImpl implements CordovaWebView {

    protected final CordovaWebViewEngine engine;
    private CordovaInterface _cordova;
    private PluginManager _pluginManager;

    public CordovaWebViewImpl(CordovaWebViewEngine cordovaWebViewEngine) {
        engine = cordovaWebViewEngine;
    }

    @Override
    public void init(CordovaInterface cordova, List<PluginEntry> pluginEntries, CordovaPreferences preferences) {
        if (_cordova != null) {
            throw new IllegalStateException("Already initialized");
        }
        _cordova = cordova;
        _pluginManager = new PluginManager(this, cordova, pluginEntries);
        engine.init(this, cordova, _pluginManager);
        _pluginManager.init();
    }

    @Override
    public boolean isInitialized() {
        return _cordova != null;
    }

    @Override
    public View getView() {
        return engine.getView();
    }

    @Override
    public void loadUrl(String url) {
        engine.loadUrl(url);
    }

    @Override
    public void handleDestroy() {
        if (_pluginManager != null) {
            _pluginManager.onDestroy();
        }
        engine.destroy();
    }

    @Override
    public PluginManager getPluginManager() {
        return _pluginManager;
    }

    @Override
    public CordovaWebViewEngine getEngine() {
        return engine;
    }

    /**
     * NO_RESULT only keeps the page's callback open, so nothing is sent for it.
     */
    @Override
    public void sendPluginResult(PluginResult result, String callbackId) {
        if (result.getStatus() == PluginResult.Status.NO_RESULT) {
            return;
        }
        String js = "window.cordova && cordova.callbackFromNative(" + JSONObject.quote(callbackId) + ","
                + (result.getStatus() == PluginResult.Status.OK) + "," + result.getStatus().ordinal() + ",["
                + result.getMessage() + "]," + result.getKeepCallback() + ");";
        engine.evaluateJavascript(js);
    }
}
