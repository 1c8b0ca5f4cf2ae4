/*
 * Describes where the user navigated from, as "dps.ref." metrics: entity type, name, title and the
 * gesture used. The class is a singleton for injection, so one instance and its cached search term
 * are shared. A referral from inside a search collection is named after the last term passed to
 * setSearchTerm.
 */
package com.adobe.symposium2017.analytics.metrics;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.ContentElement;
import com.adobe.symposium2017.model.joins.CollectionElement;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ReferralMetrics extends AnalyticsMetrics {
    /**
     * toString yields the lowercase text written to "type", such as "article".
     */
    public enum EntityType {
        COLLECTION("collection"), ARTICLE("article");

        private final String _value;

        EntityType(final String text) {
            _value = text;
        }

        @Override
        public String toString() {
            return _value;
        }
    }

    /**
     * toString yields the lowercase text written to "gesture", such as "swipe".
     */
    public enum GestureType {
        CLICK("click"), SWIPE("swipe"), UP("up"), BACK("back"), NAVTO("navto"), SCROLL("scroll"), SEARCH("search");

        private final String _value;

        GestureType(final String text) {
            _value = text;
        }

        @Override
        public String toString() {
            return _value;
        }
    }

    /**
     * Set through setSearchTerm before a search-collection referral. If it is still null, the name
     * ends in "null".
     */
    private String _cachedSearchTerm = null;

    @Inject
    public ReferralMetrics() {
    }

    /**
     * For an element inside a search collection with cached term "shoes", name and title become
     * "Search Collection for shoes" with the gesture, and no type is written. Otherwise the type
     * depends on whether the content is a Collection or an Article.
     */
    public void setMetrics(CollectionElement collectionElement, final GestureType gestureType) {
        clearMetrics();
        if (collectionElement != null) {
            ContentElement contentElement = collectionElement.getContentElement();
            if (contentElement instanceof Collection) {
                // The search check looks at the element's parent collection, not at the content
                // element itself.
                final Collection collection = collectionElement.getCollection();
                if (collection != null && collection.isSearch()) {
                    final String searchCollectionName = "Search Collection for " + _cachedSearchTerm;
                    setData("name", searchCollectionName);
                    setData("title", searchCollectionName);
                    setData("gesture", gestureType);
                    return;
                } else {
                    setData("type", EntityType.COLLECTION);
                }
            } else if (contentElement instanceof Article) {
                setData("type", EntityType.ARTICLE);
            }
            // Content that is neither a Collection nor an Article still gets name, title and
            // gesture, but no type.
            setData("name", contentElement.getName());
            setData("title", contentElement.getTitle());
            setData("gesture", gestureType);
        } else {
            DpsLog.d(DpsLogCategory.ANALYTICS, "Empty Referral Metrics created due to missing CollectionElement");
        }
    }

    public void setSearchTerm(final String term) {
        _cachedSearchTerm = term;
    }

    @Override
    protected void clearMetrics() {
        setData("type", null);
        setData("name", null);
        setData("title", null);
        setData("gesture", null);
    }

    @Override
    public String getPrefix() {
        return "dps.ref.";
    }
}
