/*
 * Sets a FilteredCollection's pin state to PINNED and persists it. If that state is already set it
 * does nothing, so running it again changes nothing.
 */
package com.adobe.symposium2017.operation.pinning;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.FilteredCollection;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationProgress;

public class SetPinnedOperation extends Operation<OperationProgress> {

    private final FilteredCollection _collection;
    private final String _collectionId;

    public SetPinnedOperation(FilteredCollection collection) {
        super(true);
        _collection = collection;
        _collectionId = collection.getId();
    }

    @Override
    protected void doWork() throws Throwable {
        if (!_collection.isPinStateSet(FilteredCollection.PinState.PINNED)) {
            DpsLog.v(DpsLogCategory.PINNING, "Setting flag %s on Collection %s", FilteredCollection.PinState.PINNED, _collectionId);
            // Sets the state with this operation and its key, then persists the collection so the
            // flag is stored.
            _collection.setPinState(_key, this, FilteredCollection.PinState.PINNED);
            _collection.persist();
        }
    }

    @Override
    public String getThreadDescription() {
        return _collectionId;
    }
}
