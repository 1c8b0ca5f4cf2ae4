/*
 * Refreshes a search collection. It first applies the collection handling and then rejects a
 * result with no items: it records an empty-search event, clears cached collection metrics and
 * throws. Otherwise it marks the descriptor as a search and copies the keyword and self link from
 * the existing collection. Because the hook runs before the base class applies the descriptor, a
 * thrown exception leaves the stored collection unchanged.
 */
package com.adobe.symposium2017.operation.refresh;

import com.adobe.symposium2017.ViewerExceptionCode;
import com.adobe.symposium2017.analytics.CollectionEvents;
import com.adobe.symposium2017.analytics.SearchEvents;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.vo.CollectionDescriptor;
import com.adobe.symposium2017.model.vo.EntityDescriptor;
import com.adobe.symposium2017.operation.exceptions.ModelObjectException;

/**
 * The search-specific refresh operation. This refresher sets the dependencies for search-specific properties. It
 * extends {@link CollectionRefreshOperation}, which itself extends {@link EntityRefreshOperation}.
 *
 */
public class SearchRefreshOperation extends CollectionRefreshOperation {
	private final Collection _collection;
	private SearchEvents _searchEvents;
	private CollectionEvents _collectionEvents;

	/**
	 * Creates a new {@link SearchRefreshOperation}.
	 */
	public SearchRefreshOperation(Collection collection, SearchEvents searchEvents, CollectionEvents collectionEvents) {
		super(collection);
		_collection = collection;
		_searchEvents = searchEvents;
		_collectionEvents = collectionEvents;
	}

	@Override
	protected void processDependencies(EntityDescriptor newDesc) throws Throwable {
		// The collection dependencies are updated before the item count is checked, so that work
		// is done even for an empty result.
		super.processDependencies(newDesc);
	 	CollectionDescriptor cd = (CollectionDescriptor) newDesc;
	 	// Zero or a negative total both count as no results. For example, a descriptor with
	 	// totalNumberOfItems 0 tracks the empty view and throws SEARCH_COLLECTION_NO_RESULTS.
	 	if (cd.elements.totalNumberOfItems <= 0) {
		 	_searchEvents.trackEmptySearchViewResults();
		 	_collectionEvents.clearCachedCollectionMetrics();
		 	throw new ModelObjectException(ViewerExceptionCode.SEARCH_COLLECTION_NO_RESULTS, "Elements list contain zero results", null);
		}
		((CollectionDescriptor)newDesc).isSearch = true;
		((CollectionDescriptor)newDesc).searchKeyword = _collection.getSearchKeyword();
		((CollectionDescriptor)newDesc).selfHref = _collection.getSelfHref();
	}
}
