/*
 * Pins a FilteredCollection by returning an ordered chain of items. The chain clears the pin flags
 * on other pinned versions, sets an in-progress flag, fetches all paged chunks, downloads every
 * element, marks the collection pinned, and then unpins those other versions. Each step checks the
 * collection's current pin state in needsToPerformOperation. So a rerun on a collection already in
 * progress skips the first flag step, and a pinned collection skips the downloads and the pinned
 * step. The list of other pinned versions is computed once and shared by the first and last groups
 * of items. Download failures go through onFailure, which may set PINNED_WITH_ERROR and so leave
 * the later steps with no work.
 */
package com.adobe.symposium2017.operation.pinning;

import com.adobe.symposium2017.collectionview.pinning.PinManager;
import com.adobe.symposium2017.collectionview.pinning.PinUtils;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.FilteredCollection;
import com.adobe.symposium2017.model.joins.CollectionElement;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationFactory;
import com.adobe.symposium2017.operation.OperationList;
import com.adobe.symposium2017.operation.OperationProgress;
import com.adobe.symposium2017.operation.exceptions.DistributionException;
import com.adobe.symposium2017.utils.DatabaseUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

/**
 * Operation list which runs when a {@link FilteredCollection} is pinned.
 * <p>
 * The flow:
 * <ol>
 *     <li>Clears the pin flags on prior pinned versions of the {@link FilteredCollection}</li>
 *     <li>Sets the pin flag to PIN_IN_PROGRESS or PIN_IN_PROGRESS_SILENT depending on isSilent</li>
 *     <li>Fetches all the paged chunks</li>
 *     <li>Downloads all the elements in the collection</li>
 *     <li>Sets the pin flag to PINNED</li>
 *     <li>Unpins all prior pinned versions of the {@link FilteredCollection}</li>
 * </ol>
 * <p>
 * This operation does NOT manage DynamicBanners.
 */
public class PinCollectionOperationList extends OperationList {

    @Inject
    DatabaseUtils _databaseUtils;
    @Inject
    OperationFactory _operationFactory;
    @Inject
    PinManager _pinManager;
    @Inject
    PinUtils _pinUtils;

    /**
     * Lazily filled cache of other versions that share the entity id and whose pin state is not
     * NONE. It stays null until priorPinnedVersions first runs.
     */
    private List<FilteredCollection> _priorPinnedVersions;
    private final CollectionElement _collectionElement;
    private final FilteredCollection _collection;
    /**
     * Selects PIN_IN_PROGRESS_SILENT instead of PIN_IN_PROGRESS when the in-progress flag is set.
     */
    private final boolean _isSilent;

    public PinCollectionOperationList(CollectionElement collectionElement, FilteredCollection collection, boolean isSilent) {
        _collectionElement = collectionElement;
        _collection = collection;
        _isSilent = isSilent;
    }

    public Collection getCollection() {
        return _collection;
    }

    private List<FilteredCollection> priorPinnedVersions() {
        // Filled once and then reused, so the clear-flags items and the unpin items act on the
        // same versions, whatever state the first group leaves them in.
        if (_priorPinnedVersions == null) {
            // Get other versions of the FilteredCollection, with the same entity id
            _priorPinnedVersions = _databaseUtils.getOtherVersionFilteredCollections(_collection.getEntityId(), _collection.getId());

            // Remove from _priorPinnedVersions non-pinned versions
            Iterator<FilteredCollection> iterator = _priorPinnedVersions.iterator();
            while (iterator.hasNext()) {
                FilteredCollection collection = iterator.next();

                // Example: versions A in NONE and B in PINNED leave only B in the cache.
                if (collection.isPinStateSet(FilteredCollection.PinState.NONE)) {
                    // Removing through the iterator filters the list in place while it is being
                    // walked; it changes the list the database helper returned.
                    iterator.remove();
                }
            }
        }

        return _priorPinnedVersions;
    }

    private List<OperationList.OperationListItem> clearPinFlagsOnPriorVersions() {
        List<OperationListItem> ops = new ArrayList<>();
        for (final FilteredCollection priorVersion : priorPinnedVersions()) {
            ops.add(new OperationList.OperationListItem() {
                @Override
                public boolean needsToPerformOperation() {
                    // Runs for every cached version without checking its state.
                    return true;
                }

                @Override
                public Operation<OperationProgress> submitOperation() throws Exception {
                    Operation op = priorVersion.getOrCreateClearPinFlagsOperation();
                    op.resume();
                    return op;
                }

                // The empty handler means a failed clear never reaches this list's onFailure, so
                // it cannot set PINNED_WITH_ERROR on the collection being pinned.
                @Override
                public void onFailure(Operation op) throws Exception {
                }
            });
        }
        return ops;
    }

