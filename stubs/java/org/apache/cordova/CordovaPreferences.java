// Stand-in for Apache Cordova's org.apache.cordova.CordovaPreferences (the served AARs need AndroidX).
package org.apache.cordova;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The &lt;preference&gt;s of config.xml, by lower-cased name. Values in the preferences bundle (the
 * activity's intent extras) override them.
 */
public class CordovaPreferences {

    private final Map<String, String> _prefs = new HashMap<>();
    private Bundle _preferencesBundleExtras;

    public void setPreferencesBundle(Bundle extras) {
        _preferencesBundleExtras = extras;
    }

    public void set(String name, String value) {
        _prefs.put(name.toLowerCase(Locale.ENGLISH), value);
    }

    public String getString(String name, String defaultValue) {
        name = name.toLowerCase(Locale.ENGLISH);
        if (_preferencesBundleExtras != null && _preferencesBundleExtras.get(name) != null) {
            return _preferencesBundleExtras.get(name).toString();
        }
        String value = _prefs.get(name);
        return value != null ? value : defaultValue;
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        String value = getString(name, null);
        return value != null ? Boolean.parseBoolean(value) : defaultValue;
    }
}
