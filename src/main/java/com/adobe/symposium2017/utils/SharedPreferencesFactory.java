package com.adobe.symposium2017.utils;

import android.content.SharedPreferences;

import com.adobe.symposium2017.MainApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Hands out the application's SharedPreferences files, so that tests can replace them.
 */
@Singleton
public class SharedPreferencesFactory {
    @Inject
    public SharedPreferencesFactory() {}

    public SharedPreferences getSharedPreferences(String name, int mode) {
        return MainApplication.getAppContext().getSharedPreferences(name, mode);
    }
}
