/*
 * Notification and intent helpers for pinning, held in a singleton whose settings service and
 * bitmap factory come through its constructor. sendServiceAction starts a service with an explicit
 * action intent, which is how PinNotificationService delivers update requests to itself. Swipeable
 * download notifications are posted under an id taken from the hash of the collection's entity id,
 * and dismissSwipeableDownloadNotification cancels that same id. Each carries a navto intent
 * routed through the pin notification service, plus a large icon taken only from thumbnails
 * already in the disk cache. isRecoverableException classifies distribution failures by error and
 * HTTP code.
 */
package com.adobe.symposium2017.collectionview.pinning;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.ViewerExceptionCode;
import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.glide.DpsDiskLruCacheWrapper;
import com.adobe.symposium2017.glide.DpsOriginalKey;
import com.adobe.symposium2017.image.BitmapFactory;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.operation.exceptions.DistributionException;
import com.adobe.symposium2017.utils.UiUtils;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.signature.EmptySignature;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Utilities for the pinning notification service.
 */
@Singleton
public class PinUtils
{   
    private final SettingsService _settingsService;
    private final BitmapFactory _bitmapFactory;

    @Inject
    public PinUtils(SettingsService settingsService,
                    BitmapFactory bitmapFactory)
    {
        _settingsService = settingsService;
        _bitmapFactory = bitmapFactory;
    }
    
    /**
     * Sends an action to an end-user application service.
     * @param action The action to perform
     * @param packageName The package name of the application
     * @param className The class name of the service inside the application
     */
    public void sendServiceAction(String action, String packageName, String className)
    {
        DpsLog.d(DpsLogCategory.PINNING, "Sending intent with action %s", action);
        // The intent names an explicit component, and startService runs from the application
        // context, so callers need no Context of their own.
        Intent updateNotificationIntent = new Intent(action);
        updateNotificationIntent.setClassName(packageName, className);
        MainApplication.getAppContext().startService(updateNotificationIntent);
    }
    
    /**
     * Single place where builders are created, used both by the ongoing service notification and
     * by the download notifications.
     */
    public NotificationCompat.Builder createNotificationBuilder(Context context)
    {
        return new NotificationCompat.Builder(context);
    }
    
