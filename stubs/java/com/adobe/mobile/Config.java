// Stand-in for the analytics SDK's com.adobe.mobile.Config (the SDK can't be had here).
package com.adobe.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

/**
 * Configuration of the analytics stand-in. Nothing is sent anywhere: the privacy status and the
 * identifiers are kept in SharedPreferences (once a context is set) and every call is logged under
 * the tag {@link #TAG}.
 */
public final class Config {

    public static final String TAG = "ADBMobile";
    private static final String PREFS = "com.adobe.mobile.standin";

    private static Context _context;
    private static MobilePrivacyStatus _privacyStatus = MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_UNKNOWN;
    private static boolean _debugLogging = false;
    private static String _pushIdentifier;
    private static String _userIdentifier;
    private static boolean _collectingLifecycleData = false;

    private Config() {
    }

    /**
     * Sets the application context and loads the stored privacy status.
     */
    public static synchronized void setContext(Context context) {
        _context = context.getApplicationContext();
        _privacyStatus = MobilePrivacyStatus.valueOf(prefs().getString("privacyStatus", _privacyStatus.name()));
        log("setContext, privacy status %s", _privacyStatus);
    }

    public static synchronized MobilePrivacyStatus getPrivacyStatus() {
        return _privacyStatus;
    }

    /**
     * Kept across launches. While the status is OPT_OUT nothing is tracked.
     */
    public static synchronized void setPrivacyStatus(MobilePrivacyStatus status) {
        _privacyStatus = status;
        if (_context != null) {
            prefs().edit().putString("privacyStatus", status.name()).apply();
        }
        log("setPrivacyStatus %s", status);
    }

    /**
     * With debug logging on, the stand-in also logs the lifecycle calls.
     */
    public static void setDebugLogging(Boolean debugLogging) {
        _debugLogging = debugLogging;
    }

    /**
     * The stand-in posts no notifications, so the icon is not used.
     */
    public static void setSmallIconResourceId(int resourceId) {
    }

    public static synchronized void setPushIdentifier(String registrationId) {
        _pushIdentifier = registrationId;
        log("setPushIdentifier %s", registrationId);
    }

    /**
     * No user identifier is ever set by the app, so this stays null.
     */
    public static synchronized String getUserIdentifier() {
        return _userIdentifier;
    }

    public static synchronized void collectLifecycleData(Activity activity) {
        if (!_collectingLifecycleData && _debugLogging) {
            log("lifecycle resumed in %s", activity != null ? activity.getClass().getSimpleName() : null);
        }
        _collectingLifecycleData = true;
    }

    public static synchronized void pauseCollectingLifecycleData() {
        if (_collectingLifecycleData && _debugLogging) {
            log("lifecycle paused");
        }
        _collectingLifecycleData = false;
    }

    /**
     * True unless the user opted out.
     */
    static synchronized boolean isTrackingAllowed() {
        return _privacyStatus != MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_OUT;
    }

    /**
     * Returns the identifier stored under the key, making and storing a random one the first time;
     * null before a context is set.
     */
    static synchronized String getOrCreateId(String key) {
        if (_context == null) {
            return null;
        }
        String id = prefs().getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            prefs().edit().putString(key, id).apply();
        }
        return id;
    }

    static void log(String format, Object... args) {
        Log.i(TAG, String.format(format, args));
    }

    private static SharedPreferences prefs() {
        return _context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
