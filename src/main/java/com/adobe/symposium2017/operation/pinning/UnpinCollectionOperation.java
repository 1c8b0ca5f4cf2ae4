package com.adobe.symposium2017.operation.pinning;

import com.adobe.symposium2017.collectionview.pinning.PinUtils;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.ContentElement;
import com.adobe.symposium2017.model.FilteredCollection;
import com.adobe.symposium2017.model.Purgeable;
import com.adobe.symposium2017.model.joins.CollectionElement;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationProgress;
import com.adobe.symposium2017.operation.purge.PurgeManager;
import com.adobe.symposium2017.signal.collection.ISignalingPagedChunk;

import java.util.List;

import javax.inject.Inject;

/**
 * This class unpins a collection. This class will do the following:
 * <ol>
 * <li> Set the pin state on the collection to NONE. </li>
 * <li> Unregister and Purge the shell assets associated to this collection. </li>
 * <li> Unregister and Purge the collection itself. </li>
 * </ol>
 */
public class UnpinCollectionOperation extends Operation<OperationProgress>
{
    /**
     * Filled by the members injector after construction, so these are null inside the constructor.
     */
    @Inject
    PurgeManager _purgeManager;

    @Inject
    PinUtils _pinUtils;

    private final FilteredCollection _collection;
    private final String _collectionId;

    public UnpinCollectionOperation(FilteredCollection collection)
    {
        super(true);
        this._collection = collection;
        // Read once here, so the log line and getThreadDescription use the id the collection had
        // when the operation was created.
        this._collectionId = collection.getId();
    }

    @Override
    protected void doWork() throws Throwable
    {
        DpsLog.v(DpsLogCategory.PINNING, "Clearing pin state on Collection %s", _collectionId);

        // The NONE state is set and persisted before any purge blocker is released.
        _collection.setPinState(_key, this, FilteredCollection.PinState.NONE);
        _collection.persist();

        // Block purge operations while the purge blockers below are unregistered.
        _purgeManager.addPurgeOperationBlocker(this);

        // Mark the child contents in the collection shells for purging.
        List<ISignalingPagedChunk> chunks = _collection.getChunks().getChunks();
        // Every element in every loaded chunk is visited. Only elements that are Purgeable are
        // released; any other element is skipped.
        for (ISignalingPagedChunk chunk : chunks)
        {
            List<CollectionElement> collectionElements = chunk.getElements();
            for (CollectionElement collectionElement : collectionElements)
            {
                ContentElement contentElement = collectionElement.getContentElement();
                if (contentElement instanceof Purgeable)
                {
                    // Shell Articles and Collections - mark for purge under the shell collection scenario
                    _purgeManager.unregisterPurgeBlocker((Purgeable) contentElement, _collection, true, false);
                }
            }
        }

        // Mark the Shell Collection for purge.
        _purgeManager.unregisterPurgeBlocker(_collection, _collection, true, false);

        // Released only after the children and the collection itself are unregistered, so no purge
        // starts on a partly released set.
        _purgeManager.removePurgeOperationBlocker(this);

        // Dismiss the swipeable notification.
        _pinUtils.dismissSwipeableDownloadNotification(_collection);
    }

    @Override
    public String getThreadDescription() {
        // Identifies the thread by the collection id taken in the constructor.
        return _collectionId;
    }
}
