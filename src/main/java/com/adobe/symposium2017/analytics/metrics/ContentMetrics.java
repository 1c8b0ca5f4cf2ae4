/*
 * Records "dps.cont." metrics about an article's content: department, access state, the
 * hide-from-browse flag, short title, importance and keywords. Both setMetrics entry points lead
 * to one initializer, and a null collection element becomes null content.
 */
package com.adobe.symposium2017.analytics.metrics;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.model.ContentElement;
import com.adobe.symposium2017.model.joins.CollectionElement;

public class ContentMetrics extends AnalyticsMetrics {
    public void setMetrics(CollectionElement collectionElement) {
        ContentElement contentElement = (collectionElement != null) ? collectionElement.getContentElement() : null;
        initializeWithContentElement(contentElement);
    }

    public void setMetrics(ContentElement contentElement) {
        initializeWithContentElement(contentElement);
    }

    /**
     * The map is cleared only for an Article. Other or null input keeps the earlier values and
     * logs a message.
     */
    private void initializeWithContentElement(ContentElement contentElement) {
        if (contentElement instanceof Article) {
            Article article = (Article) contentElement;
            clearMetrics();
            setData("department", article.getDepartment());
            setData("access", article.getAccessState());
            // Non-string values are stored as they are, so only a null drops these entries.
            setData("hidden", article.hideFromBrowsePage());
            setData("shortTitle", article.getShortTitle());
            setData("importance", article.getImportance());
            setData("keywords", article.getKeywords());
        } else {
            DpsLog.d(DpsLogCategory.ANALYTICS, "Empty Content Metrics created due to missing ContentElement");
        }
    }

    @Override
    public String getPrefix() {
        return "dps.cont.";
    }
}
