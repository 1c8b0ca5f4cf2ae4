package com.adobe.symposium2017.model;

import android.content.Context;

import com.adobe.symposium2017.collectionview.controller.LoadAtTarget;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.entitlement.EdgeAuthToken;
import com.adobe.symposium2017.model.joins.CollectionElement;
import com.adobe.symposium2017.model.joins.UnversionedReference;
import com.adobe.symposium2017.model.vo.CollectionDescriptor;
import com.adobe.symposium2017.model.vo.EntityDescriptor;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.RefreshEntitlementsOperation;
import com.adobe.symposium2017.operation.RefreshOffersOperation;
import com.adobe.symposium2017.operation.collection.CollectionLoadElementsOperation;
import com.adobe.symposium2017.operation.collection.CollectionLoadMoreElementsOperation;
import com.adobe.symposium2017.operation.pinning.ClearPinFlagsOperation;
import com.adobe.symposium2017.operation.pinning.PinCollectionPagedChunksOperation;
import com.adobe.symposium2017.operation.pinning.SetPinInProgressOperation;
import com.adobe.symposium2017.operation.pinning.SetPinnedOperation;
import com.adobe.symposium2017.operation.pinning.SetPinnedWithErrorOperation;
import com.adobe.symposium2017.operation.pinning.UnpinCollectionOperation;
import com.adobe.symposium2017.operation.refresh.EntityRefreshOperation;
import com.adobe.symposium2017.persistence.ModelObjectCache;
import com.adobe.symposium2017.signal.PropertyChange;
import com.adobe.symposium2017.signal.collection.ISignalingPagedChunk;
import com.adobe.symposium2017.utils.DatabaseUtils;
import com.adobe.symposium2017.utils.EntityDeliveryServiceParserException;
import com.adobe.symposium2017.utils.ModificationKey;

import java.io.File;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Model object for filtering a collection
 */
public class FilteredCollection extends Collection implements Purgeable{

    // Storage id
    protected String _localStorageId;

    // Storage for pinned state
    protected int _pinState;

    // Last accessed time
    protected long _lastAccessedTime;

    // Bitmask for tracking which parts of the collection have been downloaded
    protected int _downloadFlags;

    protected File _root;

    protected File _tempRoot;

    // Chunks that are within this filtered collection
    private FilteredCollectionChunks _filteredChunks;
    private final Object _filteredChunksLock = new Object();
    @Inject
    DatabaseUtils _databaseUtils;

    // Used to signal operation creation and avoid race conditions for creating new operations
    private final Object _operationLock = new Object();

    // Unfiltered collection to which this filtered collection corresponds
    private Collection _unfilteredCollection = null;

    // Used for storing filtered collection properties in the ormlite database
    private final FilteredCollectionData _filteredCollectionData;

    /**
     * Generate an id based on the collection descriptor
     */
    public static String generateId(CollectionDescriptor collectionDescriptor){
        // Id format is "FilteredCollection::::<selfHref>::::<hash>". For selfHref "/c/1" and hash
        // "ab12" it yields "FilteredCollection::::/c/1::::ab12". A descriptor with no content
        // visibility response puts "NO_HASH" in place of the hash. isSame rebuilds this same
        // shape, so the two must change together.
        StringBuilder builder = new StringBuilder();
        builder.append("FilteredCollection::::");
        builder.append(collectionDescriptor.selfHref).append("::::");
        String hash = collectionDescriptor.contentVisibilityResponse == null ? "NO_HASH"
                : collectionDescriptor.contentVisibilityResponse.hash;
        builder.append(hash);
        return builder.toString();
    }

    /**
     * Construct the filtered collection
     *
     * @param collection - unfiltered collection
     * @param filteredCollectionData - data for this filtered collection that can be persisted in ormlite
     */
    public FilteredCollection(Collection collection, FilteredCollectionData filteredCollectionData) {
        _unfilteredCollection = collection;
        _filteredCollectionData = filteredCollectionData;
        // Without data the object is still constructed. _id and every persisted field keep their
        // Java defaults (null or 0), and the problem is only logged.
        if(_filteredCollectionData == null){
            DpsLog.e(DpsLogCategory.MODEL, "FilteredCollectionData is null");
        } else {
            loadDataFromPersistedFields();
        }
    }

