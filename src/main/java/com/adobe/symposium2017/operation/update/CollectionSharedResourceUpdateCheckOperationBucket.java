/*
 * Does the same per-resource selection as CollectionSharedResourceUpdateCheckOperation, but as
 * OperationBucket items instead of a single operation. getItems makes one item per shared resource
 * of the collection. An item reports work only when its resource is not flagged for auto-update.
 * Submitting an item requests the check task with true as the final argument, where the plain
 * operation passes false, and resumes whatever operation comes back. The bucket supplies no
 * initial download progress, and its success and failure hooks do nothing.
 */
package com.adobe.symposium2017.operation.update;

import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.SharedResource;
import com.adobe.symposium2017.model.joins.UnversionedReference;
import com.adobe.symposium2017.operation.FileListDownloadOperation;
import com.adobe.symposium2017.operation.FileListDownloadProgress;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationBucket;
import com.adobe.symposium2017.operation.OperationFactory;
import com.adobe.symposium2017.operation.OperationTaskType;
import com.adobe.symposium2017.utils.SharedResourceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CollectionSharedResourceUpdateCheckOperationBucket extends OperationBucket {

    private final Collection _collection;
    private final OperationFactory _operationFactory;
    private final SharedResourceUtils _sharedResourceUtils;

    public CollectionSharedResourceUpdateCheckOperationBucket(Collection collection, OperationFactory operationFactory, SharedResourceUtils sharedResourceUtils)
    {
        this._collection = collection;
        this._operationFactory = operationFactory;
        this._sharedResourceUtils = sharedResourceUtils;
    }

    @Override
    protected OperationBucketItem[] getItems() {
        Set<UnversionedReference<SharedResource>> sharedResources = _sharedResourceUtils.getSharedResourcesInCollection(this._collection);
        List<OperationBucketItem> items = new ArrayList<>();
        // The loop variable is final so the anonymous item below can capture it.
        for (final UnversionedReference<SharedResource> sr : sharedResources)
        {
            items.add(new OperationBucketItem() {
                @Override
                public boolean needsToPerformOperation() {
                    // This is the inverse of the skip test in
                    // CollectionSharedResourceUpdateCheckOperation, so both paths pick the same
                    // resources.
                    return !sr.shouldTryAutoUpdate();
                }

                @Override
                public Operation submitOperation(FileListDownloadOperation.DownloadTaskProgressListener listener) throws Exception {
                    // The qualified this reaches the bucket's operation manager from inside the
                    // anonymous item class.
                    Operation op =  CollectionSharedResourceUpdateCheckOperationBucket.this._operationManager.requestOperation(
                            OperationTaskType.SHARED_RESOURCE_UPDATE_CHECK,
                            sr,
                            new SharedResourceUpdateCheckOperationCreator(sr, _collection, _operationFactory),
                            true);
                    // requestOperation may return null; then nothing is resumed and null is
                    // returned to the caller.
                    if (op != null)
                    {
                        op.resume();
                    }
                    return op;
                }
            });
        }

        // A collection with no shared resources yields an empty array.
        return items.toArray(new OperationBucketItem[items.size()]);
    }

    @Override
    protected FileListDownloadProgress getInitialDownloadProgress() {
        // Null means this bucket reports no starting progress.
        return null;
    }

    @Override
    protected void onOperationSuccess() {

    }

    @Override
    protected void onOperationFailure() {

    }
}
