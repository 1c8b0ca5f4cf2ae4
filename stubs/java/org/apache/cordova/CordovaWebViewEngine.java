// Stand-in for Apache Cordova's org.apache.cordova.CordovaWebViewEngine (the served AARs need AndroidX).
package org.apache.cordova;

import android.view.View;

/**
 * The part of a Cordova web view that renders pages and runs scripts in them.
 */
public interface CordovaWebViewEngine {

    void init(CordovaWebView parentWebView, CordovaInterface cordova, PluginManager pluginManager);

    View getView();

    void loadUrl(String url);

    /** Runs the script in the page on the main thread; callable from any thread. */
    void evaluateJavascript(String js);

    void destroy();
}
