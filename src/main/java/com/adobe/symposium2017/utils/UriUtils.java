package com.adobe.symposium2017.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.collectionview.DynamicContentContext;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.webview.InAppBrowserFragment;

import java.io.File;

/**
 * Helpers for links: what kind of URI it is, whether it can be loaded now, and opening it in the
 * in-app browser or in another app.
 */
public final class UriUtils {
    private UriUtils() {
    }

    /**
     * @return the parsed URI, or null for a null or empty string.
     */
    public static Uri stringToAndroidUri(String uriString) {
        return uriString == null || uriString.isEmpty() ? null : Uri.parse(uriString);
    }

    public static boolean isHttpUri(Uri uri) {
        return uri != null && ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()));
    }

    public static boolean isFileUri(Uri uri) {
        return uri != null && "file".equalsIgnoreCase(uri.getScheme());
    }

    /**
     * An http link is resolvable while online, a file link when its file exists, a navto or goto
     * link (handled by the app's navigation) always.
     */
    public static boolean isResolvableUri(Uri uri, NetworkUtils networkUtils) {
        if (uri != null && ("navto".equalsIgnoreCase(uri.getScheme()) || "goto".equalsIgnoreCase(uri.getScheme()))) {
            return true;
        }
        if (isHttpUri(uri)) {
            return networkUtils.isOnline();
        }
        return isFileUri(uri) && uri.getPath() != null && new File(uri.getPath()).exists();
    }

    /**
     * Opens the link in the in-app browser when asked and it is http or file, otherwise hands it to
     * another app with a VIEW intent.
     *
     * @param activity the activity to show the browser in; null for the current activity.
     * @param contentContext the content the link comes from (its shared resources are served to
     *                       the browser), or null.
     * @return true when something was opened.
     */
    public static boolean handleUri(Activity activity, DynamicContentContext contentContext, Uri uri, boolean openInApp) {
        if (uri == null) {
            return false;
        }
        final Activity host = activity != null ? activity : MainApplication.getCurrentActivity();
        if (openInApp && host != null && (isHttpUri(uri) || isFileUri(uri))) {
            DpsLog.d(DpsLogCategory.HYPERLINKS, "Opening %s in the in-app browser", uri);
            InAppBrowserFragment.show(host, uri, contentContext != null ? contentContext.getDynamicContent() : null,
                    contentContext != null ? contentContext.getSharedResources() : null);
            return true;
        }
        final Context context = host != null ? host : MainApplication.getAppContext();
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (host == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            DpsLog.d(DpsLogCategory.EXTERNAL_INTENT_HANDLER, "Opened %s in another app", uri);
            return true;
        } catch (ActivityNotFoundException e) {
            DpsLog.w(DpsLogCategory.EXTERNAL_INTENT_HANDLER, "No activity for %s", uri);
            return false;
        }
    }
}
