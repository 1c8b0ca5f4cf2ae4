/*
 * Creates alert dialogs styled with the settings chrome and bound to the activity currently in the
 * foreground.
 */
package com.adobe.symposium2017.utils;

import android.app.Activity;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.chrome.ChromeAlertDialog;
import com.adobe.symposium2017.chrome.ChromeCustomization;
import com.adobe.symposium2017.chrome.ChromeStyleDescriptor;
import com.adobe.symposium2017.chrome.ChromeViewType;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AlertUtils {
    @Inject PreferencesService _preferencesService;
    @Inject NetworkUtils _networkUtils;
    @Inject ThreadUtils _threadUtils;
    @Inject ChromeCustomization _chromeCustomization;
    @Inject FontUtils _fontUtils;

    @Inject
    public AlertUtils() { }

    /**
     * Returns null, logging an error, when there is no current activity, so callers must check the
     * result before showing it. A dialog needs an activity context, which is why the application
     * context is not used as a fallback.
     */
    public ChromeAlertDialog createAlertBuilder() {
        ChromeAlertDialog builder = null;
        Activity currentActivity = MainApplication.getCurrentActivity();
        if(currentActivity != null) {
            ChromeStyleDescriptor ccsd = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.SETTINGS);
            builder = new ChromeAlertDialog(MainApplication.getCurrentActivity(), ccsd, _fontUtils);
        } else {
            DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot create dialog because the currentActivity is null");
        }
        return builder;
    }
}
