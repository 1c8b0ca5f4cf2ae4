/*
 * A database row, stored by ORMLite, that places one content element at a position inside a
 * collection and records its chunk, index, sort value, card template and saved scroll position.
 * Rows read from the database start marked as persisted and hold only ids for the collection and
 * card template, which getCollection and getCardTemplate replace with full rows on first use. The
 * content element is looked up lazily, either as a versioned element by id and type or through an
 * unversioned reference for filtered collections and views. Setters clear a persisted flag so
 * persist writes only when model and database differ, and an unpersisted flag stops persist from
 * recreating a deleted row. Changes go out on a signal that postConstruct creates, so
 * postConstruct must run before any setter that dispatches.
 */
package com.adobe.symposium2017.model.joins;

import com.adobe.symposium2017.collectionview.controller.NavigationController;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.model.Banner;
import com.adobe.symposium2017.model.Card;
import com.adobe.symposium2017.model.CardTemplate;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.ContentElement;
import com.adobe.symposium2017.model.DynamicBanner;
import com.adobe.symposium2017.model.ScrollPosition;
import com.adobe.symposium2017.model.enums.EntityType;
import com.adobe.symposium2017.model.factory.EntityFactory;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationOwner;
import com.adobe.symposium2017.operation.OperationOwnerDelegate;
import com.adobe.symposium2017.persistence.PersistenceManager;
import com.adobe.symposium2017.persistence.Persistent;
import com.adobe.symposium2017.signal.PropertyChange;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.utils.ModificationKey;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

@DatabaseTable
public class CollectionElement implements OperationOwner, Persistent {
    /**
     * Shared by all instances; created on the first getDao call and reused afterwards.
     */
    static Dao<CollectionElement, Integer> _dao = null;
    /**
     * Held around every write or delete through this class's DAO in persist and unpersist, so
     * those database calls run one at a time across instances.
     */
    public static final Object DATABASE_LOCK = new Object();

    @Inject
    static PersistenceManager _persistenceManager;

    /**
     * Lazily creates the DAO from the injected PersistenceManager, so static injection must have
     * set that field before the first call.
     */
    public static Dao<CollectionElement, Integer> getDao() throws SQLException {
        if (_dao == null) {
            _dao = _persistenceManager.createDao(CollectionElement.class, Integer.class);
        }
        return _dao;
    }


    /**
     * Instance fields set by injection: the signal and entity factories are used in postConstruct,
     * and the executor by backgroundPersist.
     */
    @Inject SignalFactory _signalFactory;
    @Inject BackgroundExecutor _executor;
    @Inject EntityFactory _entityFactory;

    @DatabaseField(columnName = "sortValue")
    private String _sortValue = null;

    /**
     * Used instead of the versioned element when the element type is unversioned; loaded on demand
     * by getUnversionedReference or created in postConstruct.
     */
    private UnversionedReference<ContentElement> _unversionedContentElement = null;
    /**
     * Set directly by the full constructor, or filled in from the database by getContentElement
     * using the stored identifier and type.
     */
    private ContentElement<?> _versionedContentElement = null;
    /**
     * Set once postConstruct runs; shouldPostConstruct returns its negation so callers can skip a
     * second run.
     */
    private boolean _hasPostConstructed = false;

    /**
     * Guards the column fields and the scroll position: getters take the read lock and setters the
     * write lock.
     */
    protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
    protected final Lock _readLock = _lock.readLock();
    protected final Lock _writeLock = _lock.writeLock();

    /**
     * Null until postConstruct creates it; setScrollPosition, setReady and setPaywallShown all
     * dispatch on it.
     */
    protected SignalFactory.SignalImpl<List<PropertyChange<CollectionElement>>> _changedSignal;

    @DatabaseField(generatedId = true)
    private int _id;

    private Card _card = null;
    /**
     * Tracks the operations registered on this element; registerOperation and operationComplete
     * call into it under the write lock.
     */
    private final OperationOwnerDelegate _operationOwnerDelegate = new OperationOwnerDelegate(null);
    /**
     * These two flags record whether the card template and collection are already full objects
     * rather than id-only stubs; each also serves as the monitor for its own lazy load.
     */
    private final AtomicBoolean _hasLoadedCardTemplate = new AtomicBoolean(false);
    private final AtomicBoolean _hasLoadedCollection = new AtomicBoolean(false);
    private final AtomicBoolean _hasCreatedCard = new AtomicBoolean(false);

