// Stand-in for Apache Cordova's org.apache.cordova.CordovaInterfaceImpl (the served AARs need AndroidX).
package org.apache.cordova;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;

import java.util.concurrent.ExecutorService;

/**
 * CordovaInterface over an activity. It remembers which plug-in started an activity or asked for
 * permissions, and the host activity passes the answers to onActivityResult and
 * onRequestPermissionResult.
 */
public class CordovaInterfaceImpl implements CordovaInterface {

    protected final Activity activity;
    protected final ExecutorService threadPool;
    protected PluginManager pluginManager;
    protected CordovaPlugin activityResultCallback;
    protected CordovaPlugin permissionResultCallback;

    public CordovaInterfaceImpl(Activity activity, ExecutorService threadPool) {
        this.activity = activity;
        this.threadPool = threadPool;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        setActivityResultCallback(command);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        activityResultCallback = plugin;
    }

    @Override
    public void requestPermission(CordovaPlugin plugin, int requestCode, String permission) {
        requestPermissions(plugin, requestCode, new String[] { permission });
    }

    @SuppressLint("NewApi")
    @Override
    public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {
        permissionResultCallback = plugin;
        activity.requestPermissions(permissions, requestCode);
    }

    @Override
    public Object onMessage(String id, Object data) {
        return null;
    }

    /**
     * Called once the web view has its plug-in manager.
     */
    public void onCordovaInit(PluginManager pluginManager) {
        this.pluginManager = pluginManager;
    }

    /**
     * Passes an activity result to the plug-in that started the activity, once.
     *
     * @return false when no plug-in was waiting for a result
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        CordovaPlugin callback = activityResultCallback;
        activityResultCallback = null;
        if (callback == null) {
            return false;
        }
        callback.onActivityResult(requestCode, resultCode, intent);
        return true;
    }

    /**
     * Passes a permission answer to the plug-in that asked, once.
     */
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        CordovaPlugin callback = permissionResultCallback;
        permissionResultCallback = null;
        if (callback != null) {
            callback.onRequestPermissionResult(requestCode, permissions, grantResults);
        }
    }
}
