// Stand-in for Apache Cordova's org.apache.cordova.CordovaWebView (the served AARs need AndroidX).
package org.apache.cordova;

import android.view.View;

import java.util.List;

/**
 * The Cordova side of a web view: the engine that renders, the plug-ins it hosts and the route
 * that carries plug-in results back to the page.
 */
public interface CordovaWebView {

    void init(CordovaInterface cordova, List<PluginEntry> pluginEntries, CordovaPreferences preferences);

    boolean isInitialized();

    View getView();

    void loadUrl(String url);

    /** Destroys the plug-ins and the engine's view. */
    void handleDestroy();

    PluginManager getPluginManager();

    CordovaWebViewEngine getEngine();

    /** Hands a plug-in result to the page's callback with the given id. */
    void sendPluginResult(PluginResult result, String callbackId);
}
