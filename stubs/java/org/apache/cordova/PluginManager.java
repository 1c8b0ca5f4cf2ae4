// Stand-in for Apache Cordova's org.apache.cordova.PluginManager (the served AARs need AndroidX).
package org.apache.cordova;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The plug-ins of one web view. Each is created from its entry on first use (or at init when its
 * entry says onload) and receives the page's exec calls for its service name.
 */
public class PluginManager {

    private static final String TAG = "PluginManager";

    private final CordovaWebView _webView;
    private final CordovaInterface _cordova;
    private final Map<String, PluginEntry> _entries = new LinkedHashMap<>();
    private final Map<String, CordovaPlugin> _plugins = new HashMap<>();

    public PluginManager(CordovaWebView webView, CordovaInterface cordova, Collection<PluginEntry> pluginEntries) {
        _webView = webView;
        _cordova = cordova;
        for (PluginEntry entry : pluginEntries) {
            _entries.put(entry.service, entry);
        }
    }

    /** Creates the plug-ins whose entries ask to be loaded at start. */
    public void init() {
        for (PluginEntry entry : _entries.values()) {
            if (entry.onload) {
                getPlugin(entry.service);
            }
        }
    }

    /**
     * Returns the plug-in for a service name, creating and initialising it on first use; null if the
     * service is unknown or its class cannot be created.
     */
    public synchronized CordovaPlugin getPlugin(String service) {
        CordovaPlugin plugin = _plugins.get(service);
        PluginEntry entry = _entries.get(service);
        if (plugin == null && entry != null) {
            try {
                plugin = (CordovaPlugin) Class.forName(entry.pluginClass).newInstance();
            } catch (ReflectiveOperationException | ClassCastException e) {
                Log.e(TAG, "Cannot create plug-in " + entry.pluginClass, e);
                return null;
            }
            _plugins.put(service, plugin);
            plugin.privateInitialize(_cordova, _webView);
        }
        return plugin;
    }

    /**
     * Runs a call from the page. rawArgs is the JSON text of the argument array. Every outcome that
     * the plug-in does not answer itself is answered here with an error status.
     */
    public void exec(String service, String action, String callbackId, String rawArgs) {
        CallbackContext callbackContext = new CallbackContext(callbackId, _webView);
        CordovaPlugin plugin = getPlugin(service);
        if (plugin == null) {
            Log.w(TAG, "exec() call to unknown plug-in: " + service);
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION));
            return;
        }
        try {
            if (!plugin.execute(action, new JSONArray(rawArgs), callbackContext)) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
            }
        } catch (JSONException e) {
            Log.e(TAG, "exec() of " + service + "." + action + " failed", e);
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
        }
    }

    /** Tells every created plug-in that the web view is going away. */
    public void onDestroy() {
        ArrayList<CordovaPlugin> plugins;
        synchronized (this) {
            plugins = new ArrayList<>(_plugins.values());
        }
        for (CordovaPlugin plugin : plugins) {
            plugin.onDestroy();
        }
    }
}
