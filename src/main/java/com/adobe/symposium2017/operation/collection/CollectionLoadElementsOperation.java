/*
 * Loads a collection's elements synchronously at the given target, then persists the collection.
 * The stored state then includes what was just loaded.
 */
package com.adobe.symposium2017.operation.collection;

import com.adobe.symposium2017.collectionview.controller.LoadAtTarget;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.operation.Operation;

/**
 * Loads the collection's elements at the given target and persists the collection
 */
public class CollectionLoadElementsOperation
		extends Operation<Void> {
	private final Collection _collection;
	private final LoadAtTarget _loadAtTarget;

	public CollectionLoadElementsOperation(
			final Collection collection,
			final LoadAtTarget loadAtTarget) {
		super(true);
		_collection = collection;
		_loadAtTarget = loadAtTarget;
	}

	@Override
	protected void doWork()
			throws Throwable {
		_collection.loadAtSync(_loadAtTarget);

		// Runs only after loadAtSync returns. If loading throws, doWork exits before persisting.
		_collection.persist();
	}
}
