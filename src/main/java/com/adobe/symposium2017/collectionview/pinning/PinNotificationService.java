/*
 * Keeps one ongoing progress notification for the collection at the top of the pin manager's
 * stack, and runs as a foreground service while it does so. Other code calls the two static
 * methods, which send an action intent back to this service. onStartCommand sends the display
 * action to updateOperation, the progress action to the no-argument updateProgress, and the navto
 * action from a tapped notification to the current or a new CollectionActivity. Both update paths
 * read the top pin collection again. They stop the service when it or its operation is missing or
 * finished, and otherwise re-post the notification only when something shown has changed.
 */
package com.adobe.symposium2017.collectionview.pinning;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.collectionview.CollectionActivity;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.operation.OperationProgress;
import com.adobe.symposium2017.operation.OperationState;
import com.adobe.symposium2017.operation.pinning.PinCollectionOperationList;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javax.inject.Inject;

public class PinNotificationService extends Service
{
    /**
     * Package and class name make intents explicitly target this service; PinUtils reads them too,
     * so its download notifications also route taps back here.
     */
    final static String PACKAGE_NAME = MainApplication.getAppContext().getPackageName();
    final static String CANONICAL_CLASS_NAME = PinNotificationService.class.getCanonicalName();
    /**
     * Resolved per instance, when the service is constructed; it is both the content text and the
     * inbox summary text.
     */
    private final String NOTIFICATION_SUBTEXT = MainApplication.getResourceString(R.string.downloading);
    /**
     * Caps how many earlier pending titles are listed in the expanded notification before an
     * ellipsis line replaces the rest.
     */
    private final int MAX_LARGE_NOTIFICATION_LINES = 4;
    
    private NotificationCompat.Builder _notificationBuilder = null;
    /**
     * Title last shown. Null means none is shown yet, so the next updateOperation always sets the
     * title and content intent.
     */
    private String _title = null;
    /**
     * Progress values last shown, compared before every setProgress call; both set to -1 means the
     * bar is currently indeterminate.
     */
    private long _maxProgress = 0;
    private long _currentProgress = 0;
    /**
     * Titles of the pending stack as last summarized, in the stack's iteration order; null until
     * the first summary is built.
     */
    private List<String> _pendingCollections = null;
    
    @Inject PinManager _pinManager;
    /**
     * Static so the static helpers below can use it without an instance; the static injection
     * adapter fills it, and that injection must run before those helpers are called.
     */
    @Inject static PinUtils _pinUtils;
    
    public PinNotificationService()
    {
        // Injects in the constructor so _pinManager is set before onCreate calls updateOperation.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        DpsLog.i(DpsLogCategory.PINNING, "Pin notification service %d created.", this.hashCode());
        
        //show initial notification
        _notificationBuilder = _pinUtils.createNotificationBuilder(this);
        // Ongoing, so the user cannot swipe the progress notification away while pinning runs.
        _notificationBuilder.setOngoing(true);
        _notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
        _notificationBuilder.setCategory(Notification.CATEGORY_PROGRESS);
        _notificationBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
        _notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
        _notificationBuilder.setTicker("");
        _notificationBuilder.setContentText(NOTIFICATION_SUBTEXT);
        
        // Fills title, summary and progress before the first build. This can call stopSelf when
        // nothing is pinned, yet startForeground still runs below with the partly filled builder.
        updateOperation();
        
        //make a best guess to make sure that we show the notification
        startForeground(111, _notificationBuilder.build());
    }

    /**
     * startService creates the service first if it is not running, so onCreate builds the
     * notification before onStartCommand handles the action.
     */
    public static void updateNotificationDisplay() {_pinUtils.sendServiceAction("dps.action.UPDATE_PIN_DISPLAY", PACKAGE_NAME, CANONICAL_CLASS_NAME);}
    public static void updateNotificationProgress() {_pinUtils.sendServiceAction("dps.action.UPDATE_PIN_PROGRESS", PACKAGE_NAME, CANONICAL_CLASS_NAME);}
    
