// Stand-in for Apache Cordova's org.apache.cordova.CordovaInterface (the served AARs need AndroidX).
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.ExecutorService;

/**
 * What plug-ins get from their host: the activity, a thread pool, and activity/permission requests
 * whose answers come back to the plug-in that asked.
 */
public interface CordovaInterface {

    Activity getActivity();

    ExecutorService getThreadPool();

    void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);

    void setActivityResultCallback(CordovaPlugin plugin);

    void requestPermission(CordovaPlugin plugin, int requestCode, String permission);

    void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions);

    /** Receives the engine's page messages ("onPageStarted", "onPageFinished"); returns an answer or null. */
    Object onMessage(String id, Object data);
}
