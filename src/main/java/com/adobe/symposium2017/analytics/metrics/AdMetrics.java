/*
 * Fills "dps.ad." metrics from an Article used as an ad: its name, title, type, advertiser and
 * category.
 */
package com.adobe.symposium2017.analytics.metrics;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.model.ContentElement;

public class AdMetrics extends AnalyticsMetrics {
    public void setMetrics(ContentElement contentElement) {
        initializeWithContentElement(contentElement);
    }

    /**
     * The map is cleared only in the Article branch. A null or non-Article input therefore keeps
     * the previous ad's values and only writes a debug log.
     */
    private void initializeWithContentElement(ContentElement contentElement) {
        if (contentElement instanceof Article) {
            Article ad = (Article) contentElement;
            clearMetrics();
            setData("name", ad.getName());
            setData("title", ad.getTitle());
            setData("type", ad.getType());
            setData("advertiser", ad.getAdvertiser());
            setData("category", ad.getCategory());
        } else {
            DpsLog.d(DpsLogCategory.ANALYTICS, "Empty Article Metrics created due to missing ContentElement");
        }
    }

    @Override
    public String getPrefix() {
        return "dps.ad.";
    }
}
