/*
 * Fills "dps.ban." metrics for banners. The CollectionElement entry point dispatches on the
 * content type to the Banner or DynamicBanner overload. Each of those clears the map, writes name
 * and title through the private ContentElement overload, then adds type-specific fields. Static
 * banners record tap action, web link and "false" for isVideo, isHTML and autoplay, while dynamic
 * banners mark isHTML "true".
 */
package com.adobe.symposium2017.analytics.metrics;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.Banner;
import com.adobe.symposium2017.model.ContentElement;
import com.adobe.symposium2017.model.DynamicBanner;
import com.adobe.symposium2017.model.joins.CollectionElement;

public class BannerMetrics extends AnalyticsMetrics {
    public void setMetrics(CollectionElement collectionElement) {
        // A null element, or content that is neither banner type, leaves the map as it was and
        // only logs a message.
        ContentElement contentElement = (collectionElement != null) ? collectionElement.getContentElement() : null;
        if (contentElement instanceof Banner) {
            setMetrics((Banner) contentElement);
        } else if (contentElement instanceof DynamicBanner) {
            setMetrics((DynamicBanner) contentElement);
        } else {
            DpsLog.d(DpsLogCategory.ANALYTICS, "Empty Banner Metrics created due to missing CollectionElement");
        }
    }

    public void setMetrics(Banner banner) {
        clearMetrics();

        if (banner != null) {
            // The cast selects the private ContentElement overload, so this is not a call back
            // into the same method.
            setMetrics((ContentElement) banner);
            setData("tapAction", banner.getTapAction());
            setData("webLinkUrl", banner.getWebLinkUrl());
            // The flags are stored as the strings "true" or "false", not as booleans.
            setData("isVideo", "false");
            setData("isHTML", "false");
            setData("autoplay", "false");
        } else {
            DpsLog.d(DpsLogCategory.ANALYTICS, "Empty Banner Metrics created due to missing Banner");
        }
    }

    public void setMetrics(DynamicBanner banner) {
        clearMetrics();

        if (banner != null) {
            setMetrics((ContentElement) banner);
            setData("isHTML", "true");
            setData("isVideo", "false");
        } else {
            DpsLog.d(DpsLogCategory.ANALYTICS, "Empty Banner Metrics created due to missing Banner");
        }
    }

    private void setMetrics(ContentElement contentElement) {
        setData("name", contentElement.getName());
        setData("title", contentElement.getTitle());
    }

    @Override
    public String getPrefix() {
        return "dps.ban.";
    }
}