    /**
     * Full refresh: title, content intent, pending-collection summary and progress. Each part
     * changes the builder only when it differs from the cached state, and the notification is
     * posted once if anything changed.
     */
    private void updateOperation()
    {
        PinCollectionOperationList operation;
        PinManager.CollectionToPin topPinCollection = _pinManager.getTopPinCollection();
        if (topPinCollection == null) 
        {
            operation = null;
        }
        else
        {
            operation = topPinCollection.getOperation();
        }
        // Both the collection and its operation must exist; otherwise the else branch clears the
        // title and stops the service.
        if (topPinCollection != null && operation != null)
        {
            boolean notificationUpdated = false;
            OperationState operationState = operation.getState();

            switch (operationState)
            {
                // A finished operation in any of these three states stops the service without
                // re-posting the notification.
                case COMPLETED:
                case CANCELLED:
                case FAILED:
                {
                    DpsLog.d(DpsLogCategory.PINNING, "Pin operation cancelled, completed, or failed. Dismissing persistent pin notification.");
                    stopSelf();
                    break;
                }
                default:
                {
                    // A null title becomes "", which differs from the initial null _title, so the
                    // first pass always sets the title.
                    String currentCollectionName = topPinCollection.collection.getTitle() == null ? "" : topPinCollection.collection.getTitle();

                    if (!currentCollectionName.equals(_title))
                    {
                        // Tapping the notification delivers a navto intent to this service, which
                        // onStartCommand turns into navigation.
                        Intent intent = _pinUtils.getNavToIntent(topPinCollection.collection);
                        intent.setClassName(PACKAGE_NAME, CANONICAL_CLASS_NAME);
                        _notificationBuilder.setContentIntent(PendingIntent.getService(this, 0, intent, 0));

                        _title = currentCollectionName;
                        _notificationBuilder.setContentTitle(_title);
                        notificationUpdated = true;
                    }

                    Stack<PinManager.CollectionToPin> collectionsToPin = _pinManager.getPendingCollectionsClone();
                    boolean updateSummary = false;

                    // Rebuild the summary when there is no previous list or the sizes differ;
                    // otherwise compare the titles by position, and TextUtils.equals treats two
                    // null titles as equal.
                    if (_pendingCollections == null || collectionsToPin.size() != _pendingCollections.size())
                    {
                        updateSummary = true;
                    }
                    else
                    {
                        for (int i = 0; i < collectionsToPin.size(); i++)
                        {
                            if (!TextUtils.equals(_pendingCollections.get(i), collectionsToPin.get(i).collection.getTitle()))
                            {
                                updateSummary = true;
                            }
                        }
                    }

                    if (updateSummary)
                    {
                        _pendingCollections = new ArrayList<String>();
                        for (PinManager.CollectionToPin collection : collectionsToPin)
                        {
                            _pendingCollections.add(collection.collection.getTitle());
                        }

                        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                        
                        // With one pending collection or none, the inbox style stays empty and no
                        // lines are added.
                        if(_pendingCollections.size() > 1)
                        {
                            inboxStyle.setSummaryText(NOTIFICATION_SUBTEXT);
                            // Lists entries from the second-to-last down to startingIndex. For 7
                            // entries, startingIndex = max(0, 7-1-4) = 2, giving indices 5,4,3,2
                            // and then "...". For 6 entries it is 1: indices 4..1 and then index
                            // 0, so every earlier entry shows.
                            int startingIndex = Math.max(0, _pendingCollections.size() - 1 - MAX_LARGE_NOTIFICATION_LINES);
                            for (int i = _pendingCollections.size() - 2; i >= startingIndex; i--)
                            {
                                inboxStyle.addLine(_pendingCollections.get(i));
                            }
                            if (startingIndex == 1)
                            {
                                inboxStyle.addLine(_pendingCollections.get(0));
                            }
                            else if (startingIndex > 1)
                            {
                                inboxStyle.addLine("...");
                            }
                        }
                        
                        _notificationBuilder.setStyle(inboxStyle);

                        // The count badge is shown only for more than one pending collection; 0
                        // clears it.
                        if (_pendingCollections.size() > 1)
                        {
                            _notificationBuilder.setNumber(_pendingCollections.size());
                        }
                        else
                        {
                            _notificationBuilder.setNumber(0);
                        }

                        notificationUpdated = true;
                    }

                    // Progress is checked on every refresh, even when the title and summary did
                    // not change.
                    if (updateProgress(operation))
                    {
                        notificationUpdated = true;
                    }

                    if (notificationUpdated)
                    {
                        //dismiss any swipeable download notification for this collection
                        _pinUtils.dismissSwipeableDownloadNotification(topPinCollection.collection);

                        // Uses the same id as startForeground, so this replaces the foreground
                        // notification instead of adding a second one.
                        NotificationManager manager = _pinUtils.getNotificationManager(this);
                        manager.notify(111, _notificationBuilder.build());
                        
                        DpsLog.d(DpsLogCategory.PINNING, "Pin notification changed. Updating pin notification with new text and state \"%s\" - \"%s\"", currentCollectionName, operationState);
                    }
                    break;
                }
            }
        }
        else
        {
            // Clearing the title makes the title and content intent apply again if the service
            // later refreshes.
            _title = null;
            stopSelf();
            DpsLog.d(DpsLogCategory.PINNING, "Collection or operation at top of pin stack is null. Dismissing persistent pin notification.");
        }
    }
    
