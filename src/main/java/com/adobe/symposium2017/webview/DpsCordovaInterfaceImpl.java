/*
 * Routes the activity launches and permission requests of Cordova plugins through the hosting
 * DpsActivity. It records the requesting plugin first, so the base class can send the result back
 * to that plugin.
 */
package com.adobe.symposium2017.webview;

import android.content.Intent;

import com.adobe.symposium2017.utils.DpsActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;

/**
 * Extension of CordovaInterfaceImpl that delegates activity results and permission
 * requests to the hosting DpsActivity, so that the plugins in this WebView can
 * receive them.
 */
public class DpsCordovaInterfaceImpl extends CordovaInterfaceImpl {

    private final DpsActivity _dpsActivity;

    public DpsCordovaInterfaceImpl(final DpsWebViewContext dpsWebViewContext) {
        // Without a given executor, each instance gets its own cached thread pool.
        this(dpsWebViewContext, Executors.newCachedThreadPool());
    }

    public DpsCordovaInterfaceImpl(final DpsWebViewContext dpsWebViewContext, ExecutorService threadPool) {
        super(dpsWebViewContext.getDpsActivity(), threadPool);
        _dpsActivity = dpsWebViewContext.getDpsActivity();
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        // The callback is set before launching so a later result reaches this plugin. If launching
        // throws, the callback is cleared and the exception rethrown, so no plugin waits on a
        // launch that never happened.
        setActivityResultCallback(command);
        try {
            _dpsActivity.startActivityForResult(this, intent, requestCode, null);
        } catch (RuntimeException e) { // E.g.: ActivityNotFoundException
            activityResultCallback = null;
            throw e;
        }
    }

    @Override
    public void requestPermission(CordovaPlugin plugin, int requestCode, String permission) {
        String[] permissions = new String[1];
        // A single permission is wrapped in a one-element array so both request methods share one
        // path.
        permissions[0] = permission;
        requestPermissions(plugin, requestCode, permissions);
    }

    @Override
    public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions)  {
        permissionResultCallback = plugin;
        _dpsActivity.requestPermissions(this, permissions, requestCode);
    }

    @Override
    public Object onMessage(String id, Object data) {
        // Ignores every message by returning null.
        return null;
    }
}
