/*
 * Builds "dps.col." metrics for a collection view: name, title, a CollectionType, the layout name
 * and, when an entitlement exists, subscriber id and type. The CollectionElement entry point
 * chooses HOME or STATIC. A search view gets a synthetic name from its term. Every setter starts
 * by clearing the map.
 */
package com.adobe.symposium2017.analytics.metrics;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.entitlement.Entitlement;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.ContentElement;
import com.adobe.symposium2017.model.joins.CollectionElement;

public class CollectionMetrics extends AnalyticsMetrics {
    /**
     * toString gives the lowercase text, so HOME is reported as "home".
     */
    public enum CollectionType {
        STATIC("static"), DYNAMIC("dynamic"), MENU("menu"), HOME("home"), SEARCH("search");

        private final String _value;

        CollectionType(final String text) {
            _value = text;
        }

        @Override
        public String toString() {
            return _value;
        }
    }

    public CollectionMetrics() {

    }

    public CollectionMetrics(final CollectionElement collectionElement) {
        setMetrics(collectionElement);
    }

    public void setMetrics(CollectionElement collectionElement) {
        ContentElement contentElement = (collectionElement != null) ? collectionElement.getContentElement() : null;
        if (contentElement instanceof Collection) {
            // An element with no parent collection is treated as HOME, and one inside a collection
            // as STATIC.
            CollectionType collectionType = (collectionElement.getCollection() == null)
                    ? CollectionType.HOME : CollectionType.STATIC;
            setMetrics((Collection) contentElement, collectionType);
        } else {
            clearMetrics();
            DpsLog.d(DpsLogCategory.ANALYTICS, "Empty Collection Metrics created due to missing CollectionElement");
        }
    }

    public void setMetrics(final Collection collection, final CollectionType type) {
        clearMetrics();
        setData("name", collection.getName());
        setData("title", collection.getTitle());
        // Stores the enum object itself; setData does not convert it to text.
        setData("type", type);

        Entitlement entitlement = collection.getEntitlement();
        if (entitlement != null) {
            if (entitlement.getSubscriberId() != null) {
                // Written with put, so these keys carry no "dps.col." prefix. The null checks are
                // needed because the concurrent map rejects null values.
                _metrics.put("dps.subscriber.id", entitlement.getSubscriberId());
            }
            if (entitlement.getSubscriberType() != null) {
                _metrics.put("dps.subscriber.type", entitlement.getSubscriberType());
            }
        }

        if (collection.getLayout() != null) {
            setData("layoutName", collection.getLayout().getName());
        } else {
            // Passing null makes setData remove the key, so no layout name is reported.
            setData("layoutName", null);
        }
    }

    public void setSearchCollectionMetrics(final String term) {
        clearMetrics();

        // A null term produces "Search Collection for null".
        final String collectionName = "Search Collection for " + term;
        setData("name", collectionName);
        setData("title", collectionName);
        setData("type", CollectionType.SEARCH);
    }

    /**
     * Overrides only to make clearing public.
     */
    @Override
    public void clearMetrics() {
        super.clearMetrics();
    }


    public String getCollectionName() {
        String collectionName = null;
        try {
            // Reads the prefixed key directly. If it is missing, get returns null, toString
            // throws, and the caught exception leaves the result null.
            collectionName = _metrics.get("dps.col.name").toString();
        } catch (NullPointerException e) {}
        return collectionName;
    }

    /**
     * A negative counter removes the key, while zero is stored as a real count.
     */
    public void setCollectionOpenCount(int openCounter) {
        if (openCounter < 0) {
            _metrics.remove("dps.col.count");
        } else {
            _metrics.put("dps.col.count", openCounter);
        }
    }

    @Override
    public String getPrefix() {
        return "dps.col.";
    }
}
