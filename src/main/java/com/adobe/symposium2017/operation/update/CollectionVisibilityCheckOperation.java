/*
 * Re-evaluates only the restricted-content visibility of a filtered collection, without fetching a
 * new descriptor. doWork builds a minimal descriptor from the current entity's id and self href,
 * marked not sideloaded. It fills in visibility by asking the entitlement service about the
 * current restricted-content metadata. It makes the filtered collection for that descriptor the
 * reference's latest and persists both. Unlike CollectionUpdateCheckOperation, it processes no
 * dependencies and does not mark the update completed.
 */
package com.adobe.symposium2017.operation.update;

import com.adobe.symposium2017.entitlement.EntitlementService;
import com.adobe.symposium2017.model.FilteredCollection;
import com.adobe.symposium2017.model.joins.UnversionedReference;
import com.adobe.symposium2017.model.vo.CollectionDescriptor;

import javax.inject.Inject;

public class CollectionVisibilityCheckOperation extends EntityUpdateCheckOperation {
    @Inject EntitlementService _entitlementService;
    private UnversionedReference<FilteredCollection> _collection;

    public CollectionVisibilityCheckOperation(UnversionedReference<FilteredCollection> collection)
    {
        super(collection);
        this._collection = collection;
    }

    @Override
    protected void doWork() throws Throwable {
        FilteredCollection currentEntity = _collection.getCurrent();
        CollectionDescriptor desc = new CollectionDescriptor();
        desc.entityId = currentEntity.getEntityId();
        desc.selfHref = currentEntity.getEdsCollection().getSelfHref();
        desc.isSideloaded = false;
        desc.contentVisibilityResponse = _entitlementService.getContentVisibility(_collection.getCurrent().getRestrictedContentMetadataMap());
        // A null response leaves the expiry unchanged, but the descriptor is still turned into a
        // new latest entity.
        if (desc.contentVisibilityResponse != null)
        {
            _collection.setVisibilityExpireTimestamp(desc.contentVisibilityResponse.timestamp + desc.contentVisibilityResponse.duration);
        }
        // The entity is persisted before the reference is switched to it and saved.
        FilteredCollection latestEntity = _entityFactory.getOrCreateFilteredCollection(desc);
        latestEntity.persist();

        _collection.setLatest(latestEntity);
        _collection.persist();
    }

    @Override
    public String getThreadDescription() {
        return _collection.toString();
    }
}
