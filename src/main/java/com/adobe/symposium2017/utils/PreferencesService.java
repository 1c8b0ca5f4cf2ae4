package com.adobe.symposium2017.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.adobe.symposium2017.MainApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Typed access to the app's preferences. They live in the default preferences file, the one the
 * settings screen writes too.
 */
@Singleton
public class PreferencesService {
    /** Whether the user opted in to push notifications (Boolean, unset until asked). */
    public static final String PUSH_ENABLED_STATUS = "PushEnabledStatus";
    /** Whether the user opted in to usage tracking (Boolean, unset until asked). */
    public static final String ANALYTICS_USAGE_TRACKING_STATUS = "AnalyticsUsageTrackingStatus";

    private final SharedPreferences _preferences;

    @Inject
    public PreferencesService(SharedPreferencesFactory sharedPreferencesFactory) {
        _preferences = sharedPreferencesFactory.getSharedPreferences(
                MainApplication.getAppContext().getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * @return the stored value, or null when the key has never been set
     */
    public Boolean getBoolean(String key) {
        return _preferences.contains(key) ? _preferences.getBoolean(key, false) : null;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return _preferences.getBoolean(key, defaultValue);
    }

    /**
     * Stores the value; null removes the key.
     */
    public void setBoolean(String key, Boolean value) {
        if (value == null) {
            _preferences.edit().remove(key).apply();
        } else {
            _preferences.edit().putBoolean(key, value).apply();
        }
    }

    /**
     * @return the stored value, or null when unset
     */
    public String getString(String key) {
        return _preferences.getString(key, null);
    }

    /**
     * Stores the value; null removes the key.
     */
    public void setString(String key, String value) {
        if (value == null) {
            _preferences.edit().remove(key).apply();
        } else {
            _preferences.edit().putString(key, value).apply();
        }
    }
}