    /**
     * Stored as a serialized Java object; postConstruct clears a loaded value that no longer
     * validates.
     */
    @DatabaseField(columnName = "scrollPosition", dataType = DataType.SERIALIZABLE) private ScrollPosition _scrollPosition;
    /**
     * True while the database row matches the model; setters clear it, and persist sets it before
     * writing so concurrent calls write only once.
     */
    private final AtomicBoolean _persisted = new AtomicBoolean(false);
    /**
     * Set once the row has been deleted, or from the start when the full constructor gets
     * persisted false; persist then skips the write.
     */
    protected final AtomicBoolean _unpersisted = new AtomicBoolean(false);
    private boolean _isReady = false;
    private boolean _isPaywallShown = false;
    /**
     * Kept separately so getContentElement returns it before any versioned or unversioned lookup.
     */
    private ContentElement<?> _sideloadedContentElement = null;

    /**
     * Constructor for ORMLite.
     */
    CollectionElement() {
        // Objects built by ORMLite come from a stored row, so they start in step with the
        // database, and persist writes nothing until a setter changes a field.
        _persisted.set(true);
    }

    /**
     * Collection, chunkId and index together form the unique combination, so two rows cannot share
     * one index within a chunk of one collection; these columns plus contentElementId make up the
     * query index.
     */
    @DatabaseField(columnName = "collectionId", foreign = true, indexName = "contentQueryIndex", uniqueCombo = true)
    private Collection _collection;

    /**
     * Identifier from getIdentifier; null when the element is none of the four handled types.
     */
    @DatabaseField(columnName = "contentElementId", indexName = "contentQueryIndex")
    private String _contentElementIdentifier;

    @DatabaseField(columnName = "contentElementType")
    private EntityType _contentElementType;
    @DatabaseField(columnName = "chunkId", indexName = "contentQueryIndex", uniqueCombo = true)
    private int _chunkId;
    @DatabaseField(columnName = "index", indexName = "contentQueryIndex", uniqueCombo = true)
    private int _index;

    @DatabaseField(columnName = "cardTemplateId", foreign = true)
    private CardTemplate _cardTemplate;

    /**
     * Constructs a new item for {@link Collection} with the given sort position.
     * Note that persist MUST be called to store the item in the database.
     *
     * @param collection     The {@link Collection}.
     * @param contentElement The {@link ContentElement}.
     * @param chunkId        The chunk id for the Card.
     * @param index          The index of the item in the collection.
     * @param sortValue      The position where this item should be sorted.
     */
    public CollectionElement(final Collection collection, final ContentElement<?> contentElement, final int chunkId, final int index, final String sortValue, final CardTemplate cardTemplate,
                             final boolean persisted) {
        _collection = collection;
        _versionedContentElement = contentElement;
        _contentElementIdentifier = getIdentifier(contentElement);
        _contentElementType = EntityType.parse(contentElement);
        _chunkId = chunkId;
        _index = index;
        _sortValue = sortValue;
        _cardTemplate = cardTemplate;
        // The passed-in objects are already complete, so the one-time reloads in getCollection and
        // getCardTemplate are skipped.
        _hasLoadedCardTemplate.set(true);
        _hasLoadedCollection.set(true);
        // With persisted false, _unpersisted starts true, so persist never writes this row and
        // unpersist never deletes it; with persisted true, the first persist call writes it.
        _unpersisted.set(!persisted);
        if (contentElement.isSideloaded()) {
            _sideloadedContentElement = contentElement;
        }
    }

    @Override
    public boolean shouldPostConstruct() {
        return !_hasPostConstructed;
    }

    /**
     * Articles, banners and dynamic banners are keyed by getId and collections by getEntityId; any
     * other type gives null.
     */
    private String getIdentifier(final ContentElement element) {
        if (element instanceof Article) {
            return element.getId();
        } else if (element instanceof Banner) {
            return element.getId();
        } else if (element instanceof DynamicBanner) {
            return element.getId();
        } else if (element instanceof Collection) {
            return element.getEntityId();
        }
        return null;
    }

