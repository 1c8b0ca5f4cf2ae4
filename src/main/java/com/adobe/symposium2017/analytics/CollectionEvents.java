package com.adobe.symposium2017.analytics;

import com.adobe.symposium2017.analytics.metrics.CollectionMetrics;
import com.adobe.symposium2017.analytics.metrics.NestedMetrics;
import com.adobe.symposium2017.analytics.metrics.ReferralMetrics;
import com.adobe.symposium2017.collectionview.CollectionContext;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.ContentElement;
import com.adobe.symposium2017.model.joins.CollectionElement;
import com.adobe.symposium2017.signal.collection.ISignalingPagedChunk;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A single shared instance that owns the cached collection metrics. BannerEvents reads them
 * through getStateData.
 */
@Singleton
public class CollectionEvents {
    @Inject
    AnalyticsTracker _tracker;

    @Inject
    ReferralMetrics _referralMetrics;

    @Inject
    SearchEvents _searchEvents;

    /**
     * One-shot flag. The next trackView consumes it without tracking, or trackOpen clears it when
     * the collection changes.
     */
    private boolean _ignoreNextView = false;

    /** Cached value for fast retrieval of current collection metrics. */
    private CollectionMetrics _collectionMetrics = new CollectionMetrics();

    @Inject
    public CollectionEvents() {
    }

    public void trackScroll(CollectionElement leadingElement) {
        // The cached metrics move to the leading element while scrolling, so the next click or
        // view reports the collection being scrolled.
        _collectionMetrics.setMetrics(leadingElement);
        _referralMetrics.setMetrics(leadingElement, ReferralMetrics.GestureType.SCROLL);
        _tracker.trackAction("CollectionScroll", _collectionMetrics.getMapForObject());
    }

    /**
     * Track the tap on a collection cell.
     * @param clickedElement The element in the collection on which the user tapped.
     * @param sourceCollectionElement The element in the collection from which the current collection was launched. This
     *                                is used to populate the referral tracking values.
     */
    public void trackClick(CollectionElement clickedElement, CollectionElement sourceCollectionElement) {
        // A fresh NestedMetrics describes only the clicked cell; the cached metrics supply the
        // containing collection.
        NestedMetrics elementMetrics = new NestedMetrics();
        elementMetrics.setMetrics(clickedElement);
        _referralMetrics.setMetrics(sourceCollectionElement, ReferralMetrics.GestureType.CLICK);
        _tracker.trackAction("CollectionClick", elementMetrics.getMapForObject(), _collectionMetrics.getMapForObject(), _referralMetrics.getMapForObject());
    }

    public void ignoreNextView() {
        _ignoreNextView = true;
    }

    public void trackView(CollectionElement topVisibleElement, CollectionContext collectionContext) {
        if (_ignoreNextView) {
            // Skips exactly one view, then clears the flag so the following views are tracked.
            _ignoreNextView = false;
        }
        else if (topVisibleElement != null && topVisibleElement.getCollection() != null && topVisibleElement.getCollection().isSearch()) {
            // Search isn't useful as a view state update.
        }
        else {
            _collectionMetrics.setMetrics(topVisibleElement);
            if (isCollectionHome(topVisibleElement, collectionContext)) {
                // Set after setMetrics so that HOME is the last value written for type.
                _collectionMetrics.setData("type", CollectionMetrics.CollectionType.HOME);
            }

            _tracker.trackState("CollectionView", _collectionMetrics.getPageName(), _collectionMetrics.getMapForObject(), _referralMetrics.getMapForObject());
        }
    }

    public void trackOpen(CollectionElement topVisibleElement, CollectionContext collectionContext) {
        if (topVisibleElement != null && topVisibleElement.getCollection() != null && topVisibleElement.getCollection().isSearch()) {
            // For a search collection only the cached state switches to search metrics, and no
            // event is sent.
            _collectionMetrics.setSearchCollectionMetrics(_searchEvents.getSearchTerm());
        }
        else {
            // On this path topVisibleElement must be non-null; the null check above guards only
            // the search branch.
            ContentElement<?> element = topVisibleElement.getContentElement();

            // An open is tracked only when the collection name differs from the cached one.
            // Reopening the same collection sends nothing and leaves its view count as it was.
            if (!element.getName().equals(_collectionMetrics.getCollectionName())) {
                // A real open drops any pending ignore, so the view that follows it is tracked.
                if (_ignoreNextView) {
                    _ignoreNextView = false;
                }
                // Clears the search state, so a later search is not reported as a refinement of an
                // older term.
                _searchEvents.clearSearchMetrics();

                _collectionMetrics.setMetrics(topVisibleElement);
                // The content element of a non-search top element must be a Collection; anything
                // else throws ClassCastException.
                Collection collection = (Collection) element;
                // The view count is raised only on tracked opens, and its returned value is
                // reported as the open count.
                _collectionMetrics.setCollectionOpenCount(collection.incrementViewCount());
                if (isCollectionHome(topVisibleElement, collectionContext)) {
                    _collectionMetrics.setData("type", CollectionMetrics.CollectionType.HOME);
                }

                _tracker.trackState("CollectionOpen", _collectionMetrics.getPageName(), _collectionMetrics.getMapForObject(), _referralMetrics.getMapForObject());
            }
        }
    }