    /**
     * Lighter path for frequent progress ticks: it checks only the operation state and progress,
     * leaving the title and summary untouched.
     */
    private void updateProgress()
    {
        PinCollectionOperationList operation;
        PinManager.CollectionToPin topPinCollection = _pinManager.getTopPinCollection();
        if(topPinCollection == null)
        {
            operation = null;
        }
        else
        {
            operation = topPinCollection.getOperation();
        }
        if(topPinCollection != null && operation != null)
        {
            switch(operation.getState())
            {
                case COMPLETED:
                case CANCELLED:
                case FAILED:
                    DpsLog.d(DpsLogCategory.PINNING, "Pin operation cancelled, completed, or failed. Dismissing persistent pin notification.");
                    stopSelf();
                    break;
                default:
                    if(updateProgress(operation))
                    {
                        NotificationManager manager = _pinUtils.getNotificationManager(this);
                        manager.notify(111, _notificationBuilder.build());
                    }
                    break;
            }
        }
        else
        {
            DpsLog.d(DpsLogCategory.PINNING, "Collection or operation at top of pin stack is null. Dismissing persistent pin notification.");
            stopSelf();
        }
    }
    
    /**
     * Returns true when the builder's progress bar changed, so the caller knows to re-post. A null
     * progress shows an indeterminate bar unless the operation failed, and a known progress, e.g.
     * 30 of 100, calls setProgress(100, 30, false).
     */
    private boolean updateProgress(PinCollectionOperationList operation)
    {
        boolean notificationUpdated = false;
        OperationProgress progress = operation.getProgress();
        if(progress == null)
        {
            // The -1 check avoids reporting a change when the bar is already indeterminate.
            if(operation.getState() != OperationState.FAILED &&
               (_maxProgress != -1 || _currentProgress != -1))
            {
                //show indeterminate progress
                _maxProgress = -1;
                _currentProgress = -1;
                _notificationBuilder.setProgress(0, 0, true);
                notificationUpdated = true;
                DpsLog.v(DpsLogCategory.PINNING, "Pin notification progress changed to indeterminate. %s", operation.getState());
            }
        }
        else
        {
            long maxProgress = progress.getMaxProgress();
            long currentProgress = progress.getCurrentProgress();
            if(maxProgress != _maxProgress ||
               currentProgress != _currentProgress)
            {
                _maxProgress = maxProgress;
                _currentProgress = currentProgress;
                _notificationBuilder.setProgress((int) _maxProgress, (int) _currentProgress, false);
                notificationUpdated = true;
                DpsLog.v(DpsLogCategory.PINNING, "Pin notification progress changed to %d / %d.", _currentProgress, _maxProgress);
            }
        }
        return notificationUpdated;
    }
    
    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding is not supported; the service is driven only by started intents.
        return null;
    }

    @SuppressWarnings("deprecation")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        String action = intent.getAction();
        DpsLog.v(DpsLogCategory.PINNING, "Pin notification service %d received action %s", this.hashCode(), action);
        if ("dps.action.UPDATE_PIN_DISPLAY".equals(action))
        {
            updateOperation();
        }
        else if ("dps.action.UPDATE_PIN_PROGRESS".equals(action))
        {
            updateProgress();
        }
        else if("dps.action.NAVTO".equals(action))
        {
            Uri navtoUri = intent.getData();
            DpsLog.d(DpsLogCategory.PINNING, "Pin notification service received %s", navtoUri);
            // If a CollectionActivity is in front, it navigates in place; otherwise a new
            // CollectionActivity is launched with the navto URI.
            Activity currentActivity = MainApplication.getCurrentActivity();
            if(currentActivity instanceof CollectionActivity)
            {
                DpsLog.v(DpsLogCategory.PINNING, "Current activity is a CollectionActivity. Calling navto method on it.");
                CollectionActivity collectionActivity = (CollectionActivity)currentActivity;
                collectionActivity.navigateTo(navtoUri);
            }
            else
            {
                DpsLog.v(DpsLogCategory.PINNING, "Current activity is not a CollectionActivity. Starting a new activity for the navto.");
                Intent newIntent = new Intent(this, CollectionActivity.class);
                newIntent.setAction("dps.action.NAVTO");
                newIntent.setData(navtoUri);
                // NEW_TASK is required to start an activity from a service context, and CLEAR_TASK
                // replaces whatever task was there.
                newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
               
                startActivity(newIntent);
            }
        }
        else
        {
            DpsLog.e(DpsLogCategory.PINNING, "Unhandled intent action: %s", action);
        }
        
        //do not restart
        return START_NOT_STICKY;
    }
}
