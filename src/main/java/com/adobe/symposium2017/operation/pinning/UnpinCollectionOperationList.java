package com.adobe.symposium2017.operation.pinning;

import com.adobe.symposium2017.analytics.CollectionEvents;
import com.adobe.symposium2017.collectionview.pinning.PinManager;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.FilteredCollection;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationList;
import com.adobe.symposium2017.operation.OperationProgress;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

/**
 * This operation list submits a number of UnpinCollectionOperation for all the collections
 * that has the exact same entity id as the given collection. This helps as we can have
 * two or more versions of a collection in the system at any given time.
 *
 * @see UnpinCollectionOperation
 *
 */
public class UnpinCollectionOperationList extends OperationList
{
    private final FilteredCollection _collection;
    private final boolean _isUserInitiated;

    /**
     * Injected after construction; getItems reads both fields, so it must not run before
     * injection.
     */
    @Inject
    CollectionEvents _collectionEvents;

    @Inject
    PinManager _pinManager;

    public UnpinCollectionOperationList(final FilteredCollection collection, boolean isUserInitiated)
    {
        this._collection = collection;
        this._isUserInitiated = isUserInitiated;
    }

    @Override
    protected OperationListItem[] getItems()
    {
        // All stored versions that share the entity id are covered. An empty set yields an empty
        // item array.
        final Set<FilteredCollection> collections = _pinManager.getCollectionVersionsThatCanBeUnpinned(_collection.getEntityId());

        List<OperationListItem> listItems = new ArrayList<>();

        for(final FilteredCollection collection : collections)
        {
            /* Exclude those collection whose pin state is already NONE. */
            if (!collection.isPinStateSet(FilteredCollection.PinState.NONE))
            {
                /* Track user cancelled download pin unpin event */
                if (_isUserInitiated && (collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS) || collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS_SILENT))) {
                    _collectionEvents.trackDownloadTerminatedByUserCancellation(collection);
                }

                listItems.add(new OperationListItem()
                {
                    @Override
                    public boolean needsToPerformOperation()
                    {
                        // Always true because the filtering has already happened while the list
                        // was built.
                        return true;
                    }

                    @Override
                    public Operation<OperationProgress> submitOperation() throws Exception
                    {
                        // Captures this iteration's collection, so each item unpins its own
                        // version.
                        return _pinManager.unpinCollection(collection);
                    }
                });
            }

        }

        DpsLog.d(DpsLogCategory.PINNING, "Creating an unpin operation list with %d items for entityId=%s", listItems.size(), _collection.getEntityId());

        // The array is sized to the list, so no second array is allocated.
        return listItems.toArray(new OperationListItem[listItems.size()]);
    }
}
