/*
 * Refreshes one filtered collection from its latest descriptor; search collections are skipped
 * entirely. doWork fetches the descriptor through the inherited getLatestVersion. It then either
 * re-queries restricted-content visibility or carries the previous visibility map and hash
 * forward. It stores the descriptor's edge auth token on the current EDS collection. Dependencies
 * are processed only when the entity factory has no filtered collection for the descriptor. The
 * result becomes the reference's latest version, and the update is marked complete. The injected
 * _helper must be set before doWork runs.
 */
package com.adobe.symposium2017.operation.update;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.entitlement.ContentVisibilityResponse;
import com.adobe.symposium2017.entitlement.EdgeAuthToken;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.FilteredCollection;
import com.adobe.symposium2017.model.FilteredCollectionData;
import com.adobe.symposium2017.model.joins.UnversionedReference;
import com.adobe.symposium2017.model.vo.CollectionDescriptor;
import com.adobe.symposium2017.model.vo.EntityDescriptor;
import com.adobe.symposium2017.operation.helpers.CollectionDependencyHelper;

import javax.inject.Inject;

public class CollectionUpdateCheckOperation extends EntityUpdateCheckOperation {
    private UnversionedReference<FilteredCollection> _collection;
    /**
     * Forwarded to the dependency helper as the top-level flag.
     */
    private boolean _isTopLevelCollection;
    /**
     * When true, visibility is re-queried even if nothing else calls for it.
     */
    private boolean _forceVisibilityCheck;
    @Inject CollectionDependencyHelper _helper;

    public CollectionUpdateCheckOperation(UnversionedReference<FilteredCollection> collection, boolean isTopLevelCollection, boolean forceVisibilityCheck)
    {
        super(collection);
        this._collection = collection;
        this._isTopLevelCollection = isTopLevelCollection;
        this._forceVisibilityCheck = forceVisibilityCheck;
    }

    @Override
    protected void doWork() throws Throwable {
        FilteredCollection currentCollection = _collection.getCurrent();
        // For a search collection doWork returns without fetching, logging or persisting anything.
        if (!currentCollection.isSearch()) {
            DpsLog.i(DpsLogCategory.PERFORMANCE, "Update Requested: %s",
                    DpsLog.getName(currentCollection));
            DpsLog.i(DpsLogCategory.CONTENT_UPDATE, "Update Requested: %s",
                    DpsLog.getName(currentCollection));

            CollectionDescriptor desc = (CollectionDescriptor)getLatestVersion();

            DpsLog.i(DpsLogCategory.PERFORMANCE, "Update Response: %s",
                    DpsLog.getName(currentCollection));
            DpsLog.i(DpsLogCategory.CONTENT_UPDATE, "Update Response: %s",
                    DpsLog.getName(currentCollection));

            // A missing descriptor is raised as a failure before anything is changed or persisted.
            if (desc == null) {
                throw new Throwable("Get latest version did not produce a new descriptor.");
            }

            // Visibility is re-queried if forced, if the descriptor differs from the latest EDS
            // collection, if the stored expiry has passed, or if either auto-update flag is set.
            // For example, a response with timestamp 1000 and duration 500 stores an expiry of
            // 1500, and any run at a current time of 1500 or later re-checks.
            if (_forceVisibilityCheck ||
                    !_collection.getLatest().getEdsCollection().isSame(desc) ||
                    _collection.getVisibilityExpireTimestamp() <= System.currentTimeMillis() ||
                    _collection.shouldForceAutoUpdate() ||
                    _collection.shouldTryAutoUpdate()) {
                desc.contentVisibilityResponse = _helper.checkRestrictedContentVisibility(desc);
                // A null response leaves the old expiry in place.
                if (desc.contentVisibilityResponse != null) {
                    _collection.setVisibilityExpireTimestamp(desc.contentVisibilityResponse.timestamp + desc.contentVisibilityResponse.duration);
                }
            } else {
                // Unchanged and still valid: reuse the previous visibility data
                FilteredCollectionData previousData = _collection.getLatest().getFilteredCollectionData();
                // Without previous data, the descriptor keeps whatever visibility response
                // getLatestVersion gave it.
                if (previousData != null) {
                    desc.contentVisibilityResponse = new ContentVisibilityResponse();
                    desc.contentVisibilityResponse.contentVisibilityMap = previousData.getVisibilityMap();
                    desc.contentVisibilityResponse.hash = previousData.getVisibilityHash();
                }
            }

            // The token goes on the current entity's EDS collection, before the new filtered
            // collection is built, and is saved in the background.
            Collection edsCollection = currentCollection.getEdsCollection();
            edsCollection.setEdgeAuthToken(new EdgeAuthToken(desc.edgeAuthToken, desc.edgeAuthTokenTimestamp, desc.edgeAuthTokenDuration, desc.edgeAuthTokenScope));
            edsCollection.backgroundPersist();

            // A descriptor the factory already knows skips dependency processing, so repeated
            // checks of unchanged content do not redo that work.
            if (!_entityFactory.hasFilteredCollection(desc))
            {
                processDependencies(desc);
            }

            FilteredCollection latestEntity = _entityFactory.getOrCreateFilteredCollection(desc);
            // The new entity is persisted before the reference points to it, so the saved
            // reference never names an unsaved entity.
            latestEntity.persist();

            _collection.setLatest(latestEntity);
            _collection.setUpdateCompleted();
            _collection.persist();


            DpsLog.i(DpsLogCategory.PERFORMANCE, "Update Done: %s",
                    DpsLog.getName(currentCollection));
            DpsLog.i(DpsLogCategory.CONTENT_UPDATE, "Update Done: %s",
                    DpsLog.getName(currentCollection));
        }
    }

    @Override
    protected void processDependencies(EntityDescriptor newDesc) throws Throwable {
        CollectionDescriptor cd = (CollectionDescriptor) newDesc;
        // The final flag is true when there is no visibility map, whether the response is missing
        // or carries no map.
        _helper.updateDependencies((CollectionDescriptor) newDesc, _collection.getCurrent(), _isTopLevelCollection, cd.contentVisibilityResponse == null || cd.contentVisibilityResponse.contentVisibilityMap == null);
    }

    @Override
    public String getThreadDescription() {
        return _collection.toString();
    }
}
