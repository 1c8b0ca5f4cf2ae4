/*
 * Resets a collection's pin state to NONE and saves the change; the thread description is the
 * collection id.
 */
package com.adobe.symposium2017.operation.pinning;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.FilteredCollection;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationProgress;

/**
 * Simple {@link Operation} for clearing the pin state on a {@link FilteredCollection}.
 */
public class ClearPinFlagsOperation extends Operation<OperationProgress> {

  private final FilteredCollection _collection;

  private final String _collectionId;

  public ClearPinFlagsOperation(FilteredCollection collection) {
    super(true);

    _collection = collection;
    // The id is read once here, so logging and getThreadDescription use it without going back to
    // the collection.
    _collectionId = collection.getId();
  }

  @Override
  protected void doWork() throws Throwable {
    DpsLog.v(DpsLogCategory.PINNING, "Clearing pin state on Collection %s", _collectionId);

    _collection.setPinState(_key, this, FilteredCollection.PinState.NONE);
    // persist runs after setPinState so the stored record holds NONE; an exception from either
    // call propagates out of doWork.
    _collection.persist();
  }

  @Override
  public String getThreadDescription() {
    return _collectionId;
  }
}
