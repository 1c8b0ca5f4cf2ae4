// Stand-in for Apache Cordova's org.apache.cordova.CallbackContext (the served AARs need AndroidX).
package org.apache.cordova;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The page's callback for one exec call. Results are sent until one arrives without keepCallback;
 * later ones are dropped.
 */
public class CallbackContext {

    private static final String TAG = "CallbackContext";

    private final String _callbackId;
    private final CordovaWebView _webView;
    private boolean _finished;

    public CallbackContext(String callbackId, CordovaWebView webView) {
        _callbackId = callbackId;
        _webView = webView;
    }

    public void sendPluginResult(PluginResult pluginResult) {
        synchronized (this) {
            if (_finished) {
                Log.w(TAG, "Callback " + _callbackId + " already finished; result dropped");
                return;
            }
            _finished = !pluginResult.getKeepCallback();
        }
        _webView.sendPluginResult(pluginResult, _callbackId);
    }

    public void success() {
        sendPluginResult(new PluginResult(PluginResult.Status.OK));
    }

    public void success(JSONObject message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void success(JSONArray message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void error(int errorCode) {
        sendPluginResult(new PluginResult(PluginResult.Status.ERROR, errorCode));
    }
}
