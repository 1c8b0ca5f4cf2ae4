package com.adobe.symposium2017.analytics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.provider.Settings;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Visitor;
import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.articlemodel.parser.OverlayType;
import com.adobe.symposium2017.chrome.ChromeAlertDialog;
import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.utils.AlertUtils;
import com.adobe.symposium2017.utils.DeviceUtils;
import com.adobe.symposium2017.utils.NetworkUtils;
import com.adobe.symposium2017.utils.PreferencesService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * handles all analytics requests for the app
 */

@Singleton
public class AnalyticsTracker {

    /**
     * No work in the constructor. Dagger sets the injected fields after construction, so they are
     * still null inside it.
     */
    @Inject
    public AnalyticsTracker() {
    }

    /**
     * toString returns the label, so IN_WEB_VIEWER logs as "InWebViewer". trackURLClick stores the
     * enum constant itself, not the string.
     */
    public enum UrlDestination {
        IN_APP_VIEWER("InAppViewer"), IN_DEVICE_BROWSER("InDeviceBrowser"), IN_WEB_VIEWER("InWebViewer");

        private String _destination;

        UrlDestination(String destination) {
            _destination = destination;
        }

        @Override
        public String toString() {
            return _destination;
        }
    };

    /**
     * Remembers which Activity _alertDialog was built for. A prompt from a different Activity is
     * never reused.
     */
    private Activity _cachedActivity = null;
    private boolean _optInStatus = false;
    /**
     * Set once, under _handlerLock, by the first sendMessageToLibrary call.
     */
    private boolean _isHandlerInitialized = false;

    @Inject
    AlertUtils _alertUtils;
    @Inject
    PreferencesService _preferencesService;
    @Inject
    SettingsService _settingsService;
    @Inject
    NetworkUtils _networkUtils;
    @Inject
    DeviceUtils _deviceUtils;

    private AnalyticsEventHandler _analyticsHandler;
    private AlertDialog _alertDialog;
    /**
     * Guards only the lazy creation of _analyticsHandler, so concurrent first events create a
     * single handler.
     */
    private final Object _handlerLock = new Object();

