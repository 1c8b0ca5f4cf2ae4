/*
 * Sets and persists one of the two in-progress pin states, chosen by the silent flag. It does
 * nothing when the collection is already PINNED.
 */
package com.adobe.symposium2017.operation.pinning;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.FilteredCollection;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationProgress;

/**
 * Mark the {@link FilteredCollection} pinned state to PIN_IN_PROGRESS or PIN_IN_PROGRESS_SILENT, unless it is
 * already PINNED.
 */
public class SetPinInProgressOperation extends Operation<OperationProgress> {

    private final FilteredCollection _collection;
    private final String _collectionId;
    private final boolean _isSilent;

    public SetPinInProgressOperation(FilteredCollection collection, boolean isSilent) {
        super(true);
        _collection = collection;
        _collectionId = collection.getId();
        _isSilent = isSilent;
    }

    @Override
    protected void doWork() throws Throwable {
        // Every state other than PINNED, including PINNED_WITH_ERROR, is overwritten.
        if (!_collection.isPinStateSet(FilteredCollection.PinState.PINNED)) {
            FilteredCollection.PinState state = _isSilent
                    ? FilteredCollection.PinState.PIN_IN_PROGRESS_SILENT
                    : FilteredCollection.PinState.PIN_IN_PROGRESS;

            DpsLog.v(DpsLogCategory.PINNING, "Setting flag %s on Collection %s", state, _collectionId);
            // The state is set with this operation's key and the operation itself, then persisted
            // so the flag is stored.
            _collection.setPinState(_key, this, state);
            _collection.persist();
        }
    }

    @Override
    public String getThreadDescription() {
        return _collectionId;
    }
}
