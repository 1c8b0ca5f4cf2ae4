package com.adobe.symposium2017;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;

import com.adobe.symposium2017.analytics.AnalyticsAppEvents;
import com.adobe.symposium2017.content.MediaPlaybackManager;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.Publication;
import com.adobe.symposium2017.model.joins.UnversionedReference;
import com.adobe.symposium2017.utils.ActivityLifecycleService;

import dagger.ObjectGraph;
import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * The application, named in the manifest: it builds the object graph from {@link MainModule},
 * runs the static injections, registers the activity lifecycle service and the media playback
 * manager's audio-becoming-noisy receiver, and holds the application-wide state that the rest of
 * the code reads statically.
 */
public class MainApplication extends Application {

    private static MainApplication _application;
    private static Activity _currentActivity;
    private static UnversionedReference<Publication> _publication;
    private static boolean _isFirstActivityLaunch = true;

    private ObjectGraph _applicationGraph;

    @Override
    public void onCreate() {
        super.onCreate();
        _application = this;

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setFontAttrId(R.attr.fontPath)
                .build());

        _applicationGraph = ObjectGraph.create(new MainModule(this));
        _applicationGraph.injectStatics();
        // The service registers its lifecycle callbacks when it is constructed.
        _applicationGraph.get(ActivityLifecycleService.class);
        _applicationGraph.get(AnalyticsAppEvents.class).activityCreated(this);
        // Audio becoming noisy is not delivered to manifest receivers; the graph's manager, which
        // holds the foreground audio, is registered for it here.
        registerReceiver(_applicationGraph.get(MediaPlaybackManager.class), new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        // The preflight flavour starts at its login screen: the manifest's launcher alias for it
        // takes the place of the library's.
        if (isPreflight()) {
            final PackageManager packageManager = getPackageManager();
            packageManager.setComponentEnabledSetting(new ComponentName(this, getPackageName() + ".LibraryLauncher"),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            packageManager.setComponentEnabledSetting(new ComponentName(this, getPackageName() + ".PreflightLauncher"),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
        DpsLog.i(DpsLogCategory.ACTIVITY, "Application created, viewer version %s", getViewerVersion());
    }

    public static MainApplication getApplication() {
        return _application;
    }

    public static Context getAppContext() {
        return _application.getApplicationContext();
    }

    public ObjectGraph getApplicationGraph() {
        return _applicationGraph;
    }

    public static Activity getCurrentActivity() {
        return _currentActivity;
    }

    public static void setCurrentActivity(Activity activity) {
        _currentActivity = activity;
    }

    public static UnversionedReference<Publication> getPublication() {
        return _publication;
    }

    public static void setPublication(UnversionedReference<Publication> publication) {
        _publication = publication;
    }

    /**
     * @return true when this build is the authors' preview (preflight) flavour; the flavour is
     * the shipped boolean resource {@code is_preflight}.
     */
    public static boolean isPreflight() {
        return _application.getResources().getBoolean(R.bool.is_preflight);
    }

    /**
     * @return true when this build offers the performance and coverage menu.
     */
    public static boolean isPerformance() {
        return _application.getResources().getBoolean(R.bool.is_performance);
    }

    public static boolean isTablet() {
        return _application.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static String getResourceString(int resId) {
        return _application.getString(resId);
    }

    /**
     * @return the version name from the package, or an empty string if it can't be read
     */
    public static String getViewerVersion() {
        try {
            return _application.getPackageManager().getPackageInfo(_application.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getGitHash() {
        return _application.getString(R.string.git_hash);
    }

    public static boolean getIsFirstActivityLaunch() {
        return _isFirstActivityLaunch;
    }

    public static void setIsFirstActivityLaunch(boolean isFirstActivityLaunch) {
        _isFirstActivityLaunch = isFirstActivityLaunch;
    }
}
