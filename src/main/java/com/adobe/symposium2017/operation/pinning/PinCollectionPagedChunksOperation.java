/*
 * Loads the next page of a collection's leading chunk, waits for it, and repeats until that chunk
 * reports it is complete. The leading chunk is read again from the collection after every load.
 * Each pass first checks for cancel or pause. A failed page load becomes an exception that fails
 * this operation.
 */
package com.adobe.symposium2017.operation.pinning;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationProgress;
import com.adobe.symposium2017.operation.OperationState;
import com.adobe.symposium2017.operation.collection.CollectionLoadMoreElementsOperation;
import com.adobe.symposium2017.signal.collection.ISignalingPagedChunk;

public class PinCollectionPagedChunksOperation extends Operation<OperationProgress> {

    private final Collection _collection;
    /**
     * Id captured once in the constructor and used for logs, the failure message and the thread
     * description.
     */
    private final String _collectionId;

    /**
     * Create a new PinCollectionPagedChunksOperation
     *
     * @param collection The Collection
     */
    public PinCollectionPagedChunksOperation(Collection collection) {
        super(false);
        // Cancel and pause are allowed and are honoured between page loads through
        // checkForInterruption.
        _isCancelable = true;
        _isPausable = true;
        _collection = collection;
        _collectionId = collection.getId();
    }

    @Override
    protected void doWork() throws Throwable {
        ISignalingPagedChunk leadingChunk = _collection.getLeadingChunk();

        // If the chunk is already complete, the loop never runs and only the final log line is
        // written.
        while (!leadingChunk.isComplete()) {
            checkForInterruption();
            DpsLog.v(DpsLogCategory.PINNING, "Chunk size %d/%d. Fetching the next page of collection %s",
                    leadingChunk.currentSize(), leadingChunk.totalSize(), _collectionId);

            CollectionLoadMoreElementsOperation loadMoreElementsOperation = _collection
                    .loadMoreElements(leadingChunk, ISignalingPagedChunk.LoadMoreOption.NEXT);

            // Blocks until the page load ends, so pages are fetched one at a time and the failure
            // check below sees the final state.
            loadMoreElementsOperation.waitForCompletion();
            if (loadMoreElementsOperation.getState() == OperationState.FAILED) {
                Throwable throwable = loadMoreElementsOperation.getThrowable();

                if (throwable != null) {
                    // Rethrowing the load's own throwable keeps its type, so a handler that checks
                    // for DistributionException, as the pinning list does, still sees it.
                    throw throwable;
                } else {
                    // A failed load with no throwable still fails this operation, with a message
                    // naming the collection.
                    throw new Exception("Failed to fetch the next page of collection " + _collectionId);
                }
            }

            // Re-reads the leading chunk so the loop condition tests the state left by this load.
            leadingChunk = _collection.getLeadingChunk();
        }

        DpsLog.v(DpsLogCategory.PINNING, "Chunk size %d/%d. Finished fetching pages for collection %s",
                leadingChunk.currentSize(), leadingChunk.totalSize(), _collectionId);
    }

    @Override
    public String getThreadDescription() {
        return _collectionId;
    }
}