    public NotificationManager getNotificationManager(Context context)
    {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
    
    public Intent getNavToIntent(Collection collection)
    {
        return new Intent("dps.action.NAVTO", Uri.parse("navto://collection/" + collection.getName() + "?openTo=browsePage"));
    }
    
    /**
     * Shared body of the three show methods: it posts a dismissable notification with the given
     * text and small icon.
     */
    private void showDownloadNotification(Collection collection, String text, int backupIconResourceId)
    {
        Context appContext = MainApplication.getAppContext();
        NotificationCompat.Builder builder = createNotificationBuilder(appContext);
        builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        builder.setCategory(Notification.CATEGORY_PROGRESS);
        builder.setSmallIcon(backupIconResourceId);
        setNotificationLargeIcon(builder, collection);
        builder.setContentTitle(collection.getTitle() == null ? "" : collection.getTitle());
        builder.setContentText(text);
        Intent intent = getNavToIntent(collection);
        // Taps go to PinNotificationService, whose navto handling opens the collection.
        intent.setClassName(PinNotificationService.PACKAGE_NAME, PinNotificationService.CANONICAL_CLASS_NAME);
        // FLAG_ONE_SHOT lets the pending intent fire only once; setAutoCancel below removes the
        // notification on tap.
        builder.setContentIntent(PendingIntent.getService(appContext, 0, intent, PendingIntent.FLAG_ONE_SHOT));
        builder.setAutoCancel(true);
        // The id depends only on the collection's entity id, so a later notification for the same
        // collection replaces the earlier one, and dismissSwipeableDownloadNotification cancels
        // it.
        int id = collection.getEntityId().hashCode();
        NotificationManager manager = getNotificationManager(appContext);
        manager.notify(id, builder.build());
    }

    /**
     * Puts up a notification notifying the user of a successful download of a collection.
     * @param collection The collection
     */
    public void showDownloadCompletedNotification(Collection collection)
    {
        String text = MainApplication.getResourceString(R.string.pin_notification_download_complete);
        showDownloadNotification(collection, text, android.R.drawable.stat_sys_download_done);
    }
    
    /**
     * Puts up a notification notifying the user that there is no internet for their download.
     * @param collection The collection
     */
    public void showDownloadFailedNoInternetNotification(Collection collection)
    {
        String text = MainApplication.getResourceString(R.string.pin_notification_no_internet);
        showDownloadNotification(collection, text, android.R.drawable.stat_sys_warning);
    }
    
    /**
     * Puts up a notification notifying the user that their content cannot be found for their download.
     * @param collection The collection
     */
    public void showDownloadFailedContentNotFoundNotification(Collection collection)
    {
        String text = MainApplication.getResourceString(R.string.pin_notification_content_not_found);
        showDownloadNotification(collection, text, android.R.drawable.stat_sys_warning);
    }
    
    /**
     * Dismisses the swipeable download notification for a collection.
     * @param collection The collection
     */
    public void dismissSwipeableDownloadNotification(Collection collection)
    {
        NotificationManager manager = getNotificationManager(MainApplication.getAppContext());
        manager.cancel(collection.getEntityId().hashCode());
    }
    
    /**
     * Sets a large icon only when a thumbnail is already in the disk cache; it never starts a
     * download, and leaves the icon unset on any miss.
     */
    private void setNotificationLargeIcon(NotificationCompat.Builder builder, Collection collection)
    {
        // Requests a 64dp square, converted to pixels for the current display density.
        int desiredDimensionPixels = UiUtils.dpToPx(MainApplication.getAppContext().getResources().getDisplayMetrics(), 64);
        
        File notificationImage = null;
        
        //try to short circuit by only looking for already cached hrefs.
        List<String> sortedHrefs = collection.getDynamicThumbnailHref().getHrefsForAllSizes();
        
        // Tries the hrefs in list order and stops at the first cached file; an href whose delivery
        // URL cannot be built is logged and skipped.
        for(String href : sortedHrefs)
        {
            String url;
            try
            {
                url = _settingsService.createDeliveryUrl(collection.getId(), href);
            }
            catch (IOException e)
            {
                DpsLog.e(DpsLogCategory.PINNING, e, "Failed to create url for notification icon for collection \"%s\"", collection.getName());
                continue;
            }
            GlideUrl glideUrl = new GlideUrl(url);
            // Builds the cache key from the Glide URL's cache key with an empty signature; if
            // there is no disk cache wrapper, the lookup yields null.
            DpsOriginalKey cacheKey = new DpsOriginalKey(glideUrl.getCacheKey(), EmptySignature.obtain());
            notificationImage = DpsDiskLruCacheWrapper.get() != null ? DpsDiskLruCacheWrapper.get().get(cacheKey) : null;
            if(notificationImage != null)
            {
                DpsLog.d(DpsLogCategory.PINNING, "Found glide cached thumbnail for href %s", href);
                break;
            }
        }
        
        // If no cached file is found or decoding returns null, the builder is left without a large
        // icon and the notification is still posted.
        if(notificationImage != null)
        {
            Bitmap bitmap = _bitmapFactory.decodeFileWithoutBitmapPool(notificationImage, desiredDimensionPixels, desiredDimensionPixels);
            if (bitmap != null)
            {
                DpsLog.d(DpsLogCategory.PINNING, "Setting large icon to notification - width=%d, height=%d, collection=%s", bitmap.getWidth(), bitmap.getHeight(), collection.getName());
                builder.setLargeIcon(bitmap);
            }
            else
            {
                DpsLog.d(DpsLogCategory.PINNING, "Failed to decode bitmap for file %s", notificationImage);
            }
        }
        else
        {
            DpsLog.d(DpsLogCategory.PINNING, "Glide did not have a cached thumbnail to display for the download notification for collection \"%s\"", collection.getName());
        }
    }
   
    /**
     * True for no network, not enough space, HTTP 401 or 403, or BAD_RESPONSE with a status of 500
     * or above. For example, BAD_RESPONSE with 503 is recoverable but with 404 is not, and 500
     * with any other error code is not.
     */
    public boolean isRecoverableException(DistributionException ex)
    {
        ViewerExceptionCode errorCode = ex.getErrorCode();
        int responseCode = ex.getResponseCode();
        
        return errorCode == ViewerExceptionCode.NETWORK_UNAVAILABLE
            || errorCode == ViewerExceptionCode.NOT_ENOUGH_SPACE_TO_DOWNLOAD
            || responseCode == HttpURLConnection.HTTP_UNAUTHORIZED
            || responseCode == HttpURLConnection.HTTP_FORBIDDEN
            || (errorCode == ViewerExceptionCode.BAD_RESPONSE && responseCode >= 500);
    }
}