    /**
     * Checks if we should display the opt-in dialog or not.
     *
     * @return true if the dialog is enabled and the user hasn't responded to it yet, false otherwise.
     */
    public boolean isOptInDialogRequired() {
        Boolean confStatus = _settingsService.getBoolean("Analytics/ShowOptInDialog");
        // The null check must come before the comparison, because comparing a null Boolean with
        // false unboxes it and throws. The dialog is needed only when configuration enables it,
        // the build is not a preview, and no stored answer exists yet.
        if (confStatus != null && confStatus != false && !_settingsService.isPreview() && _preferencesService.getBoolean(PreferencesService.ANALYTICS_USAGE_TRACKING_STATUS) == null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * This method sets user preferences.
     *
     * @param userHasOptedIn - Flag to identify if user has opted-in.
     */
    public void setPrivacyStatus(Boolean userHasOptedIn) {
        // Null means "restore". A stored answer wins. With no stored answer, the default is opted
        // in, except in preview, which defaults to opted out.
        if (userHasOptedIn == null) {
            Boolean savedOptInStatus = _preferencesService.getBoolean(PreferencesService.ANALYTICS_USAGE_TRACKING_STATUS);
            if (savedOptInStatus == null) {
                if (_settingsService.isPreview()) {
                    _optInStatus = false;
                } else {
                    _optInStatus = true;
                }
            }  else {
                _optInStatus = savedOptInStatus;
            }
        } else if (userHasOptedIn) {
            _optInStatus = true;
        } else {
            _optInStatus = false;
        }

        // Sent on every call, even when the status has not changed.
        AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.SET_PRIVACY);
        event.configValue = _optInStatus;
        sendMessageToLibrary(event);
    }

    public boolean isOptedIn() {
        return _optInStatus;
    }

    /**
     * Dialog that user must respond to in order to set his opt-in or opt-out preferences
     */
    public void showEnableUsageTrackerPrompt(Activity activity) {
        // Rebuilds when there is no dialog or the Activity has changed. The old dialog is
        // dismissed first, so at most one is held.
        if (_alertDialog == null || activity != _cachedActivity) {
            dismissEnableUsageTrackerPrompt();
            ChromeAlertDialog alert = _alertUtils.createAlertBuilder();
            alert.setTitle(activity.getResources().getString(R.string.alert_enable_tracking_title));
            alert.setMessage(activity.getResources().getString(R.string.alert_enable_tracking));
            alert.setPositiveButton(R.string.alert_allow, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The answer is persisted before applying it, so isOptInDialogRequired returns
                    // false from now on. setPrivacyStatus does not read preferences for a non-null
                    // argument.
                    _preferencesService.setBoolean(PreferencesService.ANALYTICS_USAGE_TRACKING_STATUS, true);
                    setPrivacyStatus(true);
                    dismissEnableUsageTrackerPrompt();
                }
            });
            alert.setNegativeButton(R.string.alert_do_not_allow, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    _preferencesService.setBoolean(PreferencesService.ANALYTICS_USAGE_TRACKING_STATUS, false);
                    setPrivacyStatus(false);
                    dismissEnableUsageTrackerPrompt();
                }
            });
            // Not cancelable, so the user must pick one button and an answer always gets stored.
            alert.setCancelable(false);
            _alertDialog = alert.show();
            _cachedActivity = activity;
        } else {
            if (!_alertDialog.isShowing()) {
                _alertDialog.show();
            }
        }
    }

    /**
     * dismiss the enable tracking prompt
     */
    public void dismissEnableUsageTrackerPrompt() {
        if (_alertDialog != null) {
            _alertDialog.dismiss();
            _alertDialog = null;
            _cachedActivity = null;
        }
    }

    /**
     * Returns the tracking identifier
     *
     * @return tracking identifier
     */
    public static String getTrackingIdentifier() {
        // Falls back to the marketing cloud id. The result can still be null if both are unset.
        String trackingIdentifier = Analytics.getTrackingIdentifier();
        if (trackingIdentifier == null) {
            trackingIdentifier = Visitor.getMarketingCloudId();
        }
        return trackingIdentifier;
    }

    /**
     * Returns a device ID .
     *
     * @return deviceId string
     */
    public String getDeviceId() {
        String deviceId;
        // Preflight always uses ANDROID_ID. Otherwise the tracking identifier is used, with
        // ANDROID_ID only when that is null.
        if (MainApplication.isPreflight()) {
            deviceId = Settings.Secure.getString(MainApplication.getAppContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } else {
            deviceId = getTrackingIdentifier();
            if (deviceId == null) {
                deviceId = Settings.Secure.getString(MainApplication.getAppContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
        }
        return deviceId;
    }

    public void setPushIdentifier(String pushIdentifier) {
        AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.SET_PUSH_IDENTIFIER);
        event.pushIdentifier = pushIdentifier;
        sendMessageToLibrary(event);
    }

    /**
     * Action - Used to track actions on the screen that do not change the state of the content
     * @param actionName   Message logged to describe the action
     * @param data         Dictionary containing metadata describing the action. Pass null if no     metadata
     */
    public void trackAction(String actionName, Map<String, Object>... data) {
        // With no maps passed, the varargs array is empty and the result is an empty map. It is
        // null only if a null array is passed.
        Map<String, Object> dataToSend = combineMetrics(data);

        // the action name is used as the event name
        AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.ACTION, actionName, dataToSend);
        sendMessageToLibrary(event);
    }

    /**
     * State - Used to track state changes (for eg transition to sub def)in the application
     * @param stateName    Message logged to describe the action that takes this state
     * @param stateTitle   page name associated with the state
     * @param data         Dictionary containing metadata associated with the state. Pass null if no metadata
     */
    public void trackState(String stateName, String stateTitle, Map<String, Object>... data) {
        Map<String, Object> dataToSend = combineMetrics(data);
        // These puts run after combining, so they overwrite any dps.state or dps.event keys
        // supplied by callers.
        dataToSend.put("dps.state", stateName);
        dataToSend.put("dps.event", stateName);

        // the state name is also passed as the event name
        AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.STATE, stateName, dataToSend, stateTitle);
        sendMessageToLibrary(event);
    }

    /**
     * Used to track media events like videoStarts, pause, resume, playback, etc
     * @param mediaEvent    Media event. Example : Video begin (or) Video Start
     * @param contextData   Dictionary containing metadata associated with the event. Pass null if no   metadata
     */
    public void trackMedia(String mediaEvent, Map<String, Object>... contextData) {
        Map<String, Object> dataToSend = combineMetrics(contextData);

        // the media event is used as the event name
        AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.MEDIA, mediaEvent, dataToSend);
        sendMessageToLibrary(event);
    }

    /**
     * Called when a user launches an app.
     * @param context the app context
     */
    public void trackApplicationLaunched(Context context) {
        AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.APP_LAUNCH);
        event.context = context;
        sendMessageToLibrary(event);
    }

    /**
     * Call in Activity.onResume of every Activity when the application returns to the forground.
     */
    public void onActivityResume(Activity activity) {
        AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.APP_RESUME);
        event.activity = activity;
        sendMessageToLibrary(event);
    }

    /**
     * Call in Activity.onPause of every Activity when the application is backgrounded.
     */
    public void onActivityPause() {
        AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.APP_PAUSE);
        sendMessageToLibrary(event);
    }

    /**
     * Used to track URL clicks, adding the URL and URL type into the data being
     * passed; the data can be null, in which case it creates the data
     *
     * @param url the url string
     * @param urlDestination the destination
     * @param data the data associated with this request
     */
    public void trackURLClick(String url, UrlDestination urlDestination, Map<String, Object>... data) {
        Map<String, Object> dataToSend = combineMetrics(data);
        // Null only when the varargs array itself is null. In that case the rich type defaults to
        // APPLICATION.
        if (dataToSend == null) {
            dataToSend = new ConcurrentHashMap<>();
            dataToSend.put("dps.rich.type", OverlayType.APPLICATION);
        }
        // The map is a ConcurrentHashMap, which rejects null values. url and urlDestination must
        // therefore be non-null.
        dataToSend.put("dps.rich.url", url);
        dataToSend.put("dps.rich.destination", urlDestination);

        // The map is passed as a single vararg, and trackAction copies it into a fresh map.
        trackAction("URLClick", dataToSend);
    }

    /**
     * Sends the event to the library via a handler message
     *
     * @param event the event to be sent
     */
    private void sendMessageToLibrary(AnalyticsEvent event) {
        synchronized (_handlerLock) {
            if (!_isHandlerInitialized) {
                _analyticsHandler = new AnalyticsEventHandler(this);
                _isHandlerInitialized = true;
            }
        }

        // Network and orientation are captured when the event is sent, not when the handler later
        // processes it.
        event.addNetwork(_networkUtils.isOnline());
        event.addOrientation(_deviceUtils.getCurrentOrientation());

        // log event to the console
        if (event.eventData != null) {
            DpsLog.d(DpsLogCategory.ANALYTICS, "Sending event to the library: eventType:%s, eventName:%s, data:%s", event.type, event.eventName, event.eventData.toString());
        } else {
            DpsLog.d(DpsLogCategory.ANALYTICS, "Sending event to the library: eventType:%s, eventName:%s with No Data", event.type, event.eventName);
        }

        // create a message for the handler
        Message msg = new Message();
        msg.what = 1;
        msg.obj = event;
        _analyticsHandler.sendMessage(msg);
    }


    /**
     * Takes an array of metrics an combines them into a single map
     *
     * @param maps The variable number of maps to combine
     * @return the combined map
     */
    public static Map<String, Object> combineMetrics(Map<String, Object>... maps) {
        // A null array gives null, and no maps give an empty map. Later maps overwrite earlier
        // ones on duplicate keys, so ({a:1}, {a:2}) gives {a:2}. A null map, key or value throws
        // NullPointerException, because ConcurrentHashMap rejects nulls.
        Map<String, Object> combinedMap = null;
        if (maps != null) {
            combinedMap = new ConcurrentHashMap<>();
            for (Map<String, Object> map : maps) {
                combinedMap.putAll(map);
            }
        }
        return combinedMap;
    }
}
