/*
 * Fans out shared-resource update checks for one collection. doWork asks SharedResourceUtils for
 * the collection's shared resource references and logs how many it found. For each reference that
 * is not already flagged for auto-update, it asks the inherited operation manager for a
 * SHARED_RESOURCE_UPDATE_CHECK task keyed by that reference. The operation itself is supplied
 * through a SharedResourceUpdateCheckOperationCreator.
 */
package com.adobe.symposium2017.operation.update;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.SharedResource;
import com.adobe.symposium2017.model.joins.UnversionedReference;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationFactory;
import com.adobe.symposium2017.operation.OperationTaskType;
import com.adobe.symposium2017.utils.SharedResourceUtils;

import java.util.Set;

public class CollectionSharedResourceUpdateCheckOperation extends Operation {

    private final Collection _collection;
    private final OperationFactory _operationFactory;
    private final SharedResourceUtils _sharedResourceUtils;

    public CollectionSharedResourceUpdateCheckOperation(Collection collection, OperationFactory operationFactory, SharedResourceUtils sharedResourceUtils)
    {
        super(false);
        this._collection = collection;
        this._operationFactory = operationFactory;
        this._sharedResourceUtils = sharedResourceUtils;
    }

    @Override
    protected void doWork() throws Throwable {
        Set<UnversionedReference<SharedResource>> sharedResources = _sharedResourceUtils.getSharedResourcesInCollection(this._collection);
        DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Checking for shared resource updates. Found %d shared resources in collection %s", sharedResources.size(), _collection.getId());
        for (UnversionedReference<SharedResource> sr : sharedResources)
        {
            // A reference already flagged for auto-update is skipped, because it needs an update
            // anyway and a check would tell nothing new.
            if (sr.shouldTryAutoUpdate())
            {
                DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Shared resource needs update. Skipping update check. %s", sr.getEntityId());
                continue;
            }
            // Passes a creator rather than a built operation, so an operation is only made if the
            // manager calls create().
            this._operationManager.requestOperation(
                    OperationTaskType.SHARED_RESOURCE_UPDATE_CHECK,
                    sr,
                    new SharedResourceUpdateCheckOperationCreator(sr, this._collection, this._operationFactory),
                    false);
        }
    }

    @Override
    public String getThreadDescription() {
        // Threads running this operation are labelled with the collection id.
        return _collection.getId();
    }
}