    /**
     * Get the unfiltered EDS collection that this filtered collection corresponds to
     *
     * @return EDS collection
     */
    public Collection getEdsCollection() {
        return _unfilteredCollection;
    }

    /**
     * Get the data for this filtered collection that can be persisted in ormlite
     *
     * @return FilteredCollectionData for this filtered collection
     */
    public FilteredCollectionData getFilteredCollectionData(){
        return _filteredCollectionData;
    }

    /**
     * Returns whether this filtered collection is visible or not from the content visibility endpoint
     *
     * @return true if the entity id for this filtered collection was marked visible in the content visibility endpoint
     */
    public boolean isVisible(){
        // A missing map, or an entity id absent from it, counts as visible. Only an explicit entry
        // in the map decides otherwise.
        HashMap<String, Boolean> visibilityMap = _filteredCollectionData.getVisibilityMap();
        if(visibilityMap == null || !visibilityMap.containsKey(getEntityId())){
            return true;
        }
        return visibilityMap.get(getEntityId());
    }

    @Override
    public String getLocalStorageId(){
        // Every state field of this class is read under _readLock and written under _writeLock.
        _readLock.lock();
        try {
            return _localStorageId;
        }
        finally {
            _readLock.unlock();
        }
    }

    public File getTempRoot() {
        _readLock.lock();
        try {
            return _tempRoot;
        } finally {
            _readLock.unlock();
        }
    }

    @Override
    public File getRoot() {
        _readLock.lock();
        try {
            return _root;
        } finally {
            _readLock.unlock();
        }
    }

    @Override
    public void setLastAccessedTime(ModificationKey key, long lastAccessedTime) {
        // Validate that whoever is trying to set this has the modification key
        if (!validateKey(key)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }
        _writeLock.lock();

        try {
            // Only a real change marks the object dirty, so rewriting the same time doesn't cause
            // another save.
            if (_lastAccessedTime != lastAccessedTime) {
                _lastAccessedTime = lastAccessedTime;
                _persisted.set(false);
            }
        } finally {
            _writeLock.unlock();
        }
    }

