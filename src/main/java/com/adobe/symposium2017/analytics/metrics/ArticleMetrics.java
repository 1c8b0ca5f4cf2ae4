/*
 * Holds "dps.article." metrics for an article's name, title and author.
 */
package com.adobe.symposium2017.analytics.metrics;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.model.ContentElement;

public class ArticleMetrics extends AnalyticsMetrics {
    /**
     * Leaves the map empty until setMetrics is called.
     */
    public ArticleMetrics() {

    }

    public ArticleMetrics(final Article article) {
        setMetrics(article);
    }

    public void setMetrics(ContentElement contentElement) {
        initializeWithContentElement(contentElement);
    }

    /**
     * An Article clears the map before refilling it, so a missing author does not inherit the
     * previous article's value. Any other input leaves the old values untouched.
     */
    private void initializeWithContentElement(ContentElement contentElement) {
        if (contentElement instanceof Article) {
            clearMetrics();

            Article article = (Article) contentElement;
            setData("name", article.getName());
            setData("title", article.getTitle());
            setData("author", article.getAuthor());
        } else {
            DpsLog.d(DpsLogCategory.ANALYTICS, "Empty Article Metrics created due to missing ContentElement");
        }
    }

    @Override
    public String getPrefix() {
        return "dps.article.";
    }
}
