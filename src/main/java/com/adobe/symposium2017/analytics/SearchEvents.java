package com.adobe.symposium2017.analytics;

import com.adobe.symposium2017.analytics.metrics.CollectionMetrics;
import com.adobe.symposium2017.analytics.metrics.ReferralMetrics;
import com.adobe.symposium2017.analytics.metrics.SearchMetrics;
import com.adobe.symposium2017.model.joins.CollectionElement;
import com.google.common.base.Strings;

import java.util.Objects;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Track search analytics events.
 */
@Singleton
public class SearchEvents {
    /**
     * The last tracked term. When it is non-empty, the next execution is reported as refining it.
     */
    private String _cachedSearchTerm = null;
    /**
     * Compared by identity, so the results view fires once per results collection instance.
     */
    private CollectionElement _cachedContentElement = null;
    @Inject AnalyticsTracker _tracker;
    @Inject ReferralMetrics _referralMetrics;

    private SearchMetrics _searchMetrics = new SearchMetrics();

    @Inject
    public SearchEvents() {
    }

    /**
     * Track a search query
     * @param searchElement The collection element for the search.
     */
    public void trackSearchExecution(CollectionElement searchElement) {
        // Reset our search result state data on a new search execution
        _searchMetrics.resetSearchPosition();
        // Position and count are reset before a new execution so results from the previous query
        // don't carry over.
        _searchMetrics.resetSearchResultCount();

        CollectionMetrics cm = new CollectionMetrics(searchElement);

        // If we've already searched once for this collection, we need to make sure the new metrics we track
        // contain update-to-date information.
        if(!Strings.isNullOrEmpty(_cachedSearchTerm)) {
            cm.setSearchCollectionMetrics(_cachedSearchTerm);
            _searchMetrics.setData("refining", _cachedSearchTerm);
        }

        // Cached after the refinement check, so the next execution compares against this term.
        _cachedSearchTerm = _searchMetrics.getSearchTerm();

        _referralMetrics.setSearchTerm(_searchMetrics.getSearchTerm());
        _tracker.trackAction("SearchExecution", _searchMetrics.getMapForObject(), cm.getMapForObject());
    }

    /**
     * Track a view of a search results collection
     * @param searchElement The collection element for the search.
     * @param searchResultCount The number of search results in the collection.
     */
    public void trackSearchViewResults(CollectionElement searchElement, int searchResultCount) {
        // The same element instance does not fire again until resetCachedContentElement clears it.
        if(searchElement.getCollection().isSearch() &&
                _cachedContentElement != searchElement) { // Event on first search

            // Objects.equals tolerates a null cached term; a changed term is recorded as a
            // refinement.
            if(!Objects.equals(_cachedSearchTerm, _searchMetrics.getSearchTerm())) {
                _searchMetrics.setData("refining", _cachedSearchTerm);
                _cachedSearchTerm = _searchMetrics.getSearchTerm();
            }

            _cachedContentElement = searchElement;
            _searchMetrics.setSearchResultCount(searchResultCount);
            _searchMetrics.resetSearchPosition();
            _tracker.trackState("SearchResultsView", _searchMetrics.getPageName(), _searchMetrics.getMapForObject());
        }
    }

    /**
     * Track a view of an empty search results collection.
     */
    public void trackEmptySearchViewResults() {
        _searchMetrics.resetSearchPosition();
        // For no results, always set next displayed results for state tracking to 0
        _searchMetrics.setSearchResultCount(0);
        _tracker.trackState("SearchResultsView", _searchMetrics.getPageName(), _searchMetrics.getMapForObject());
    }

    /**
     * Update the search query text. This does not track any notification.
     */
    public void setSearchTerm(String queryText){
        // Null or empty text is ignored, and the previous term is kept.
        if (!Strings.isNullOrEmpty(queryText)) {
            _searchMetrics.setSearchTerm(queryText);
        }
    }

    public String getSearchTerm(){
        return _searchMetrics.getSearchTerm();
    }

    /**
     * Reset the cached search collection.
     */
    public void resetCachedContentElement() {
        _cachedContentElement = null;
    }

    /**
     * Clear all search metrics that may have been cached.
     */
    public void clearSearchMetrics() {
        _searchMetrics.clearMetrics();
        // Nulling the cached term means the next execution is not treated as a refinement.
        _cachedSearchTerm = null;
    }
}
