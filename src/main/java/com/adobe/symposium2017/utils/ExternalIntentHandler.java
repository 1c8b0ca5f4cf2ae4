package com.adobe.symposium2017.utils;

import android.net.Uri;

import com.adobe.symposium2017.analytics.AnalyticsTracker;
import com.adobe.symposium2017.articlemodel.parser.OverlayType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Hands links to other apps (the device browser, mail, store ...), optionally reporting the
 * click to analytics.
 */
@Singleton
public class ExternalIntentHandler {
    @Inject AnalyticsTracker _analyticsTracker;

    @Inject
    public ExternalIntentHandler() {
    }

    /**
     * @return true when an app took the link.
     */
    public boolean handleUri(Uri uri) {
        return UriUtils.handleUri(null, null, uri, false);
    }

    /**
     * Reports a URLClick for the link, with the overlay id (may be null) and type, then opens it.
     */
    public boolean handleUriWithAnalytics(Uri uri, String overlayId, OverlayType overlayType) {
        if (uri == null) {
            return false;
        }
        final Map<String, Object> data = new ConcurrentHashMap<>();
        if (overlayType != null) {
            data.put("dps.rich.type", overlayType);
        }
        if (overlayId != null) {
            data.put("dps.rich.id", overlayId);
        }
        _analyticsTracker.trackURLClick(uri.toString(), AnalyticsTracker.UrlDestination.IN_DEVICE_BROWSER, data);
        return handleUri(uri);
    }
}
