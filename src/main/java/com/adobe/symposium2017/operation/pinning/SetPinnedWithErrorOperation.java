/*
 * Sets a FilteredCollection's pin state to PINNED_WITH_ERROR and persists it, unless that state is
 * already set. The pinning list starts it and waits for it after a download fails with a
 * non-recoverable DistributionException.
 */
package com.adobe.symposium2017.operation.pinning;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.FilteredCollection;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationProgress;

public class SetPinnedWithErrorOperation extends Operation<OperationProgress> {

    private final FilteredCollection _collection;
    private final String _collectionId;

    public SetPinnedWithErrorOperation(FilteredCollection collection) {
        super(true);
        _collection = collection;
        _collectionId = collection.getId();
    }

    @Override
    protected void doWork() throws Throwable {
        // A repeat run for a collection already in this state skips both the write and the
        // persist.
        if (!_collection.isPinStateSet(FilteredCollection.PinState.PINNED_WITH_ERROR)) {
            // Set pin state to PINNED_WITH_ERROR state
            DpsLog.v(DpsLogCategory.PINNING, "Setting flag %s on Collection %s", FilteredCollection.PinState.PINNED_WITH_ERROR, _collectionId);
            _collection.setPinState(_key, this, FilteredCollection.PinState.PINNED_WITH_ERROR);

            // Persist this model object
            _collection.persist();
        }
    }

    @Override
    public String getThreadDescription() {
        return _collectionId;
    }
}
