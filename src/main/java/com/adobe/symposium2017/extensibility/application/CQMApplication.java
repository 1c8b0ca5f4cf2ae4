/*
 * Cordova plugin that answers JavaScript requests for application information. During initialize
 * it fills its dependencies from the application graph, then uses the inherited web view context
 * to capture the current publication and this app's package info. execute later reads those cached
 * values to build the getApplicationInfo reply, so it relies on initialize having run first.
 * watchApplicationInfo only parks a callback.
 */
package com.adobe.symposium2017.extensibility.application;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.collectionview.CollectionContext;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.extensibility.CQMCordovaPlugin;
import com.adobe.symposium2017.model.Publication;
import com.adobe.symposium2017.push.PushService;

import javax.inject.Inject;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CQMApplication extends CQMCordovaPlugin {

    /**
     * Stays null if the web view context is missing or the package lookup fails, and then
     * getApplicationInfo is rejected as unsupported.
     */
    private PackageInfo _packageInfo = null;
    /**
     * Null-checked in execute, where a null publication reports both feature flags as false.
     */
    private Publication _publication = null;

    @Inject
    PushService _pushService;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        // Must run first because it sets _dpsWebViewContext, which the block below reads.
        super.initialize(cordova, webView);

        // Fills the @Inject field _pushService, which is null until this call.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        // Prepare the application info.
        if (_dpsWebViewContext != null) {
            CollectionContext collectionContext = _dpsWebViewContext.getCollectionContext();
            Activity activity = collectionContext.getActivity();
            _publication = (Publication) collectionContext.getPublication().getCurrent();
            try {
                // Flag 0 asks for no optional package details, only the basic fields execute
                // reads.
                _packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0); // Get application info synchronously
            } catch (PackageManager.NameNotFoundException e) {
                DpsLog.e(DpsLogCategory.PLUGIN_APPLICATION, "Failed to get package info.");
            }
        } else {
            DpsLog.e(DpsLogCategory.PLUGIN_APPLICATION, "_dpsWebViewContext is NULL.");
        }
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean validAction = true;

        // Without package info this falls through to the final branch, which logs the action as
        // unsupported and returns false.
        if ("getApplicationInfo".equals(action) && _packageInfo != null) {
            DpsLog.v(DpsLogCategory.PLUGIN_APPLICATION, "getApplicationInfo is called");

            // Prepare the application info object.
            JSONObject json = new JSONObject();

            json.put("id", _packageInfo.applicationInfo.packageName);
            json.put("version", _packageInfo.versionName);
            json.put("runtimeVersion", MainApplication.getViewerVersion());

            // Custom methods.
            json.put("isSocialSharingEnabled", _publication != null && _publication.isSocialSharingEnabled());
            json.put("isAppSearchEnabled", _publication != null && _publication.isSearchEnabled());
            json.put("pushNotificationToken", _pushService.getGcmToken());

            callbackContext.success(json);

        } else if ("watchApplicationInfo".equals(action)) {
            DpsLog.v(DpsLogCategory.PLUGIN_APPLICATION, "watchApplicationInfo is called");

            // Keep the callback open.
            PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
            // Keeping the callback leaves the JavaScript side subscribed, so later results can be
            // sent through the same context.
            pluginResult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginResult);
        } else {
            DpsLog.e(DpsLogCategory.PLUGIN_APPLICATION, "Unsupported method: %s", action);
            validAction = false;
        }

        // False tells Cordova the action is not handled.
        return validAction;
    }
}
