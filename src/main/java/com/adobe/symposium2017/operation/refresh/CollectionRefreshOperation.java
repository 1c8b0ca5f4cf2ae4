package com.adobe.symposium2017.operation.refresh;

import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.vo.CollectionDescriptor;
import com.adobe.symposium2017.model.vo.EntityDescriptor;
import com.adobe.symposium2017.operation.helpers.CollectionDependencyHelper;

import javax.inject.Inject;

/**
 * The collection-specific refresh operation. This refresher sets the dependencies for collection-specific properties.
 */
public class CollectionRefreshOperation extends EntityRefreshOperation {
	@Inject CollectionDependencyHelper _helper;

	private final Collection _collection;

	/**
	 * Creates a new {@link CollectionRefreshOperation}.
	 */
	public CollectionRefreshOperation(Collection collection) {
		super(collection);
		// Kept as a Collection so the helper gets it without casting the base class's entity.
		_collection = collection;
	}

	/**
	 * This method processes all collection-specific properties.
	 */
	@Override
    protected void processDependencies(EntityDescriptor newDesc) throws Throwable {
		CollectionDescriptor cd = (CollectionDescriptor) newDesc;
		// The last argument is true when the response has no content visibility map, whether the
		// response object or its map is missing. The third argument is always false here.
		_helper.updateDependencies((CollectionDescriptor) newDesc, _collection, false,
				cd.contentVisibilityResponse == null || cd.contentVisibilityResponse.contentVisibilityMap == null);
	}
}