    @Override
    public long getLastAccessedTime() {
        _readLock.lock();
        try {
            return _lastAccessedTime;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Checks if the given parts of this filtered collection are downloaded
     *
     * @param collectionDownloadParts the variable number of parts to check download status for.
     */
    public boolean isDownloaded(DownloadPart... collectionDownloadParts) {
        _readLock.lock();
        try {
            // Without this check an empty list would fall through the loop and report true.
            if (collectionDownloadParts.length == 0) {
                throw new IllegalArgumentException("Must specify at least one part");
            }
            // Parts are checked in order, and the first one that decides wins. NOTHING decides at
            // once: true when no bit is set, false otherwise. Every other part needs its bit set.
            // With flags 0x0003, (DOWNLOAD_INITIATED, BROWSE_PAGE) gives true and
            // (PURGE_IN_PROGRESS) gives false. With flags 0, (BROWSE_PAGE, NOTHING) gives false
            // before NOTHING is reached.
            for (DownloadPart part : collectionDownloadParts) {
                switch (part) {
                    // NOTHING has mask 0, so an AND test could never detect it. It is matched by
                    // comparing the whole field to 0.
                    case NOTHING:
                        if (_downloadFlags == 0) {
                            return true;
                        }
                        return false;
                    case DOWNLOAD_INITIATED:
                    case BROWSE_PAGE:
                    case PURGE_IN_PROGRESS:
                        if ((_downloadFlags & part.mask) == 0) {
                            return false;
                        }
                        break;
                    // Reached only if a constant is added to DownloadPart without a matching case
                    // here.
                    default:
                        throw new IllegalArgumentException("Unhandled download part: " + part);
                }
            }
            return true;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Sets the downloaded status for the given download parts of collection.
     *
     * @param key                     to validate the request
     * @param collectionDownloadParts to set the downloaded status
     */
    public void setDownloaded(ModificationKey key, DownloadPart... collectionDownloadParts) {
        // Validate that whoever is trying to set this has the modification key
        if (!validateKey(key)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }
        _writeLock.lock();

        try {
            int preUpdate = _downloadFlags;
            // Each part overwrites the whole field rather than adding a bit, so the last listed
            // part wins: (DOWNLOAD_INITIATED, BROWSE_PAGE) leaves 0x0002. An empty list changes
            // nothing.
            for (DownloadPart part : collectionDownloadParts) {
                switch (part) {
                    case NOTHING:
                    case DOWNLOAD_INITIATED:
                    case BROWSE_PAGE:
                    case PURGE_IN_PROGRESS:
                        _downloadFlags = part.mask;
                        break;
                    default:
                        throw new IllegalArgumentException("Unhandled install part: " + part);
                }
            }
            // Marked dirty only when the final value differs from the value on entry.
            if (preUpdate != _downloadFlags) {
                _persisted.set(false);
            }
        } finally {
            _writeLock.unlock();
        }
    }

    /**
     * Determines if the collection pin state is set.
     *
     * @param pinState State to be checked
     * @return <code>true</code> if set, <code>false</code> otherwise
     */
    public boolean isPinStateSet(PinState pinState) {
        _readLock.lock();
        try {
            // Exact equality, not a bit test. With PINNED stored, only PINNED matches, and NONE
            // matches only a stored 0.
            return _pinState == pinState.mask;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Sets the pin state of the collection
     *
     * @param key   to validate the request
     * @param pinState state to be set
     */
    public void setPinState(ModificationKey key, Object sender, PinState pinState) {
        // Validate that whoever is trying to set this has the modification key
        if (!validateKey(key)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }
        List<PropertyChange<Collection>> changes = new ArrayList<PropertyChange<Collection>>();
        _writeLock.lock();
        try {
            int oldPinState = _pinState;
            _pinState = pinState.mask;

            // Only a real transition records a change and marks the object dirty.
            if (oldPinState != _pinState) {
                changes.add(new PropertyChange<Collection>(this, "pinState", oldPinState, _pinState, sender));
                _persisted.set(false);
            }
        } finally {
            _writeLock.unlock();
        }

        // The signal fires after the write lock is released, so listeners never run while this
        // object's write lock is held.
        if (!changes.isEmpty()) {
            _changedSignal.dispatch(changes);
        }
    }

    /**
     * Returns the current operation for setting the pin state to IN_PROGRESS unless one does not exist
     * in which case one is created.
     *
     * @return SetPinInProgressOperation - the operation to set a collection pin state.
     */
    public SetPinInProgressOperation getOrCreateSetPinInProgressOperation(boolean isSilent) {
        // The scan and the factory call happen under one lock, so two callers cannot interleave
        // between finding nothing and creating. If several matching operations exist, the first
        // one the iteration yields is returned.
        synchronized (_operationLock) {

            // Check if the operation exists, if not we create a new one
            final Map<String, Operation<?>> currentOperations = getCurrentOperations();
            for (Operation<?> operation : currentOperations.values()) {
                if (operation instanceof SetPinInProgressOperation) {
                    return (SetPinInProgressOperation) operation;
                }
            }

            // isSilent only reaches the factory. It has no effect when an existing operation is
            // reused.
            return _operationFactory.createSetCollectionPinInProgressOperation(this, isSilent);
        }
    }

    /**
     * Returns the current operation for setting the pin state to PINNED status unless one does not exist
     * in which case one is created.
     *
     * @return SetPinnedOperation - the operation to set a collection pin state.
     */
    public SetPinnedOperation getOrCreateSetPinnedOperation() {
        // Same lock-guarded find-or-create as the pin-in-progress variant; the first matching
        // operation is reused.
        synchronized (_operationLock) {

            // Check if the operation exists, if not we create a new one
            final Map<String, Operation<?>> currentOperations = getCurrentOperations();
            for (Operation<?> operation : currentOperations.values()) {
                if (operation instanceof SetPinnedOperation) {
                    return (SetPinnedOperation) operation;
                }
            }
            return _operationFactory.createSetCollectionPinnedOperation(this);
        }
    }

    /**
     * Returns the current operation for setting the pin state to PINNED status unless one does not exist
     * in which case one is created (error case).
     *
     * @return SetPinnedWithErrorOperation - the operation to set a collection pin state.
     */
    public SetPinnedWithErrorOperation getOrCreateSetPinnedWithErrorOperation() {
        // Same lock-guarded find-or-create; an existing SetPinnedWithErrorOperation is reused.
        synchronized (_operationLock) {

            // Check if the operation exists, if not we create a new one
            final Map<String, Operation<?>> currentOperations = getCurrentOperations();
            for (Operation<?> operation : currentOperations.values()) {
                if (operation instanceof SetPinnedWithErrorOperation) {
                    return (SetPinnedWithErrorOperation) operation;
                }
            }
            return _operationFactory.createSetCollectionPinnedWithErrorOperation(this);
        }
    }

    /**
     * Returns the current operation for clearing pin state flags unless one does not exist
     * in which case one is created.
     *
     * @return ClearPinFlagsOperation - the operation to clear collection pin state flags.
     */
    public ClearPinFlagsOperation getOrCreateClearPinFlagsOperation() {
        // Same lock-guarded find-or-create; an existing ClearPinFlagsOperation is reused.
        synchronized (_operationLock) {

            // Check if the operation exists, if not we create a new one
            final Map<String, Operation<?>> currentOperations = getCurrentOperations();
            for (Operation<?> operation : currentOperations.values()) {
                if (operation instanceof ClearPinFlagsOperation) {
                    return (ClearPinFlagsOperation) operation;
                }
            }
            return _operationFactory.createClearPinFlagsOperation(this);
        }
    }

    /**
     * Returns the current operation to pin paged chunks unless one does not exist in which case one is created.
     *
     * @return PinCollectionPagedChunksOperation - the operation to pin paged chunks.
     */
    public PinCollectionPagedChunksOperation getOrCreatePinPagedChunksOperation() {
        // Same lock-guarded find-or-create; an existing PinCollectionPagedChunksOperation is
        // reused.
        synchronized (_operationLock) {

            // Check if the operation exists, if not we create a new one
            final Map<String, Operation<?>> currentOperations = getCurrentOperations();
            for (Operation<?> operation : currentOperations.values()) {
                if (operation instanceof PinCollectionPagedChunksOperation) {
                    return (PinCollectionPagedChunksOperation) operation;
                }
            }
            return _operationFactory.createPinCollectionPagedChunksOperation(this);
        }
    }

    /**
     * Returns the current operation to unpin the collection unless one does not exist in which case one is created.
     *
     * @return UnpinCollectionOperation - the operation to unpin collection.
     */
    public UnpinCollectionOperation getOrCreateUnpinOperation() {
        // Same lock-guarded find-or-create; an existing UnpinCollectionOperation is reused.
        synchronized (_operationLock) {

            // Check if the operation exists, if not we create a new one
            final Map<String, Operation<?>> currentOperations = getCurrentOperations();
            for (Operation<?> operation : currentOperations.values()) {
                if (operation instanceof UnpinCollectionOperation) {
                    return (UnpinCollectionOperation) operation;
                }
            }
            return _operationFactory.createUnpinCollectionOperation(this);
        }
    }

    @Override
    public String getId() {
        // _id comes from the persisted collectionId. It is not recomputed from any descriptor
        // here.
        return _id;
    }

    @Override
    public String getType() {
        return "FilteredCollection";
    }

    @Override
    public String getSelfHref() {
        // Descriptive properties are read through to the unfiltered collection. This object itself
        // keeps only storage ids, roots, access time, pin state, download flags and its filtered
        // chunks.
        return _unfilteredCollection.getSelfHref();
    }

    @Override
    public String getEntityId() {
        return _unfilteredCollection.getEntityId();
    }

    @Override
    public String getLatestVersionHref() {
        return _unfilteredCollection.getLatestVersionHref();
    }

    @Override
    public String getName() {
        return _unfilteredCollection.getName();
    }

    @Override
    public String getVersion() {
        return _unfilteredCollection.getVersion();
    }

    @Override
    public Date getPublished() {
        return _unfilteredCollection.getPublished();
    }

    @Override
    public Date getCreated() {
        return _unfilteredCollection.getCreated();
    }

    @Override
    public Date getModified() {
        return _unfilteredCollection.getModified();
    }

    @Override
    public void setEdgeAuthToken(EdgeAuthToken edgeAuthToken) {
        // The token is stored on the unfiltered collection, not on this object.
        _unfilteredCollection.setEdgeAuthToken(edgeAuthToken);
    }

    @Override
    public EdgeAuthToken getEdgeAuthToken() {
        return _unfilteredCollection.getEdgeAuthToken();
    }

    @Override
    public Boolean isShell() {
        return _unfilteredCollection.isShell();
    }

    @Override
    public boolean isSideloaded() {
        return _unfilteredCollection.isSideloaded();
    }

    @Override
    public UnversionedReference<Publication> getPublication() {
        return _unfilteredCollection.getPublication();
    }

    @Override
    public void persist() throws SQLException{
        // Only persist non-search collections
        if (!_unfilteredCollection.isSearch()) {

            // Persist the collection first
            _unfilteredCollection.persist();

            // Persist all our stuff
            if (_persisted.compareAndSet(false, true)) {
                // Reached only for non-search collections, after the unfiltered collection has
                // been persisted. compareAndSet lets just one caller save each time the object
                // becomes dirty. Fields are copied into the data object first, because that
                // object, not this one, is what gets stored.
                saveDataToPersistedFields();
                try {
                    _filteredCollectionData.persist();
                } catch (SQLException e) {
                    _persisted.set(false);
                    throw e;
                }
            }
        }
    }

    @Override
    public boolean isSimilar(EntityDescriptor descriptor) {
        // Similarity is the same exact id match that isSame performs.
        return isSame(descriptor);
    }

    @Override
    public boolean isSame(EntityDescriptor other) {
        CollectionDescriptor cd = (CollectionDescriptor) other;
        // Rebuilds the generateId format using getType(), so the string getType returns is part of
        // every id. An argument that is not a CollectionDescriptor throws ClassCastException.
        return getId().equals(getType() + "::::" + cd.selfHref + "::::" + (cd.isFilterable()?cd.contentVisibilityResponse.hash:"NO_HASH"));
    }

    @Override
    public String getTitle() {
        return _unfilteredCollection.getTitle();
    }

    @Override
    public String getShortTitle() {
        return _unfilteredCollection.getShortTitle();
    }

    @Override
    public String getAbstract() {
        return _unfilteredCollection.getAbstract();
    }

    @Override
    public String getShortAbstract() {
        return _unfilteredCollection.getShortAbstract();
    }

    @Override
    public String getCategory() {
        return _unfilteredCollection.getCategory();
    }

    @Override
    public String getDepartment() {
        return _unfilteredCollection.getDepartment();
    }

    @Override
    public String getAuthor() {
        return _unfilteredCollection.getAuthor();
    }

    @Override
    public String getAuthorUrl() {
        return _unfilteredCollection.getAuthorUrl();
    }

    @Override
    public boolean isAd() {
        return _unfilteredCollection.isAd();
    }

    @Override
    public DynamicSizedImageHref getDynamicThumbnailHref() {
        return _unfilteredCollection.getDynamicThumbnailHref();
    }

    @Override
    public String getSocialSharingUrl() {
        return _unfilteredCollection.getSocialSharingUrl();
    }

    @Override
    public List<String> getProductIds() {
        return _unfilteredCollection.getProductIds();
    }

    @Override
    public boolean isEntitled() {
        return _unfilteredCollection.isEntitled();
    }

    @Override
    public boolean isEntitled(boolean acceptExpiredEntitlements) {
        return _unfilteredCollection.isEntitled(acceptExpiredEntitlements);
    }

    @Override
    public boolean hasEntitlement() {
        return _unfilteredCollection.hasEntitlement();
    }

    @Override
    public RefreshEntitlementsOperation refreshEntitlements() {
        return _unfilteredCollection.refreshEntitlements();
    }

    @Override
    public RefreshOffersOperation refreshOffers() {
        return _unfilteredCollection.refreshOffers();
    }

    @Override
    public boolean isSearch() {
        return _unfilteredCollection.isSearch();
    }

    @Override
    public String getSearchKeyword() {
        return _unfilteredCollection.getSearchKeyword();
    }

    @Override
    public List<String> getKeywords() {
        return _unfilteredCollection.getKeywords();
    }

    @Override
    public EntityRefreshOperation refresh() {
        return _unfilteredCollection.refresh();
    }

    @Override
    public List<PropertyChange<Collection>> updateWith(ModificationKey key, Object sender, EntityDescriptor other, boolean suppressChangeSignal) {
        // Changes come from the unfiltered collection's update. Unless suppressed, they are
        // re-dispatched on this object's own signal. An empty list dispatches nothing.
        List<PropertyChange<Collection>> changes = _unfilteredCollection.updateWith(key, sender, other, suppressChangeSignal);

        // Dispatch changes
        if (!changes.isEmpty() && !suppressChangeSignal) {
            _changedSignal.dispatch(changes);
        }

        return changes;
    }

    @Override
    public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException {
        return _unfilteredCollection.jsonToDescriptor(json);
    }

    @Override
    public void postConstruct() {
        // The changed signal is created here, so this object's own signal exists only after
        // postConstruct has run.
        _hasPostConstructed = true;

        _changedSignal = _signalFactory.createSignal();

        // Cache the entity in the collection cache
        try {
            ((ModelObjectCache) getDao().getObjectCache()).silentPut(FilteredCollection.class, getId(), this);
        } catch (SQLException e) {
            // A cache failure is only logged. The object stays usable but is not cached under
            // FilteredCollection.class.
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add a Collection to the ModelObjectCache");
        }
        createElementAddedSignal();
    }

    @Override
    public CollectionLoadMoreElementsOperation loadMoreElements(ISignalingPagedChunk chunk, ISignalingPagedChunk.LoadMoreOption direction) {
        return _unfilteredCollection.loadMoreElements(chunk, direction);
    }

    @Override
    public CollectionLoadElementsOperation loadAtAsync(Collection collection, LoadAtTarget target) {
        // The collection argument is ignored. This filtered collection is passed on instead, so
        // the load is tied to it rather than to the unfiltered collection.
        return _unfilteredCollection.loadAtAsync(this, target);
    }

    @Override
    public void loadAtSync(LoadAtTarget target) throws Throwable {
        // Goes through getChunks(), so the filtered chunk list is built first if it doesn't exist
        // yet.
        getChunks().loadAt(target);
    }

    @Override
    public void setSideloadedCollectionElements(List<CollectionElement> collectionElements) {
        _unfilteredCollection.setSideloadedCollectionElements(collectionElements);
        // Rebuilt after the unfiltered elements change, so the filtered chunks wrap the new chunk
        // list rather than a stale one. The cast requires the unfiltered getChunks() to return
        // CollectionChunks.
        _filteredChunks = _entityFactory.createFilteredCollectionChunks((CollectionChunks)_unfilteredCollection.getChunks(),
                _filteredCollectionData.getVisibilityMap(), _signalFactory);
    }

    @Override
    public IChunkList getChunks() {
        _readLock.lock();
        try {
            // Built lazily on first access from the unfiltered chunks and the persisted visibility
            // map. Later calls reuse it until sideloading replaces it. The read lock can't be
            // upgraded, so a separate monitor keeps two first callers from each building one.
            synchronized (_filteredChunksLock) {
                if (_filteredChunks == null) {
                    _filteredChunks = _entityFactory.createFilteredCollectionChunks((CollectionChunks)_unfilteredCollection.getChunks(),
                            _filteredCollectionData.getVisibilityMap(), _signalFactory);
                }
                return _filteredChunks;
            }
        } finally {
            _readLock.unlock();
        }
    }

    @Override
    public OpenTo getOpenTo() {
        return _unfilteredCollection.getOpenTo();
    }

    @Override
    public boolean isPinnable() {
        return _unfilteredCollection.isPinnable();
    }

    @Override
    public boolean isHorizontalNavigationEnabled() {
        return _unfilteredCollection.isHorizontalNavigationEnabled();
    }

    @Override
    public ReadingPosition getReadingPosition() {
        return _unfilteredCollection.getReadingPosition();
    }

    @Override
    public String getFindElementHref() {
        return _unfilteredCollection.getFindElementHref();
    }

    @Override
    public DynamicSizedImageHref getDynamicBackgroundHref() {
        return _unfilteredCollection.getDynamicBackgroundHref();
    }

    @Override
    public String getBackgroundHref() {
        return _unfilteredCollection.getBackgroundHref();
    }

    @Override
    public Layout getLayout() {
        return _unfilteredCollection.getLayout();
    }

    @Override
    public boolean isDistilled(Context context) {
        return _unfilteredCollection.isDistilled(context);
    }

    @Override
    public HashMap<String, String> getRestrictedContentMetadataMap() {
        return _unfilteredCollection.getRestrictedContentMetadataMap();
    }

    @Override
    public int incrementViewCount() {
        return _unfilteredCollection.incrementViewCount();
    }

    @Override
    public boolean hasFilteredCollection(String visibilityHash) {
        return _unfilteredCollection.hasFilteredCollection(visibilityHash);
    }

    @Override
    public FilteredCollection getOrCreateFilteredCollection(String id) {
        // Filtered collections don't nest. All three overloads log and return null, so callers
        // must check for null.
        DpsLog.e(DpsLogCategory.MODEL, "Cannot create a FilteredCollection from a FilteredCollection");
        return null;
    }

    @Override
    public FilteredCollection getOrCreateFilteredCollection(CollectionDescriptor collectionDescriptor) {
        DpsLog.e(DpsLogCategory.MODEL, "Cannot create a FilteredCollection from a FilteredCollection");
        return null;
    }

    @Override
    public FilteredCollection getOrCreateFilteredCollection(FilteredCollectionData filteredCollectionData) {
        DpsLog.e(DpsLogCategory.MODEL, "Cannot create a FilteredCollection from a FilteredCollection");
        return null;
    }

    /**
     * Persists properties for this filtered collection into ormlite
     * The filtered collection data object is a persisted object, so we have to only save persistable
     * objects (aka - no {@link com.adobe.symposium2017.signal.ISignal} properties)
     */
    private void saveDataToPersistedFields(){
        // Must cover the same fields as loadDataFromPersistedFields. A field added to one and not
        // the other is lost when the object is reloaded.
        _filteredCollectionData.setLocalStorageId(_localStorageId);
        _filteredCollectionData.setLastAccessedTime(_lastAccessedTime);
        _filteredCollectionData.setPinState(_pinState);
        _filteredCollectionData.setRoot(_root);
        _filteredCollectionData.setTempRoot(_tempRoot);
        _filteredCollectionData.setDownloadFlags(_downloadFlags);
    }

    /**
     * Loads data persisted in ormlite into this filtered collection
     * The filtered collection data object is a persisted object, so we have to skip setting
     * any properties that are not persisted (aka - {@link com.adobe.symposium2017.signal.ISignal} properties)
     */
    private void loadDataFromPersistedFields() {
        // Taking _id from the stored collectionId lets a reloaded object keep the id it was saved
        // under.
        _id = _filteredCollectionData.getCollectionId();
        _localStorageId = _filteredCollectionData.getLocalStorageId();
        _lastAccessedTime = _filteredCollectionData.getLastAccessedTime();
        _pinState = _filteredCollectionData.getPinState();
        _root = _filteredCollectionData.getRoot();
        _tempRoot = _filteredCollectionData.getTempRoot();
        _downloadFlags = _filteredCollectionData.getDownloadFlags();
    }

    /**
     * Collection download pins/stages
     */
    public enum DownloadPart {
        // A collection can be defined by which of the download parts are downloaded
        NOTHING(0x0000),
        /**
         * Each part is a distinct bit, and NOTHING is 0. The flags are persisted as an int, so
         * changing these values changes the meaning of stored rows.
         */
        DOWNLOAD_INITIATED(0x0001),
        BROWSE_PAGE(0x0002),
        PURGE_IN_PROGRESS(0x0004);

        public final int mask;

        DownloadPart(int mask) {
            this.mask = mask;
        }
    }

    /**
     * Pin state
     *
     * A collection has a pin state
     *  - none
     *  - pin in progress
     *  - pinned successfully
     *  - pinned with error
     *  - pin in progress (silent)
     */
    public enum PinState {
        // Pin states
        NONE(0x0000),
        /**
         * setPinState stores one of these masks whole, and the int is persisted, so renumbering
         * would reinterpret stored pin states.
         */
        PIN_IN_PROGRESS(0x0001),
        PINNED(0x0002),
        PINNED_WITH_ERROR(0x0004),
        PIN_IN_PROGRESS_SILENT(0x0008);

        public final int mask;

        PinState(int mask) {
            this.mask = mask;
        }
    }

}
