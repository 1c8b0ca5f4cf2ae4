/*
 * Updates a collection in place from a descriptor, but only when both are shells. In every other
 * case doWork returns without touching the collection.
 */
package com.adobe.symposium2017.operation.collection;

import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.vo.CollectionDescriptor;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationProgress;

public class CollectionShellInPlaceUpdateOperation
		extends Operation<OperationProgress> {
	private final Collection _collection;
	private final CollectionDescriptor _descriptor;

	public CollectionShellInPlaceUpdateOperation(
			final Collection collection,
			final CollectionDescriptor descriptor) {

		super(true);
		_collection = collection;
		_descriptor = descriptor;
	}

	@Override
	protected void doWork()
			throws Throwable {

		// Both flags must be true. For example, a shell collection paired with a non-shell
		// descriptor is left unchanged.
		if (_descriptor.isShell && _collection.isShell()) {

			// update in place
			_collection.updateWith(_key, null, _descriptor, false);


		}
	}
}