    public Collection getCollection() {
        synchronized (_hasLoadedCollection) {
            // getAndSet inside the monitor makes the reload run at most once. A foreign field
            // loaded by ORMLite holds only the id, so here it is replaced by the full row. On
            // SQLException the id-only object is kept and the flag cleared for a later retry.
            if (!_hasLoadedCollection.getAndSet(true)) {
                if (_collection != null) {
                    synchronized (Collection.DATABASE_LOCK) {
                        try {
                            _collection = Collection.getDao().queryForId(_collection.getId());
                        } catch (SQLException e) {
                            _hasLoadedCollection.set(false);
                            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load Collection from Database");
                        }
                    }
                }
            }
        }
        // The read lock only guards the returned reference; the reload above is serialized by the
        // flag's monitor instead.
        _readLock.lock();
        try {
            return _collection;
        } finally {
            _readLock.unlock();
        }
    }

    public ContentElement<?> getContentElement() {
        // Checked before locking, so a sideloaded element skips both lookup paths.
        if (_sideloadedContentElement != null) {
            return _sideloadedContentElement;
        }
        ContentElement<?> contentElement = null;
        _readLock.lock();
        try {

            if (isVersioned()) {
                if (_versionedContentElement == null) {
                    // Cached after the first query so later calls skip the database; the
                    // identifier and the type string select the row.
                    _versionedContentElement = (ContentElement<?>) ContentElement.queryById(_contentElementIdentifier, _contentElementType.toString());
                }
                return _versionedContentElement;
            } else {
                // For unversioned types, the current element is resolved through the unversioned
                // reference on each call.
                return getUnversionedReference().getCurrent();
            }
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem getting a ContentElement");
        } finally {
            _readLock.unlock();
        }
        // Reached only when the query threw SQLException, so the result is null in that case.
        return contentElement;
    }

    public boolean isVersioned() {
        _readLock.lock();
        try {
            // Only FILTERED_COLLECTION and VIEW count as unversioned; every other type falls
            // through to true.
            switch (_contentElementType) {
                case FILTERED_COLLECTION:
                    return false;
                case VIEW:
                    // A VIEW is treated like a filtered collection but logged as unexpected.
                    DpsLog.w(DpsLogCategory.MODEL, "CollectionElement contains an unfiltered collection");
                    return false;
                default:
                    break;
            }
        } finally {
            _readLock.unlock();
        }
        return true;
    }

    public void setChunkId(final int id) {
        _writeLock.lock();
        try {
            _chunkId = id;
            // Marks the row as out of date so the next persist writes the new chunk id; setIndex
            // does the same for the index.
            _persisted.set(false);
        } finally {
            _writeLock.unlock();
        }
    }

    public int getChunkId() {
        _readLock.lock();
        try {
            return _chunkId;
        } finally {
            _readLock.unlock();
        }
    }

    public int getIndex() {
        _readLock.lock();
        try {
            return _index;
        } finally {
            _readLock.unlock();
        }
    }

    public void setIndex(final int index) {
        _writeLock.lock();
        try {
            _index = index;
            _persisted.set(false);
        } finally {
            _writeLock.unlock();
        }
    }

    public boolean isViewable() {
        final ContentElement<?> contentElement = getContentElement();
        // Banners and dynamic banners are not viewable; a null element from a failed lookup counts
        // as viewable.
        return !((contentElement instanceof Banner) || (contentElement instanceof DynamicBanner));

    }

    public int getId() {
        _readLock.lock();
        try {
            return _id;
        } finally {
            _readLock.unlock();
        }
    }

    public String getSortValue() {
        _readLock.lock();
        try {
            return _sortValue;
        } finally {
            _readLock.unlock();
        }
    }

    public CardTemplate getCardTemplate() {
        synchronized (_hasLoadedCardTemplate) {
            // Same one-time reload as getCollection, for the card template foreign field: an
            // id-only stub is replaced by the full row, and a failure clears the flag so a later
            // call retries.
            if (!_hasLoadedCardTemplate.getAndSet(true)) {
                if (_cardTemplate != null) {
                    synchronized (CardTemplate.DATABASE_LOCK) {
                        try {
                            _cardTemplate = CardTemplate.getDao().queryForId(_cardTemplate.getId());
                        } catch (SQLException e) {
                            _hasLoadedCardTemplate.set(false);
                            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load CardTemplate from Database");
                        }
                    }
                }
            }
        }
        _readLock.lock();
        try {
            return _cardTemplate;
        } finally {
            _readLock.unlock();
        }
    }

