package com.adobe.symposium2017.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.UserManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.articlemodel.Dimension;
import com.adobe.symposium2017.articlemodel.SupportedOrientations;
import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.enums.Orientation;

import java.lang.ref.WeakReference;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DeviceUtils {
    /**
     * These are fractions of the full image size returned by getImageSizePercent. For example, 0.5
     * means half the full size.
     */
    public static float IMAGE_FULL_SIZE = 1.0f;
    public static float IMAGE_70_SIZE = 0.7f;
    public static float IMAGE_50_SIZE = 0.5f;

    @Inject Resources _resources;
    @Inject SettingsService _settingsService;
    @Inject PreferencesService _preferencesService;

    private MemoryProfile _memoryProfile = null;
    private Dimension _portraitDisplaySpace = null;
    private Dimension _landscapeDisplaySpace = null;

    /**
     * Memory tiers, each with an upper bound in MB. HIGH is unbounded through Integer.MAX_VALUE.
     */
    public enum MemoryProfile {
        LOW (180),
        MEDIUM (240),
        HIGH (Integer.MAX_VALUE);

        private final int _maxMemoryMB;

        MemoryProfile(int maxMemoryMB) {
            _maxMemoryMB = maxMemoryMB;
        }
    }

    @Inject
    public DeviceUtils() {
    }

    /**
     * Returns the device name
     *
     * @return The name of the device
     */
    public String getDeviceName() {
        // Locale.US keeps lowercasing the same whatever the device locale. For example, maker
        // "Maker" and model "X1" give "maker x1", and model "Maker X1" also gives "maker x1".
        final String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.US);
        String model = Build.MODEL.toLowerCase(Locale.US);

        if (!model.startsWith(manufacturer)) {
            model = manufacturer + " " + model;
        }

        return model;
    }

    /**
     * Returns the device's friendly name. eg. HUAWEI Honor 6 Plus
     */
    public String getDeviceReadableName() {
        // Unlike getDeviceName, case is kept and the prefix check is case-sensitive. Model "maker
        // X1" becomes "Maker X1" and so matches manufacturer "Maker". An empty model falls back to
        // the manufacturer alone, and an empty manufacturer leaves the model unchanged.
        String manufacturer = this.getCapitalizedString(Build.MANUFACTURER).trim();
        String model = this.getCapitalizedString(Build.MODEL).trim();
        if(model.isEmpty()){
            model = manufacturer;
        }else if(!manufacturer.isEmpty() && !model.startsWith(manufacturer)) {
            model = manufacturer + " " + model;
        }

        return model;
    }

    /**
     * Return the String with the first character capitalized. eg. r -> R
     *
     * @return The capitalized String, or an empty String for null.
     */
    private String getCapitalizedString(String s) {
        if (s == null) {
            s = "";
        } else if (!s.isEmpty()) {
            // Only the first character changes; the rest keeps its original case.
            char first = s.charAt(0);
            s = Character.toUpperCase(first) + s.substring(1);
        }
        return s;
    }

    /**
     * Returns the Device density
     */
    public float getDeviceDensity() {
        // This is the scale factor relative to 160 dpi, so a 320 dpi screen gives 2.0.
        return MainApplication.getAppContext().getResources().getDisplayMetrics().density;
    }

    /**
     * Returns the image size to be downloaded based on the device density.
     */
    public float getImageSizePercent() {
        // A null result counts as disabled, so the full size is returned.
        final Boolean isEnabled = _settingsService.getBoolean("EnableImageSizeOptimization");
        float imageSize = DeviceUtils.IMAGE_FULL_SIZE;
        if(Boolean.TRUE.equals(isEnabled)) {
            // Both bounds are inclusive: 240 dpi gives 1.0, 280 gives 1.0, 320 gives 0.7, 360
            // gives 0.7, and 420 gives 0.5.
            float dpi = MainApplication.getAppContext().getResources().getDisplayMetrics().densityDpi;

            //
            //ldpi = 120 dpi
            //mdpi = 160 dpi
            //hdpi = 240 dpi
            //xhdpi = 320 dpi
            //xxhdpi = 480 dpi
            //xxxhdpi = 640 dpi
            //
            if (dpi <= 280) { // We use xhdpi size for image and all devices having dpi <=280
                imageSize = DeviceUtils.IMAGE_FULL_SIZE;
            } else if (dpi <= 360) { //We use-XXhdpi size for image and all devices having dpi > 280 and <= 360
                imageSize = DeviceUtils.IMAGE_70_SIZE;
            } else { //We use-XXXhdpi size for image and all devices having dpi > 360
                imageSize = DeviceUtils.IMAGE_50_SIZE;
            }
        }

        return imageSize;
    }

    /**
     * Returns the current orientation of the device.
     *
     * @return The current orientation of the device
     */
    public Orientation getCurrentOrientation() {
        // Only a strictly wider screen counts as landscape, so a square screen reports portrait.
        Dimension dimen = getUsableScreenDimensions();
        return (dimen.width > dimen.height) ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
    }

    /**
     * Returns true if the orientation of the activity is about to change.
     *
     * This should be called prior to calling setOrientation.
     *
     * @param activity The activity to invoke the orientation change for
     * @param supportedOrientation The new supported orientation
     * @return True if the activity is about to change orientations.
     */
    public boolean setRequestedOrientation(Activity activity, final SupportedOrientations supportedOrientation) {
        // The orientation is sampled before the request is posted, so the return value compares
        // against the state before the change.
        Orientation currentOrientation = DeviceUtils.this.getCurrentOrientation();
        final int requestedOrientation;
        // A null argument throws NullPointerException at the switch. The default case is reached
        // only by constants not listed here.
        switch (supportedOrientation) {
            case LANDSCAPE_ONLY:
                DpsLog.i(DpsLogCategory.ARTICLE_VIEW, "Restricting the device orientation to landscape.");
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
                break;
            case PORTRAIT_ONLY:
                DpsLog.i(DpsLogCategory.ARTICLE_VIEW, "Restricting the device orientation to portrait.");
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
                break;
            case BOTH:
                DpsLog.i(DpsLogCategory.ARTICLE_VIEW, "Permitting any device orientation.");
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER;
                break;
            default:
                throw new IllegalArgumentException("Unable to set device orientation to " + supportedOrientation);
        }

        // The request runs later on the UI thread. The weak reference lets the activity be
        // collected if it is destroyed first, in which case the request is dropped.
        final WeakReference<Activity> activityRef = new WeakReference<>(activity);
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Activity activity = activityRef.get();
                if (activity != null) {
                    activity.setRequestedOrientation(requestedOrientation);
                }
            }

        });

        // This is true only when a single orientation is forced against the current one, so BOTH
        // never returns true.
        boolean shouldRecreate = ((requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE && currentOrientation == Orientation.PORTRAIT) ||
                (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT && currentOrientation == Orientation.LANDSCAPE));

        DpsLog.d(DpsLogCategory.ACTIVITY, "shouldRecreate:%s, currentOrientation:%s, requestedOrientation:%s", shouldRecreate, currentOrientation, getStringFromActivityInfoScreenOrientation(requestedOrientation));
        return shouldRecreate;
    }

    /**
     * Used only to build the debug log line.
     */
    private String getStringFromActivityInfoScreenOrientation(int activityInfoOrientation) {
        switch (activityInfoOrientation) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                return "Landscape";
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
                return "Portrait";
            case ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED:
                return "Unspecified";
            default:
                return "Other";
        }
    }

    /**
     * Tablet and phone settings are read from separate keys. Matching ignores case, and a null or
     * any other value permits both orientations.
     */
    public boolean setOrientationFromAppSettings(Activity activity) {
        final String key = MainApplication.isTablet() ? "ScreenOrientation/Tablet" : "ScreenOrientation/Phone";
        final String orientation = _settingsService.getString(key);
        boolean shouldUpdate = Orientation.LANDSCAPE.toString().equalsIgnoreCase(orientation) ? setRequestedOrientation(activity, SupportedOrientations.LANDSCAPE_ONLY) :
                Orientation.PORTRAIT.toString().equalsIgnoreCase(orientation) ? setRequestedOrientation(activity, SupportedOrientations.PORTRAIT_ONLY) : setRequestedOrientation(activity, SupportedOrientations.BOTH);

        return shouldUpdate;
    }

    /**
     * The preflight preference wins only when it names landscape or portrait; otherwise the app
     * settings decide.
     */
    public boolean setOrientationFromPreflightOrientationThenAppSettings(Activity activity) {
        if (MainApplication.isPreflight()) {
            final String orientation = _preferencesService.getString("PreflightOrientation");
            if (Orientation.LANDSCAPE.toString().equalsIgnoreCase(orientation)) {
                return setRequestedOrientation(activity, SupportedOrientations.LANDSCAPE_ONLY);
            }
            if (Orientation.PORTRAIT.toString().equalsIgnoreCase(orientation)) {
                return setRequestedOrientation(activity, SupportedOrientations.PORTRAIT_ONLY);
            }
        }

        return setOrientationFromAppSettings(activity);
    }

    /**
     * Precedence is the intent extra "initialOrientation", then the preflight preference, then the
     * app settings.
     */
    public boolean setOrientation(Activity activity) {
        Bundle extras = activity.getIntent().getExtras();
        if((extras != null) && extras.containsKey("initialOrientation")) {
            // A non-String value stored under this key throws ClassCastException.
            final String orientation = (String) extras.get("initialOrientation");
            if (Orientation.LANDSCAPE.toString().equalsIgnoreCase(orientation)) {
                return setRequestedOrientation(activity, SupportedOrientations.LANDSCAPE_ONLY);
            }
            if (Orientation.PORTRAIT.toString().equalsIgnoreCase(orientation)) {
                return setRequestedOrientation(activity, SupportedOrientations.PORTRAIT_ONLY);
            }
        }

        return setOrientationFromPreflightOrientationThenAppSettings(activity);
    }

    /**
     * Returns the client apk version
     */
    public String getMarketingVersion() {
        // This stays empty if the package lookup fails.
        String versionName = "";
        try {
            versionName = MainApplication.getAppContext().getPackageManager().getPackageInfo(MainApplication.getAppContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            DpsLog.wtf(DpsLogCategory.SETTINGS, e, "The app isn't installed?");
        }
        return versionName;
    }

    /**
     * Returns the application id of the client application
     */
    public String getApplicationId() {
        return MainApplication.getAppContext().getPackageName();
    }

    /**
     * Returns the application label of the client application
     */
    public String getApplicationLabel() {
        // This stays empty if the application info lookup fails.
        String applicationLabel = "";
        try{
            final PackageManager pm = MainApplication.getAppContext().getPackageManager();
            final ApplicationInfo applicationInfo = pm.getApplicationInfo(this.getApplicationId(), PackageManager.GET_META_DATA);
            applicationLabel = String.valueOf(pm.getApplicationLabel(applicationInfo));
        }catch(final PackageManager.NameNotFoundException e){
            DpsLog.wtf(DpsLogCategory.SETTINGS, e, "The app should always have a name");
        }
        return applicationLabel;
    }

    /**
     * Returns a string describing the client versions.
     */
    public String getClientVersion() {
        return MainApplication.getViewerVersion() + " (" + MainApplication.getGitHash() + ")";
    }

    /**
     * Returns a {@link Dimension} object that represents the usable dimensions of the current screen.
     *
     * @return a {@link Dimension} object that represents the usable dimensions of the current screen.
     */
    public Dimension getUsableScreenDimensions() {
        return getUsableScreenDimensions(null);
    }

    /**
     * Returns a {@link Dimension} object that represents the usable dimensions of the current screen.
     *
     * @param displayContext context of current display
     * @return a {@link Dimension} object that represents the usable dimensions of the current screen.
     */
    public Dimension getUsableScreenDimensions(Context displayContext) {
        final WindowManager windowManager;

        if (displayContext != null) {
            windowManager = (WindowManager) displayContext.getSystemService(Context.WINDOW_SERVICE);
        } else {
            windowManager = (WindowManager) MainApplication
                    .getAppContext().getSystemService(Context.WINDOW_SERVICE);
        }

        // getMetrics reports the area available to the app, leaving out space taken by system
        // decorations such as a soft navigation bar, so the values can be smaller than the
        // physical screen.
        final Display display = windowManager.getDefaultDisplay();
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        final int width = displayMetrics.widthPixels;
        final int height = displayMetrics.heightPixels;

        return new Dimension(width, height);
    }

    /**
     * @return the maximum memory available to the process, in MB.
     * <p/>
     * This is the limit imposed by the VM, capped by {@link ActivityManager#getLargeMemoryClass()}.
     */
    public int getMaxMemory() {
        long max = Runtime.getRuntime().maxMemory();
        // Bytes are converted to whole MB with truncation, so 536870912 gives 512.
        int maxAvailableByVM = (int) (max / 1024L / 1024L);
        final ActivityManager activityManager = (ActivityManager) MainApplication.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // For example, a VM limit of 512 MB and a large memory class of 256 give 256. Math.max
        // keeps the result at 0 or above.
        return Math.max(0, Math.min(activityManager.getLargeMemoryClass(), maxAvailableByVM));
    }

    /**
     * @return the amount of memory currently allocated by the process, in bytes
     */
    public int getCurrentMemoryUsage() {
        long total = Runtime.getRuntime().totalMemory();
        long free = Runtime.getRuntime().freeMemory();
        long allocated = total - free;
        return (int) allocated;
    }

    /**
     * @return true if the current profile of this activity is a 'primary user' profile.
     * <p/>
     * only available in api Build.VERSION_CODES.JELLY_BEAN_MR1 or higher
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean isPrimaryUser() {
        boolean isPrimary = true;
        // Below API 17, or when no UserManager is returned, the user counts as primary.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            UserManager manager = (UserManager) MainApplication.getAppContext().getSystemService(Context.USER_SERVICE);
            if (manager != null) {
                long serialNumber = manager.getSerialNumberForUser(android.os.Process.myUserHandle());
                // Serial number 0 identifies the primary user.
                isPrimary = (serialNumber == 0);
            }
        }

        return isPrimary;
    }

    /**
     * Gets environment variable
     * @return variable value or null
     */
    public String getEnv(String variableName) {
        return System.getenv(variableName);
    }

    /**
     * This is computed once per process and cached, so later calls ignore their ctx argument.
     */
    private static Boolean _hasSoftNavigationBar = null;

    @SuppressLint("NewApi")
    private static boolean hasSoftNavigationBar(Context ctx) {
        if (_hasSoftNavigationBar == null) {
            // Below KitKat a soft bar is always reported as absent.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                _hasSoftNavigationBar = false;
            } else {
                Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                DisplayMetrics realDisplayMetrics = new DisplayMetrics();
                display.getRealMetrics( realDisplayMetrics );
                DisplayMetrics displayMetrics = new DisplayMetrics();
                display.getMetrics( displayMetrics );

                // Real metrics include the bar's area and plain metrics do not, so any larger real
                // dimension means a bar takes screen space.
                _hasSoftNavigationBar =  (realDisplayMetrics.widthPixels > displayMetrics.widthPixels ||
                        realDisplayMetrics.heightPixels > displayMetrics.heightPixels);
            }
        }

        return _hasSoftNavigationBar;
    }

    /**
     * Determine whether an Activity is in immersive mode.
     *
     * @return true if the device has a soft navigation bar and, on N and above, the activity is not in multi-window mode
     */
    public boolean isImmersiveModeEnabled(Activity activity) {
        boolean returnValue = hasSoftNavigationBar(activity.getApplicationContext());
        // On N and later, multi-window mode gives false even when a soft bar exists.
        if (returnValue && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!activity.isInMultiWindowMode()) {
                returnValue = true;
            }
            else {
                returnValue = false;
            }
        }
        return returnValue;
    }

    /**
     * Determine whether an Activity has a visible soft navigation bar.
     *
     * On pre-N devices, the soft navigation bar cannot be hidden when the Accessibility service is enabled
     * (like Talkback) so we return false in this case.
     *
     * @return true if Activity has a soft navigation bar visible on the screen.
     */
    public boolean hasSoftNavigationBarInActivity(Activity activity) {
        // all devices supporting immersive mode must be at least Kitkat (19)
        return isImmersiveModeEnabled(activity) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N || !isTalkbackEnabled());
    }

    /**
     * Returns 0 when no bar is visible or the framework has no such dimension.
     */
    public int getSoftNavigationBarHeightInActivity(Activity activity) {
        int navBarHeight = 0;
        if (hasSoftNavigationBarInActivity(activity)) {
            navBarHeight = getResourceDimension("navigation_bar_height");
        }
        DpsLog.v(DpsLogCategory.BROWSE_VIEW, "getSoftNavigationBarHeightInActivity=%d", navBarHeight);
        return navBarHeight;
    }

    public enum NavBarPosition {
        LEFT,
        RIGHT,
        BOTTOM
    }

    /**
     * For devices smaller than 600dp landscape, if the navigation bar isn't drawn permanently on the edge of the screen,
     * it moves to the side of the screen
     */
    public NavBarPosition getSoftNavigationBarPosition(Activity activity) {
        Configuration configuration = activity.getResources().getConfiguration();
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();

        // Only in landscape with a smallest width under 600dp does the bar move to a side; every
        // other case reports BOTTOM.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && configuration.smallestScreenWidthDp < 600) {
            // LEFT is returned only when the bar stays docked and the display is rotated 270
            // degrees. Every other small landscape case reports RIGHT.
            if (softNavigationBarStaysDocked(activity) && rotation == Surface.ROTATION_270) {
                return NavBarPosition.LEFT;
            }
            else {
                return NavBarPosition.RIGHT;
            }
        }
        return NavBarPosition.BOTTOM;
    }

    public boolean softNavigationBarStaysDocked(Activity activity) {
        // The check is strictly above N, so it starts at N_MR1. It also needs a non-square screen
        // with a smallest width under 600dp.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N && hasSoftNavigationBarInActivity(activity)) {
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            Configuration conf = activity.getResources().getConfiguration();
            return dm.widthPixels != dm.heightPixels && conf.smallestScreenWidthDp < 600;
        }
        return false;
    }


    /**
     * Returns the width of the soft navigation bar, or 0 if the activity has none.
     */
    public int getSoftNavigationBarWidthInActivity(Activity activity) {
        if (!hasSoftNavigationBarInActivity(activity)) {
            return 0;
        }
        return getResourceDimension("navigation_bar_width");
    }

    /**
     * Return the height of the status bar in pixels.
     * @return the height of the status bar in pixels. 0 if not available.
     */
    public int getStatusBarHeight() {
        return getResourceDimension("status_bar_height");
    }

    private int getResourceDimension(String id) {
        Resources resources = MainApplication.getAppContext().getResources();
        // getIdentifier returns 0 when the framework has no such dimension, so a missing resource
        // yields 0.
        int resourceId = resources.getIdentifier(id, "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Return the height of the ActionBar in pixels
     * @return the height of the ActionBar in pixels
     */
    public int getActionBarHeight(Activity activity) {
        final TypedArray styledAttributes = activity.getTheme().obtainStyledAttributes(
                new int[] { R.attr.actionBarSize }
        );

        // Falls back to 0 when the theme does not define actionBarSize.
        int actionBarHeight = (int) styledAttributes.getDimension(0, 0f);
        // The array must not be read after recycle.
        styledAttributes.recycle();
        return actionBarHeight;
    }

    public AccessibilityManager getAccessibilityManager() {
        return (AccessibilityManager) MainApplication.getApplication().getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    public boolean isTalkbackEnabled() {
        // Both flags must be on: accessibility enabled and touch exploration enabled.
        return getAccessibilityManager().isEnabled() && getAccessibilityManager().isTouchExplorationEnabled();
    }
}
