/*
 * Records the "dps.nest." name and title of a collection nested inside another element.
 */
package com.adobe.symposium2017.analytics.metrics;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.ContentElement;
import com.adobe.symposium2017.model.joins.CollectionElement;

public class NestedMetrics extends AnalyticsMetrics {
    public void setMetrics(CollectionElement collectionElement) {
        // Clears before checking the type, so a null or non-Collection input leaves the map empty
        // rather than stale.
        clearMetrics();

        ContentElement element = (collectionElement != null) ? collectionElement.getContentElement() : null;
        if (element instanceof Collection) {
            Collection collection = (Collection) element;
            setData("name", collection.getName());
            setData("title", collection.getTitle());
        } else {
            DpsLog.d(DpsLogCategory.ANALYTICS, "Empty Article Metrics created due to missing CollectionElement");
        }
    }

    @Override
    public String getPrefix() {
        return "dps.nest.";
    }
}