    /**
     * Checks if the top elemnent of the current collection is the home element or not.
     */
    private boolean isCollectionHome(CollectionElement el, CollectionContext context) {
        // Check the top most element in the top collection to see if that is us.
        boolean isHome = false;
        // The home check uses the drawer collection, not the collection that holds el.
        Collection topCollection = context.getDrawerCollection();
        // With no leading chunk, el counts as home whatever it is.
        if(topCollection.getLeadingChunk() == null) {
            isHome = true;
        }
        else {
            ISignalingPagedChunk leadingPagedChunk = topCollection.getLeadingChunk();
            // An empty viewable chunk, or a null first element, means el is not home.
            if(leadingPagedChunk.currentViewableSize() > 0) {
                CollectionElement topMostElement = leadingPagedChunk.getViewableElement(0);
                if(topMostElement != null) {
                    isHome = topMostElement.equals(el);
                }
            }
        }
        return isHome;
    }

    public void trackImpression(CollectionElement collectionElement) {
        NestedMetrics elementMetrics = new NestedMetrics();
        elementMetrics.setMetrics(collectionElement);
        // A separate CollectionMetrics is used so that impressions never change the cached state.
        CollectionMetrics colMetrics = new CollectionMetrics();
        colMetrics.setMetrics(collectionElement);
        _tracker.trackAction("CollectionImpression", elementMetrics.getMapForObject(), colMetrics.getMapForObject(), _referralMetrics.getMapForObject());
    }

    public void trackDownloadStart(Collection collection) {
        CollectionMetrics metrics = new CollectionMetrics();
        // Download events always report STATIC, and their fresh metrics leave the cached state
        // untouched.
        metrics.setMetrics(collection, CollectionMetrics.CollectionType.STATIC);
        metrics.setData("gesture", "Save Collection");
        _tracker.trackAction("CollectionDownloadStart", metrics.getMapForObject());
    }

    public void trackDownloadCompleteByPinning(Collection collection) {
        CollectionMetrics metrics = new CollectionMetrics();
        metrics.setMetrics(collection, CollectionMetrics.CollectionType.STATIC);
        metrics.setData("gesture", "Save Collection");
        _tracker.trackAction("CollectionDownloadComplete", metrics.getMapForObject());
    }

    public void trackDownloadTerminatedByUserCancellation(Collection collection) {
        trackDownloadTerminated(collection, "User Canceled");
    }

    public void trackDownloadTerminatedByError(Collection collection) {
        trackDownloadTerminated(collection, "Download Error");
    }

    public void trackDownloadTerminatedByNoStorage(Collection collection) {
        trackDownloadTerminated(collection, "No Storage Available");
    }

    /**
     * All termination causes share one event name; the error string tells them apart.
     */
    private void trackDownloadTerminated(Collection collection, String errorStr) {
        CollectionMetrics metrics = new CollectionMetrics();
        metrics.setMetrics(collection, CollectionMetrics.CollectionType.STATIC);
        metrics.setData("error", errorStr);
        metrics.setData("gesture", "Save Collection");
        _tracker.trackAction("CollectionDownloadTerminated", metrics.getMapForObject());
    }

    /**
     * The collection state data, providing the collection context to a state or action being tracked.
     *
     * @return A map with collection state data.
     */
    public Map<String, Object> getStateData() {
        // Reflects the most recent update to the cached metrics, whether a view, open, scroll or
        // updateMetrics call made it.
        return _collectionMetrics.getMapForObject();
    }

    /**
     * Update the cached collection metrics. This does not fire a tracking event.
     *
     * @param collection The collection to use for the update.
     */
    public void updateMetrics(Collection collection) {
        // Affects the next event or getStateData call only.
        _collectionMetrics.setMetrics(collection, CollectionMetrics.CollectionType.STATIC);
    }

    /**
     * Update the cached collection state to a search collection state.
     *
     * @param queryText The query text for a search.
     */
    public void updateSearchMetrics(String queryText) {
        _collectionMetrics.setSearchCollectionMetrics(queryText);
    }

    /**
     * Reset the cached collection state.
     */
    public void clearCachedCollectionMetrics() {
        _collectionMetrics.clearMetrics();
    }
}