    public Signal<List<PropertyChange<CollectionElement>>> getChangedSignal() {
        return _changedSignal;
    }

    public UnversionedReference<ContentElement> getUnversionedReference() {
        // Loaded lazily by content element identifier and cached; on SQLException it stays null,
        // and the next call queries again.
        if (_unversionedContentElement == null) {
            try {
                synchronized (UnversionedReference.DATABASE_LOCK) {
                    _unversionedContentElement = UnversionedReference.getDao().queryForId(_contentElementIdentifier);
                }
            } catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load Unversioned Collection reference form the Database");
            }
        }
        return _unversionedContentElement;
    }

    public void backgroundPersist() {
        // persist runs on the background executor; an SQLException is only logged, and persist has
        // already reset _persisted so a later call can retry.
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    CollectionElement.this.persist();
                } catch (SQLException e) {
                    DpsLog.d(DpsLogCategory.DATABASE, "Fail to persist CollectionElement");
                }
            }
        });
    }

    public void resetScrollPosition() {
        // forceSignalDispatch is false, and a change to or from null never sets dispatch by
        // itself, so resetting sends no signal; the cleared value is then written in the
        // background.
        setScrollPosition(null, new NavigationController.ScrollDescriptor(this, false), false);
        backgroundPersist();
    }

    public void setScrollPosition(final ScrollPosition newPosition, final NavigationController.ScrollDescriptor descriptor,
                                  final boolean forceSignalDispatch) {
        // A null position is allowed and clears the stored one; only a non-null invalid position
        // is rejected, with no change and no signal.
        if ((newPosition != null) && !newPosition.isValid()) {
            DpsLog.e(DpsLogCategory.MODEL, "Scroll position is invalid. Ignoring. %s", newPosition);
            return;
        }
        boolean dispatch = forceSignalDispatch;
        final ScrollPosition oldPosition;
        _writeLock.lock();
        oldPosition = _scrollPosition;
        try {
            // Nothing changes when both the old and new positions are null.
            if ((_scrollPosition != null) || (newPosition != null)) {
                // Moving between null and a value stores it and marks the row dirty, but leaves
                // dispatch at the forced value.
                if ((_scrollPosition == null) || (newPosition == null)) {
                    _scrollPosition = newPosition;
                    _persisted.set(false);
                } else if (!_scrollPosition.equals(newPosition)) {
                    // Between two unequal positions, a signal is sent when their interval index
                    // windows differ; a change inside the same window is stored silently unless
                    // forced.
                    dispatch |= !_scrollPosition.equalsIntervalIndexWindow(newPosition);
                    _scrollPosition = newPosition;
                    _persisted.set(false);
                }
            }
        } finally {
            _writeLock.unlock();
        }

        // Logs with whichever element reference is already loaded, without triggering a lookup.
        if (_versionedContentElement != null) {
            DpsLog.v(DpsLogCategory.MODEL, "CollectionElement %s setScrollPosition %s", _versionedContentElement.getName(), _scrollPosition);
        } else if (_unversionedContentElement != null) {
            DpsLog.v(DpsLogCategory.MODEL, "CollectionElement %s setScrollPosition %s", _unversionedContentElement.getEntityId(), _scrollPosition);
        }

        // The change carries the old and new positions plus the descriptor; oldPosition was read
        // after taking the write lock.
        if (dispatch) {
            _changedSignal.dispatch(PropertyChange.createList(this, "scrollPosition", oldPosition, newPosition, descriptor));
        }
    }

    public ScrollPosition getScrollPosition() {
        _readLock.lock();
        try {
            return _scrollPosition;
        } finally {
            _readLock.unlock();
        }
    }

    public void setReady(final boolean ready) {
        List<PropertyChange<CollectionElement>> changeList = null;
        // Dispatches only on an actual change: for example, setReady(true) called twice sends one
        // change, from false to true.
        if (ready != _isReady) {
            changeList = PropertyChange.createList(this, "isReady", _isReady, ready);
            _isReady = ready;
        }
        if ((changeList != null) && !changeList.isEmpty()) {
            _changedSignal.dispatch(changeList);
        }
    }

    public boolean isReady() {
        return _isReady;
    }

    public void setPaywallShown(final boolean paywallShown) {
        List<PropertyChange<CollectionElement>> changeList = null;
        // Same change-only dispatch as setReady.
        if (paywallShown != _isPaywallShown) {
            changeList = PropertyChange.createList(this, "isPaywallShown", _isPaywallShown, paywallShown);
            _isPaywallShown = paywallShown;
        }
        if ((changeList != null) && !changeList.isEmpty()) {
            _changedSignal.dispatch(changeList);
        }
    }

    public boolean isPaywallShown() {
        return _isPaywallShown;
    }


    public boolean canUpdate() {
        // Only unversioned elements can update, and their reference decides; versioned elements
        // return false.
        if (!isVersioned()) {
            return getUnversionedReference().canUpdate();
        }
        return false;
    }

    @Override
    public void postConstruct() {
        _hasPostConstructed = true;
        // Creates the change signal that every dispatching setter uses.
        _changedSignal = _signalFactory.createSignal();


        // Only the full constructor leaves a versioned element here; for an unversioned type the
        // entity factory supplies the reference as well.
        if ((_versionedContentElement != null) && (!isVersioned())) {
            _unversionedContentElement = _entityFactory.getOrCreateUnversionedReference(_versionedContentElement.getEntityId(), _versionedContentElement);
        }

        // A stored position that no longer validates is dropped; _persisted is left as it was.
        if ((_scrollPosition != null) && !_scrollPosition.isValid()) {
            DpsLog.e(DpsLogCategory.MODEL, "We persisted an invalid scroll position to a CollectionElement. Clearing scroll position. %s", _scrollPosition);
            _scrollPosition = null;
        }
    }

    private boolean shouldPersist() {
        // Elements of a search collection are never written or deleted; an element with no
        // collection is.
        return (_collection == null) || !_collection.isSearch();
    }

    @Override
    public void persist() throws SQLException {
        if (shouldPersist()) {
            _readLock.lock();
            try {
                if (!_persisted.getAndSet(true)) { // Only write when the database may be out of date with the model
                    if (!_unpersisted.get()) { // If there was a subsequent unpersist call, don't accidentally recreate
                        synchronized (DATABASE_LOCK) {
                            try {
                                getDao().createOrUpdate(this);
                            } catch (SQLException e) {
                                // Resetting the flag lets a later persist retry after the failure
                                // is rethrown.
                                _persisted.set(false);
                                throw e;
                            }
                        }
                    }
                }
            } finally {
                _readLock.unlock();
            }
        }
    }

    public void unpersist() throws SQLException {
        if (shouldPersist()) {
            _writeLock.lock();
            try {
                // Deletes at most once; later calls to unpersist and persist see the flag and do
                // nothing.
                if (!_unpersisted.getAndSet(true)) {
                    synchronized (DATABASE_LOCK) {
                        getDao().delete(this);
                    }
                    _persisted.set(true); // _persisted only indicates whether the data in the database matches the model
                }
            } finally {
                _writeLock.unlock();
            }
        }
    }

    @Override
    public Operation<?> getCurrentStateChangingOperation() {
        return _operationOwnerDelegate.getCurrentStateChangingOperation();
    }

    @Override
    public void registerOperation(final Operation<?> operation) {
        // Registration and completion take the write lock, while getCurrentStateChangingOperation
        // and validateKey call the delegate without locking.
        _writeLock.lock();
        try {
            _operationOwnerDelegate.registerOperation(operation);
        } finally {
            _writeLock.unlock();
        }
    }

    @Override
    public void operationComplete(final Operation<?> operation) {
        _writeLock.lock();
        try {
            _operationOwnerDelegate.operationComplete(operation);
        } finally {
            _writeLock.unlock();
        }
    }

    @Override
    public boolean validateKey(final ModificationKey key) {
        return _operationOwnerDelegate.validateKey(key);
    }

    public boolean isTopLevelCollection() {
        // True only when the element has neither a parent collection nor a sideloaded element.
        return (_collection == null) && (_sideloadedContentElement == null);
    }
}