    private List<OperationList.OperationListItem> unpinPriorVersions() {
        List<OperationListItem> ops = new ArrayList<>();
        for (final FilteredCollection priorVersion : priorPinnedVersions()) {
            ops.add(new OperationList.OperationListItem() {

                @Override
                public boolean needsToPerformOperation() {
                    // The cached list holds only versions that were pinned before their flags were cleared
                    return true;
                }

                @Override
                public Operation<OperationProgress> submitOperation() throws Exception {
                    // The pin manager's operation is returned as it is, without the start or
                    // resume that the other items call.
                    return _pinManager.unpinCollection(priorVersion);
                }

                // Unpin failures are ignored in the same way, so they do not change the new
                // version's pin state.
                @Override
                public void onFailure(Operation op) throws Exception {
                }
            });
        }
        return ops;
    }

    @Override
    protected OperationListItem[] getItems() {
        // Set pin flag on the FilteredCollection
        OperationListItem setPinInProgress = new OperationList.OperationListItem() {

            @Override
            public boolean needsToPerformOperation() {
                // Runs only from NONE or PINNED_WITH_ERROR, so a retry after an error restarts the
                // chain, while an in-progress or pinned collection keeps its state.
                return _collection.isPinStateSet(FilteredCollection.PinState.NONE)
                        || _collection.isPinStateSet(FilteredCollection.PinState.PINNED_WITH_ERROR);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception {
                Operation op = _collection.getOrCreateSetPinInProgressOperation(_isSilent);
                op.resume();
                return op;
            }
        };

        // Download all paged chunks for the FilteredCollection
        OperationListItem downloadCollectionPagedChunks = new OperationList.OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                // Runs only while an in-progress state is set, which the previous item sets;
                // SetPinInProgressOperation leaves a PINNED collection alone, so paging is then
                // skipped.
                return _collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS)
                        || _collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS_SILENT);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception {
                Operation op = _collection.getOrCreatePinPagedChunksOperation();
                op.resume();
                return op;
            }

            @Override
            public void onFailure(Operation op) throws Exception {
                // Sends the failure to the outer onFailure, which may set PINNED_WITH_ERROR; the
                // later steps then find no in-progress state and do nothing.
                PinCollectionOperationList.this.onFailure(op);
            }
        };

        // Download all elements in the collection
        OperationListItem downloadCollectionElements = new OperationList.OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                return _collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS)
                        || _collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS_SILENT);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception {
                // The element download bucket comes new from the factory and is started, unlike
                // the flag operations, which are fetched from the collection and resumed.
                Operation op = _operationFactory.createCollectionElementsDownloadOperationBucket(_collectionElement, _collection);
                op.start();
                return op;
            }

            @Override
            public void onFailure(Operation op) throws Exception {
                PinCollectionOperationList.this.onFailure(op);
            }
        };

        // Mark the FilteredCollection as pinned
        OperationListItem setPinned = new OperationList.OperationListItem() {

            @Override
            public boolean needsToPerformOperation() {
                // Uses the same check as the downloads, so a collection flagged with an error
                // during them is not marked PINNED.
                return _collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS)
                        || _collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS_SILENT);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception {
                Operation op = _collection.getOrCreateSetPinnedOperation();
                op.resume();
                return op;
            }
        };

        // Starts from the clear-flags list so those items come first, and appends the unpin items
        // after setPinned.
        List<OperationListItem> operationListItems = clearPinFlagsOnPriorVersions();
        operationListItems.add(setPinInProgress);
        operationListItems.add(downloadCollectionPagedChunks);
        operationListItems.add(downloadCollectionElements);
        operationListItems.add(setPinned);
        operationListItems.addAll(unpinPriorVersions());

        return operationListItems.toArray(new OperationListItem[operationListItems.size()]);
    }

    /**
     * Handle a failure from a downloading operation.
     * <p>
     * If the failure is a non-recoverable {@link DistributionException}, flag the collection as pinned with error.
     */
    private void onFailure(Operation op) throws Exception {
        Throwable throwable = op.getThrowable();

        // Any other throwable, or none at all, is ignored, and the pin state stays as it was.
        if (throwable instanceof DistributionException) {
            DistributionException exception = (DistributionException) throwable;
            // A recoverable error leaves the in-progress state in place, so a later run of this
            // list finds the download steps still needing work.
            if (_pinUtils.isRecoverableException(exception)) {
                return;
            }

            // Flag error on FilteredCollection
            Operation operation = _collection.getOrCreateSetPinnedWithErrorOperation();
            operation.start();
            // Waits so that the error state is already set when the following items check their
            // conditions.
            operation.waitForCompletion();
        }
    }

    @Override
    public String getThreadDescription() {
        // The collection name, not its id, labels this thread.
        return _collection.getName();
    }

}
