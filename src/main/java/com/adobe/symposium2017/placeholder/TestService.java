/*
 * An Android service that toggles boolean test settings kept in PreferencesService and shows the
 * enabled ones in an ongoing foreground notification. The service injects itself from the
 * application graph in its constructor, so _preferencesService is ready before onCreate runs. A
 * caller sends an intent whose action is a TestSetting constant name and whose data, if present,
 * is the new value. onStartCommand writes that setting under its preference key and refreshes the
 * notification. The service stops itself whenever no setting is enabled.
 */
package com.adobe.symposium2017.placeholder;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.utils.PreferencesService;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Service that shows the enabled test settings in an ongoing notification.
 */
public class TestService extends Service {

    @Inject PreferencesService _preferencesService;

    private NotificationCompat.Builder _notificationBuilder = null;

    public TestService() {
        super();

        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    /**
     * This intent has no action, so onStartCommand matches no setting and only redraws the
     * notification from the stored values.
     */
    public static void updateTestServiceNotification() {

        Intent intent = new Intent();
        intent.setClassName(MainApplication.getAppContext().getPackageName(), TestService.class.getCanonicalName());
        MainApplication.getApplication().startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        DpsLog.i(DpsLogCategory.TEST, "Test service %d created.", hashCode());

        _notificationBuilder = new NotificationCompat.Builder(this);
        _notificationBuilder.setOngoing(true);
        _notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
        _notificationBuilder.setCategory(Notification.CATEGORY_SERVICE);
        _notificationBuilder.setPriority(Notification.PRIORITY_LOW);
        _notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_warning);
        _notificationBuilder.setTicker("");

        // Sets the title and lines before the first build. If nothing is enabled, this call runs
        // stopSelf instead.
        updateNotification();

        // notify in updateNotification uses the same id, 7357, so later updates replace this
        // foreground notification rather than adding a second one.
        startForeground(7357, _notificationBuilder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        String action = intent.getAction();
        String data = intent.getDataString();

        DpsLog.i(DpsLogCategory.TEST, "TestService action \"%s\", data \"%s\"", action, data);

        boolean foundHandler = false;
        for (TestSetting setting : TestSetting.values()) {

            // toString gives the constant name, for example 'FILL_SCREEN', while the preferences
            // use setting.name, for example 'EnableArticleFillScreen'.
            if (!setting.toString().equals(action)) {
                continue;       // Not our action.
            }

            // Handle one of our actions.
            foundHandler = true;

            boolean previousValue = _preferencesService.getBoolean(setting.name, false);
            boolean newValue;

            // parseBoolean returns true only for 'true', ignoring case, so data such as 'yes' or
            // '1' sets the setting to false. When there is no data, the stored value is toggled.
            if (data != null) {
                // Use data as new value.
                newValue = Boolean.parseBoolean(data);
            }
            else {
                // Toggle.
                newValue = !previousValue;
            }

            _preferencesService.setBoolean(setting.name, newValue);
            break;
        }

        if (!foundHandler) {
            DpsLog.i(DpsLogCategory.TEST, "Unhandled setting \"%s\"", action);
        }

        // Update View
        updateNotification();

        // Not sticky: if the process is killed, the system does not restart the service with a
        // null intent.
        return START_NOT_STICKY;
    }

    private void updateNotification() {

        // Determine the set of active settings.
        List<String> settingsEnabled = new ArrayList<>();
        for (TestSetting setting : TestSetting.values()) {

            // Settings are checked in enum declaration order, so the title is the earliest enabled
            // setting.
            boolean settingEnabled = _preferencesService.getBoolean(setting.name, false);
            if (settingEnabled) {
                settingsEnabled.add(setting.toString());
            }
        }

        if (settingsEnabled.isEmpty()) {
            // No settings enabled - stop service.
            DpsLog.i(DpsLogCategory.TEST, "Test service action data is empty. Removing notification.");
            stopSelf();
        }
        else {
            // Update notification.

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

            inboxStyle.setSummaryText("Test Settings");
            _notificationBuilder.setContentText("Swipe Down...");

            // First setting is Title
            _notificationBuilder.setContentTitle(settingsEnabled.get(0));

            // Remaining settings are info lines.
            for (int i = 1; i < settingsEnabled.size(); i++) {
                String line = settingsEnabled.get(i);
                inboxStyle.addLine(line);
            }

            _notificationBuilder.setStyle(inboxStyle);
            // Example: with FILL_SCREEN and AUTO_APPLY_UPDATE enabled, the title is 'FILL_SCREEN',
            // the single inbox line is 'AUTO_APPLY_UPDATE', and the number is 2.
            _notificationBuilder.setNumber(settingsEnabled.size());

            // Let's set a resolution action target
            Intent resolutionNotificationIntent = new Intent();
            resolutionNotificationIntent.setClassName(MainApplication.getAppContext().getPackageName(), TestActivity.class.getCanonicalName());
            // Tapping the notification opens TestActivity.
            _notificationBuilder.setContentIntent(PendingIntent.getActivity(this, 0, resolutionNotificationIntent, 0));

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(7357, _notificationBuilder.build());
        }
    }

}
