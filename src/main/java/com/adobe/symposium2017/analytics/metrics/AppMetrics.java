/*
 * Builds "dps.app." metrics once, in the constructor: viewer type, viewer version, package name,
 * publication id and the application's label. Nothing in the class changes them afterwards.
 */
package com.adobe.symposium2017.analytics.metrics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.utils.ConfigurationUtils;

public class AppMetrics extends AnalyticsMetrics {

    /**
     * The prefix that getPrefix returns for every instance, and so the start of every key this
     * class writes.
     */
    public static String APP_PREFIX = "dps.app.";

    public AppMetrics(final String publicationId) {
        Context appContext = MainApplication.getAppContext();
        // Reports "Development" when ConfigurationUtils flags a development build and
        // "Distribution" otherwise.
        String viewerType = ConfigurationUtils.isDevelopmentBuild(appContext) ? "Development" : "Distribution";
        setData("viewerType", viewerType);
        setData("viewerVer", MainApplication.getViewerVersion());

        String packageName = appContext.getPackageName();
        PackageManager packageManager = appContext.getPackageManager();
        setData("pubName", packageName);
        setData("pubId", publicationId);
        // If the package lookup fails, "pubTitle" is simply left out and a debug line is logged.
        // The fields set above stay in place.
        try {
            ApplicationInfo applicationInformation =
                    packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            String pubTitle = String.valueOf(packageManager.getApplicationLabel(applicationInformation));
            setData("pubTitle", pubTitle);
        } catch (PackageManager.NameNotFoundException ignored) {
            DpsLog.d(DpsLogCategory.ANALYTICS, "Could not get the application name, because the package name is invalid.");
        }
    }

    @Override
    public String getPrefix() {
        return APP_PREFIX;
    }
}
