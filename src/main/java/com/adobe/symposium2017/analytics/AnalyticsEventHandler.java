package com.adobe.symposium2017.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.adobe.mobile.Media;
import com.adobe.mobile.MediaSettings;
import com.adobe.mobile.MobilePrivacyStatus;
import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.analytics.metrics.AppMetrics;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;

import java.util.Map;

/**
 * Handler for Analytics threads and callbacks to dispatch events from submitted messages.
 */
public class AnalyticsEventHandler extends HandlerThread {

    /**
     * These flags are only touched from AnalyticsHandler, so they are read and written on this
     * thread alone.
     */
    private boolean _isAnalyticsEnabled = false;
    /**
     * Set by any SET_PRIVACY event. After that, APP_LAUNCH no longer replaces the stored privacy
     * status.
     */
    private boolean _isPrivacyStatusUpdated = false;
    private boolean _isDebugLogging = false;
    private final Handler _handler;
    private final AnalyticsTracker _tracker;

    /**
     * Constructs a new handler.
     */
    public AnalyticsEventHandler(AnalyticsTracker tracker)
    {
        super("AnalyticsEventHandler");
        // start() must come before getLooper(). On a thread that is not alive, getLooper returns
        // null and the Handler cannot be built.
        start();
        _tracker = tracker;
        _handler = new AnalyticsHandler(getLooper());
    }

    public void sendMessage(Message message)
    {
        // Messages are handled one at a time, in send order, on this handler thread.
        _handler.sendMessage(message);
    }

    private class AnalyticsHandler extends Handler
    {
        public AnalyticsHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(final Message msg)
        {
            // analytics messages are sent with what == 1
            if (msg.what != 1)
            {
                throw new IllegalArgumentException("Message is not sent for Analytics ");
            }

            //do not handle any analytics messages in preflight
            if (MainApplication.isPreflight()) {
                // In preflight every event is dropped, APP_LAUNCH included, so analytics stays
                // disabled.
                return;
            }

            // obj must be an AnalyticsEvent, otherwise this throws ClassCastException.
            AnalyticsEvent event = (AnalyticsEvent) msg.obj;
            AnalyticsEvent.EventType eventType = event.getEventType();

            // Determine which Analytics function to call based on Event Type
            switch (eventType) {

                case ACTION:
                    trackAction(event);
                    break;

                case STATE:
                    trackState(event);
                    break;

                case APP_LAUNCH:
                    initAnalytics(event);
                    break;

                case APP_RESUME:
                    trackResumeLifecycle(event);
                    break;

                case APP_PAUSE:
                    trackPauseLifecycle();
                    break;

                case MEDIA:
                    trackMedia(event);
                    break;

                case SET_PRIVACY:
                    updatePrivacySettings(event);
                    break;

                case SET_PUSH_IDENTIFIER:
                    setPushIdentifier(event);
                    break;

                default:
                    throw new IllegalArgumentException("Unrecognized eventType: " + eventType);
            }
        }

        private boolean isStartupEvent(String eventName){
            // An exact, case-sensitive match against the two names sent by AnalyticsAppEvents.
            return eventName.compareTo("AppStartup") == 0 || eventName.compareTo("AppInstall") == 0;
        }

        private void initAnalytics(AnalyticsEvent event) {
            Context context = event.getContextForAnalytics();
            Config.setContext(context);
            Config.setSmallIconResourceId(R.drawable.ic_announcement_white);
            // Enabled here unless a privacy choice has already been handled, then turned off again
            // below if the stored status is opt-out and no privacy choice has been handled yet.
            _isAnalyticsEnabled = _isAnalyticsEnabled || !_isPrivacyStatusUpdated;
            // If the privacy is not updated then set it to unknown if it is not an opt out status.
            if (!_isPrivacyStatusUpdated) {
                // Check if Privacy status is opt out. If it is then analytics is disabled and Adobe
                // won't collect any data.
                if (Config.getPrivacyStatus() != MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_OUT) {
                    Config.setPrivacyStatus(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_UNKNOWN);
                }
                else {
                    _isAnalyticsEnabled = false;
                }
            }
            Config.setDebugLogging(_isDebugLogging);
        }

        private void setPushIdentifier(AnalyticsEvent event) {
            Config.setPushIdentifier(event.pushIdentifier);
        }

        private void trackState(AnalyticsEvent event) {
            // State, action and media events that arrive while disabled are dropped, not queued.
            if (_isAnalyticsEnabled) {
                Analytics.trackState(event.getPageName(), event.getEventData());
            }
        }

        private void trackAction(AnalyticsEvent event) {
            if (_isAnalyticsEnabled) {
                String eventName = event.getEventName();
                Map<String, Object> eventData = event.getEventData();
                if(isStartupEvent(eventName)){
                    // This writes into the caller's map. AppInstall and AppStartup share one map,
                    // so the second call overwrites the same keys.
                    eventData.put(AppMetrics.APP_PREFIX + "visitorId", _tracker.getDeviceId());
                    String userID = Config.getUserIdentifier();
                    if(userID != null){
                        eventData.put(AppMetrics.APP_PREFIX + "userId", Config.getUserIdentifier());
                    }
                    DpsLog.d(DpsLogCategory.ANALYTICS,"Adding visitorID and UserId to App Startup: eventName %s eventData: %s", eventName, eventData.toString());
                }
                Analytics.trackAction(eventName, eventData);
            }
        }

        private void trackResumeLifecycle(AnalyticsEvent event) {
            Activity activity = event.getActivityForAnalytics();
            // Lifecycle collection is not gated by _isAnalyticsEnabled, unlike state, action and
            // media tracking.
            Config.collectLifecycleData(activity);
        }

        private void trackPauseLifecycle() {
            Config.pauseCollectingLifecycleData();
        }

        private void trackMedia(AnalyticsEvent event) {
            if (_isAnalyticsEnabled) {
                String eventName = event.getEventName();
                Map<String, Object> eventData = event.getEventData();
                String videoName = (String) eventData.get("videoName");
                MediaSettings mediaSettings = (MediaSettings) eventData.get("mediaSettings");
                // eventData must hold videoName, mediaSettings and a Double progress. A missing
                // progress throws when unboxed, and unrecognised event names do nothing.
                double progress = (Double) eventData.get("progress");
                if ("VideoStart".equals(eventName)) {
                    // Opened before play. VideoStop closes after stopping, so a stopped video
                    // needs a new VideoStart.
                    Media.open(mediaSettings, null);
                    Media.play(videoName, progress);
                }
                else if ("VideoPause".equals(eventName)) {
                    Media.stop(videoName, progress);
                }
                else if ("VideoResume".equals(eventName)) {
                    Media.play(videoName, progress);
                }
                else if ("VideoStop".equals(eventName)) {
                    Media.stop(videoName, progress);
                    Media.close(videoName);
                }
            }
        }

        private void updatePrivacySettings(AnalyticsEvent event) {
            // This applies in either order relative to APP_LAUNCH: an explicit choice always sets
            // both the status and the enabled flag.
            Boolean optInStatus = event.getEventConfigValue();
            if (optInStatus) {
                Config.setPrivacyStatus(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_IN);
                _isAnalyticsEnabled = true;
            }
            else {
                Config.setPrivacyStatus(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_OUT);
                _isAnalyticsEnabled = false;
            }
            _isPrivacyStatusUpdated = true;
        }
    }
}
