// Stand-in for Apache Cordova's org.apache.cordova.CordovaPlugin (the served AARs need AndroidX).
package org.apache.cordova;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Base of the native plug-ins named in res/xml/config.xml. The PluginManager creates each one with
 * its no-argument constructor, calls initialize once, then routes the page's exec calls to execute.
 */
public class CordovaPlugin {

    public CordovaInterface cordova;
    public CordovaWebView webView;

    /**
     * Sets the fields and then calls initialize.
     */
    final void privateInitialize(CordovaInterface cordova, CordovaWebView webView) {
        this.cordova = cordova;
        this.webView = webView;
        initialize(cordova, webView);
    }

    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
    }

    /**
     * Runs an action from the page. The answer goes through callbackContext, now or later.
     *
     * @return false if the action is unknown; the page then gets an INVALID_ACTION error
     */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
    }

    /** Called when the web view is destroyed. */
    public void onDestroy() {
    }
}
