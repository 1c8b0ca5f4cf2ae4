package com.adobe.symposium2017.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Facts about how the app was built.
 */
public final class ConfigurationUtils {
    private ConfigurationUtils() {}

    /**
     * @return true for a debuggable (development) build
     */
    public static boolean isDevelopmentBuild(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
