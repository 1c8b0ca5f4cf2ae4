/*
 * Builds "dps.rich." metrics for an article overlay: its id, an OverlayType chosen by the
 * overlay's class and, for video, the source URL. The page name comes from the id instead of
 * "name". Two static instances carry only the engagement kind.
 */
package com.adobe.symposium2017.analytics.metrics;

import com.adobe.symposium2017.articlemodel.ButtonOverlay;
import com.adobe.symposium2017.articlemodel.Overlay;
import com.adobe.symposium2017.articlemodel.VideoOverlay;
import com.adobe.symposium2017.articlemodel.WebviewOverlay;
import com.adobe.symposium2017.articlemodel.parser.OverlayType;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;

public class OverlayMetrics extends AnalyticsMetrics {
    /**
     * Static instances shared by every caller. Each holds nothing but its engagement value.
     */
    public static final OverlayMetrics ENGAGEMENT_AUTO_PLAY = new OverlayMetrics(EngagementType.AUTO_PLAY);
    public static final OverlayMetrics ENGAGEMENT_USER_INITIATED = new OverlayMetrics(EngagementType.USER_INITIATED);

    public enum EngagementType {
        USER_INITIATED("userInitiated"), AUTO_PLAY("autoPlay");

        private final String _value;

        EngagementType(final String text) {
            _value = text;
        }

        @Override
        public String toString() {
            return _value;
        }
    }

    public OverlayMetrics(final EngagementType type) {
        // Stores the enum object, whose toString gives "autoPlay" or "userInitiated".
        setData("engagement", type);
    }

    public OverlayMetrics(final Overlay overlay) {
        setMetrics(overlay);
    }

    /**
     * Clears first. An unrecognised overlay subclass keeps only its id and logs a warning, and a
     * null overlay leaves the map empty.
     */
    public void setMetrics(Overlay overlay) {
        clearMetrics();
        if (overlay != null) {
            setData("id", overlay.id);
            if (overlay instanceof VideoOverlay) {
                setData("type", OverlayType.VIDEO);
                // Only video overlays report a URL.
                setData("url", ((VideoOverlay) overlay).source);
            } else if (overlay instanceof ButtonOverlay) {
                setData("type", OverlayType.HYPERLINK);
            } else if (overlay instanceof WebviewOverlay) {
                setData("type", OverlayType.WEBVIEW);
            } else {
                DpsLog.w(DpsLogCategory.ANALYTICS, "Unrecognized overlay type");
            }
        } else {
            DpsLog.d(DpsLogCategory.ANALYTICS, "Empty overlay metrics created due to missing overlay");
        }
    }

    @Override
    public String getPrefix() {
        return "dps.rich.";
    }

    @Override
    public String getPageName() {
        Object nameObject = getData("id");
        String pageName = null;
        if (nameObject instanceof String) {
            pageName = (String) nameObject;
        }
        return pageName;
    }
}
