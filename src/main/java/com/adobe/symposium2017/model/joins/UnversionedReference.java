package com.adobe.symposium2017.model.joins;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.Entity;
import com.adobe.symposium2017.model.FilteredCollection;
import com.adobe.symposium2017.model.Publication;
import com.adobe.symposium2017.model.SharedResource;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationFactory;
import com.adobe.symposium2017.operation.OperationOwner;
import com.adobe.symposium2017.operation.OperationOwnerDelegate;
import com.adobe.symposium2017.operation.update.EntityUpdateCheckOperation;
import com.adobe.symposium2017.persistence.ModelObjectCache;
import com.adobe.symposium2017.persistence.PersistenceManager;
import com.adobe.symposium2017.persistence.Persistent;
import com.adobe.symposium2017.signal.PropertyChange;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.utils.ModificationKey;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

/**
 * A reference abstraction that handles the current and latest versions of an Entity.
 * Clients should always use {@link UnversionedReference#getCurrent()} to get Entity data,
 * and {@link UnversionedReference#getLatest()} to reference to it in API calls.
 */
@DatabaseTable
public class UnversionedReference<T extends Entity>
        implements OperationOwner, Persistent
{
    // ===========================
    // Class fields
    // ===========================

    @Inject
    static PersistenceManager _persistenceManager;
    /**
     * Shared by all instances and created lazily on the first getDao call.
     */
    static Dao<UnversionedReference,String> _dao = null;
    /**
     * Serializes createOrUpdate calls across every reference, so only one row write from this
     * class runs at a time.
     */
    public static final Object DATABASE_LOCK = new Object();

    // ===========================
    // Static Methods
    // ===========================

    public static Dao<UnversionedReference,String> getDao()
            throws SQLException
    {
        // Needs the static injection of _persistenceManager to have run first. Later calls reuse
        // the same DAO.
        if(_dao == null)
        {
            _dao = _persistenceManager.createDao(UnversionedReference.class);
        }
        return _dao;
    }

    // ===========================
    // Private fields
    // ===========================

    /**
     * Whether the current version should be replaced by the latest
     * version automatically, without user interaction, once the
     * latest version has been fetched.
     */
    @DatabaseField(columnName = "tryAutoUpdate")
    private boolean _tryAutoUpdate;

    /**
     * Whether the current version should be replaced by the latest
     * version automatically, regardless of _tryAutoUpdate.
     */
    @DatabaseField(columnName = "forceAutoUpdate")
    private boolean _forceAutoUpdate = false;

    /**
     * Has no DatabaseField, so it is not stored. A reference loaded from the database starts with
     * false.
     */
    private boolean _tryAutoVisibilityUpdate = false;

    /**
     * -1 until set. Not stored, and setting it does not mark the reference for re-persisting.
     */
    private long _visibilityExpireTimestamp = -1;

    /**
     * Guards postConstruct so the signal, cache entry and initial persist happen once per
     * instance.
     */
    private boolean _hasPostConstructed = false;

    /**
     * Lock pair synchronizing access to internal state of the reference.
     * For internal use only.
     **/
    protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
    protected final Lock _readLock = _lock.readLock();
    protected final Lock _writeLock = _lock.writeLock();


    /**
     * Flags recording whether the versions have been loaded from the database
     * and the state of this UnversionedReference's representation in the database.
     * */
    private final AtomicBoolean _hasLoadedCurrent = new AtomicBoolean(false);
    /**
     * True once the version has been queried from the database, or when it was supplied directly
     * to the constructor.
     */
    private final AtomicBoolean _hasLoadedLatest = new AtomicBoolean(false);
    /**
     * False means the row no longer matches memory. Every state change clears it, and persist sets
     * it again.
     */
    private final AtomicBoolean _persisted = new AtomicBoolean(false);
    /**
     * While true, persist never writes the row, whatever _persisted says.
     */
    protected final AtomicBoolean _unpersisted = new AtomicBoolean(false);

    /**
     * The Entity's id.
     */
    @DatabaseField(columnName = "entityId", id = true)
    protected String _id;

    /**
     * The current Entity version. Always lock
     * this UnversionedReference's read/write lock before
     * accessing this field, even from within this class.
     */
    @DatabaseField(columnName = "currentVersion", foreign = true)
    private T _currentVersion;

    /**
     * The latest Entity version. Always lock
     * this UnversionedReference's read/write lock before
     * accessing this field, even from within this class.
     * Always set this field using setLatest, so that the
     * UnversionedReference can correctly change its state.
     */
    @DatabaseField(columnName = "latestVersion", foreign = true)
    private T _latestVersion;

    /**
     * Changed Signal.
     */
    protected SignalFactory.SignalImpl<List<PropertyChange<UnversionedReference<T>>>> _changedSignal;

    /**
     * False only for search collections. Such references are never written to the database.
     */
    private final boolean _shouldPersist;

    /**
     * Tracks the operations running against this reference. The update checks use it to find one
     * already in progress.
     */
    private final OperationOwnerDelegate _operationOwnerDelegate = new OperationOwnerDelegate(null);

    @Inject
    BackgroundExecutor _executor;

    @Inject
    OperationFactory _operationFactory;

    // ===========================
    // Default Constructor
    // ===========================

    /**
     * Used for ORMlite.
     */
    UnversionedReference()
    {
        // An instance built by ORMLite came from its row, so it starts persisted. The loaded flags
        // stay false, so getCurrent and getLatest replace the foreign-field objects with full rows
        // on first access.
        _persisted.set(true);
        _shouldPersist = true;
    }

    /**
     * @param entityId Id of the Entity corresponding to this Reference.
     * @param currentVersion The initial version of the Entity.
     */
    public UnversionedReference(String entityId, T currentVersion)
    {
        super();

        // Latest starts equal to current, so canUpdate is false until setLatest brings a different
        // version.
        _id = entityId;
        _currentVersion = currentVersion;
        _latestVersion = currentVersion;
        _tryAutoUpdate = false;
        _forceAutoUpdate = false;
        _tryAutoVisibilityUpdate = false;
        // Must come after _currentVersion is assigned, because the decision reads it.
        _shouldPersist = assignShouldPersist();

        _hasLoadedCurrent.set(true);
        // Both versions were handed in directly, so no database load is needed.
        _hasLoadedLatest.set(true);
    }

    private boolean assignShouldPersist() {
        // Only search collections are kept out of the database.
        if (_currentVersion instanceof Collection) {
            Collection collection = (Collection) _currentVersion;
            if (collection.isSearch()) {
                return false;
            }
        }
        return true;
    }

    // ===========================
    // Getters and Setters
    // ===========================

    /**
     * @return Id of Entity wrapped by this UnversionedReference.
     */
    public String getEntityId()
    {
        _readLock.lock();
        try
        {
            return _id;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    /**
     * @return The {@link Entity} corresponding to this reference.
     * This will be the actual version of this reference.
     */
    public T getCurrent()
    {
        // Each flag has its own monitor, so the first load runs once. The flag is set before the
        // query. A failed load is logged and clears the flag so a later call retries, and the
        // object from the foreign column is kept.
        synchronized (_hasLoadedCurrent)
        {
            if ((!_hasLoadedCurrent.getAndSet(true))
                    && (_currentVersion != null))
            {
                try
                {
                    // Replaces the entity ORMLite filled from the foreign column with the full row
                    // for that id and type.
                    _currentVersion = (T) Entity.queryForId(_currentVersion.getId(),
                            _currentVersion.getType());
                }
                catch (SQLException e)
                {
                    _hasLoadedCurrent.set(false);
                    DpsLog.e(DpsLogCategory.DATABASE,
                            e, "Failed to load the current version from Database");
                }
            }
        }

        _readLock.lock();
        try
        {
            return _currentVersion;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    /**
     * @return The latest known version of the {@link Entity}, loaded from the database on first access.
     */
    public T getLatest()
    {
        synchronized (_hasLoadedLatest)
        {
            // Same one-time load as getCurrent, for the latest column.
            if ((!_hasLoadedLatest.getAndSet(true))
                    && (_latestVersion != null))
            {
                try
                {
                    _latestVersion = (T) Entity.queryForId(_latestVersion.getId(),
                            _latestVersion.getType());
                }
                catch (SQLException e)
                {
                    _hasLoadedLatest.set(false);
                    DpsLog.e(DpsLogCategory.DATABASE,
                            e, "Failed to load the latest version from Database");
                }
            }
        }

        _readLock.lock();
        try
        {
            return _latestVersion;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    /**
     * @return Returns true if this reference is marked as should-be-updated
     * when an update check returns a new version.
     */
    public boolean shouldTryAutoUpdate()
    {
        _readLock.lock();
        try
        {
            return _tryAutoUpdate;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    public void setTryAutoUpdate(boolean shouldTryAutoUpdate)
    {
        boolean changed = false;
        _writeLock.lock();
        try
        {
            if(_tryAutoUpdate != shouldTryAutoUpdate)
            {
                _tryAutoUpdate = shouldTryAutoUpdate;
                changed = true;
                // force re-persisting after an update
                _persisted.set(false);
            }
        }
        finally
        {
            _writeLock.unlock();
        }
        if(changed)
        {
            // The event only fires on a flip, so the old value is the negation of the new one. It
            // is dispatched after the write lock is released.
            List<PropertyChange<UnversionedReference<T>>> changes
                    = PropertyChange.createList(this,
                    "tryAutoUpdate",
                    !_tryAutoUpdate,
                    _tryAutoUpdate);
            // _changedSignal exists only after postConstruct, so this setter needs postConstruct
            // to have run.
            _changedSignal.dispatch(changes);
        }
    }

    public boolean shouldForceAutoUpdate()
    {
        _readLock.lock();
        try
        {
            return _forceAutoUpdate;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    public void setForceAutoUpdate(boolean forceAutoUpdate)
    {
        // A null current version does not block the change. A sideloaded one makes this call do
        // nothing.
        T current = getCurrent();
        // sideloaded entities are never force updated
        if ( (current == null) || (!current.isSideloaded()))
        {
            _writeLock.lock();
            _forceAutoUpdate = forceAutoUpdate;
            // force re-persisting after an update
            _persisted.set(false);
            _writeLock.unlock();
        }
    }

    public boolean shouldTryAutoVisibilityUpdate()
    {
        _readLock.lock();
        try
        {
            return _tryAutoVisibilityUpdate;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    public void setTryAutoVisibilityUpdate(boolean shouldTryVisibilityUpdate)
    {
        _writeLock.lock();
        _tryAutoVisibilityUpdate = shouldTryVisibilityUpdate;
        // force re-persisting after an update
        _persisted.set(false);
        _writeLock.unlock();
    }

    public Signal<List<PropertyChange<UnversionedReference<T>>>> getChangedSignal()
    {
        return _changedSignal;
    }

    // ===========================
    // Public Methods
    // ===========================

    /**
     * Get whether or not the latest version differs from the current version.
     * @return boolean Whether or not an update is available for this object
     */
    public boolean canUpdate()
    {
        // Both versions must be non-null. The comparison uses Entity.equals, not identity.
        return !getCurrent().equals(getLatest());
    }

    public long getVisibilityExpireTimestamp()
    {
        _readLock.lock();
        try
        {
            return _visibilityExpireTimestamp;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    public void update(boolean userAcknowledged)
    {
        // Without user acknowledgement, a collection in any pin state other than NONE keeps its
        // current version.
        if (
                (!userAcknowledged)
                        && (_currentVersion instanceof Collection)
                        && (!((FilteredCollection)_currentVersion).isPinStateSet(FilteredCollection.PinState.NONE))
        )
        {
            // pinned collection cannot be automatically updated. Updates to pinned collections require user acknowledgement
            return;
        }

        _writeLock.lock();
        try
        {
            // Holding the write lock does not block the read locks taken inside canUpdate, because
            // the read/write lock lets the write holder also take read locks.
            if (canUpdate())
            {
                T oldValue = _currentVersion;
                _currentVersion = _latestVersion;

                // force re-persisting after an update
                _persisted.set(false);

                List<PropertyChange<UnversionedReference<T>>> changeEntityList
                        = PropertyChange.createList(this,
                        "currentVersion",
                        oldValue, _currentVersion);
                // Listeners are notified while the write lock is still held.
                _changedSignal.dispatch(changeEntityList);

                backgroundPersist();
            }
        }
        finally
        {
            _writeLock.unlock();
        }
    }

    /**
     * latest must be non-null. A replacement happens when the entities differ by equals, or when
     * getSelfHref returns a different object.
     */
    public void setLatest(T latest)
    {
        _writeLock.lock();
        try
        {
            if (!latest.equals(getLatest()) || latest.getSelfHref() != getLatest().getSelfHref())
            {
                T oldValue = getLatest();
                _latestVersion = latest;
                // force re-persisting after an update
                _persisted.set(false);

                // a loaded latest version replaces a shell current version right away
                if (!getLatest().isShell() && getCurrent().isShell())
                {
                    _currentVersion = _latestVersion;
                    setUpdateCompleted();

                    List<PropertyChange<UnversionedReference<T>>> changeCurrentList
                            = PropertyChange.createList(this,
                        "currentVersion",
                        oldValue, _currentVersion);
                    _changedSignal.dispatch(changeCurrentList);
                }
                else if (!_tryAutoVisibilityUpdate && !_forceAutoUpdate && ((_currentVersion instanceof SharedResource) || !_tryAutoUpdate))
                {
                    List<PropertyChange<UnversionedReference<T>>> changeEntityList
                            = PropertyChange.createList(this,
                            "latestVersion",
                            oldValue, _latestVersion);
                    _changedSignal.dispatch(changeEntityList);
                }
                else
                {
                    // The flags are cleared first. update(true) then skips the pin check and takes
                    // the write lock again on the same thread.
                    setUpdateCompleted();
                    update(true);
                }

                // Runs on every accepted change, whichever branch was taken.
                backgroundPersist();
            }
        }
        finally
        {
            _writeLock.unlock();
        }
    }

    public void setVisibilityExpireTimestamp(long expire)
    {
        _writeLock.lock();
        _visibilityExpireTimestamp = expire;
        _writeLock.unlock();
    }

    public EntityUpdateCheckOperation checkForUpdate()
    {
        return checkForUpdate(false, false);
    }

    /**
     * Checks for update with the data source.
     */
    public EntityUpdateCheckOperation checkForUpdate(boolean isTopLevelCollection, boolean forceVisibilityCheck)
    {
        // One update check per reference. An EntityUpdateCheckOperation already registered is
        // returned instead of starting another. The monitor is declared at the end of the class.
        synchronized (_updateCheckLock)
        {
            // check to see if there is an in progress update check operation
            Operation<?> operation = null;
            for (Operation<?> op : getCurrentOperations().values())
            {
                if (op instanceof EntityUpdateCheckOperation)
                {
                    operation = op;
                    break;
                }
            }

            // if there is no in progress operation, start a new one
            if (operation == null)
            {
                if (getCurrent() instanceof Publication)
                {
                    UnversionedReference<Publication> thisReference = (UnversionedReference<Publication>) this;
                    operation = _operationFactory.createPublicationUpdateCheckOperation(thisReference);
                }
                else if (getCurrent() instanceof FilteredCollection)
                {
                    UnversionedReference<FilteredCollection> thisReference
                            = (UnversionedReference<FilteredCollection>) this;
                    operation = _operationFactory.createCollectionUpdateCheckOperation(thisReference, isTopLevelCollection, forceVisibilityCheck);
                }
                else
                {
                    operation = _operationFactory.createEntityUpdateCheckOperation(this);
                }

                try
                {
                    // Only a newly created operation is started. A returned one that was already
                    // running is left as is.
                    operation.start(_executor);
                }
                catch (Operation.DoubleStartException e)
                {
                    DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected DoubleStartException");
                }
            }

            // Relies on every factory method returning an EntityUpdateCheckOperation.
            return (EntityUpdateCheckOperation) operation;
        }
    }


    /**
     * Returns null unless the current version is a FilteredCollection.
     */
    public EntityUpdateCheckOperation checkForVisibility()
    {
        synchronized (_updateCheckLock)
        {
            EntityUpdateCheckOperation entityUpdateCheckOperation = null;
            if (getCurrent() instanceof FilteredCollection)
            {
                entityUpdateCheckOperation = getOrCreateCollectionVisibilityCheckOperation();
                // The operation from the helper is not started there, so it is resumed here.
                entityUpdateCheckOperation.resume();
            }
            return entityUpdateCheckOperation;
        }

    }

    private EntityUpdateCheckOperation getOrCreateCollectionVisibilityCheckOperation()
    {
        synchronized (_updateCheckLock)
        {
            // Reuses any in-progress EntityUpdateCheckOperation, which may be a plain update
            // check. The monitor is reentrant, so it nests inside checkForVisibility.
            EntityUpdateCheckOperation operation = null;

            // check to see if there is an in progress operation
            for (Operation<?> op : getCurrentOperations().values())
            {
                if (op instanceof EntityUpdateCheckOperation)
                {
                    operation = (EntityUpdateCheckOperation) op;
                    break;
                }
            }

            // if there is no in progress operation, create a new one
            if (operation == null)
            {
                UnversionedReference<FilteredCollection> thisReference
                        = (UnversionedReference<FilteredCollection>) this;
                operation = _operationFactory.createCollectionVisibilityCheckOperation(thisReference);
            }

            return operation;
        }


    }

    /**
     * The try and force flags send change events and mark the row dirty. The visibility flag is
     * not stored, so clearing it does neither.
     */
    public void setUpdateCompleted()
    {
        _writeLock.lock();
        try
        {
            if (_tryAutoUpdate)
            {
                _tryAutoUpdate = false;
                List<PropertyChange<UnversionedReference<T>>> changeTryList
                        = PropertyChange.createList(this,
                        "tryAutoUpdate",
                        true, _tryAutoUpdate);
                _changedSignal.dispatch(changeTryList);
                _persisted.set(false);
            }
            if (_forceAutoUpdate)
            {
                _forceAutoUpdate = false;
                List<PropertyChange<UnversionedReference<T>>> changeForceList
                        = PropertyChange.createList(this,
                        "forceAutoUpdate",
                        true, _forceAutoUpdate);
                _changedSignal.dispatch(changeForceList);
                _persisted.set(false);
            }
            if (_tryAutoVisibilityUpdate)
            {
                _tryAutoVisibilityUpdate = false;
            }
        }
        finally
        {
            _writeLock.unlock();
        }
    }


    // ===========================
    // Persistent Implementation
    // ===========================

    @Override
    public boolean shouldPostConstruct()
    {
        return !_hasPostConstructed;
    }

    @Override
    public void postConstruct()
    {
        _hasPostConstructed = true;

        // Setters that dispatch changes need this to have run first, or _changedSignal is null.
        _changedSignal = _signalFactory.createSignal();

        try
        {
            ModelObjectCache objectCache =
                    (ModelObjectCache)this.getDao().getObjectCache();
            // Registers this instance under its entity id in the DAO's object cache, without
            // firing cache events.
            objectCache.silentPut(UnversionedReference.class, this.getEntityId(), this);
        }
        catch (SQLException e)
        {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add an UnversionedReference to the ModelObjectCache");
        }

        // A new reference gets its first row write here. One loaded by ORMLite is already marked
        // persisted, so this writes nothing.
        backgroundPersist();
    }

    @Override
    public void persist()
        throws SQLException
    {
        if (!_shouldPersist) {
            return;
        }
        _readLock.lock();
        try
        {
            // The flag is set before the write. If createOrUpdate throws, the flag is cleared
            // again so a later call retries. The read lock keeps writers from changing state
            // during the write.
            if ((!_persisted.getAndSet(true)) &&
                    !_unpersisted.get())
            {
                synchronized (DATABASE_LOCK)
                {
                    try
                    {
                        this.getDao().createOrUpdate(this);
                    }
                    catch (SQLException e)
                    {
                        _persisted.set(false);
                        throw e;
                    }
                }
                DpsLog.d(DpsLogCategory.DATABASE,
                        "%s %s@%x persisted.",
                        getClass().getSimpleName(),
                        _id, hashCode());
            }
        }
        finally
        {
            _readLock.unlock();
        }
    }

    public void backgroundPersist()
    {
        // Database writes happen on the injected executor. A failure is only logged.
        _executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    persist();
                }
                catch (SQLException e)
                {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to persist content [%s]", UnversionedReference.this);
                }
            }
        });
    }

    // ===========================
    // OperationOwner Implementation
    // ===========================

    public Map<String, Operation<?>> getCurrentOperations() {
        return _operationOwnerDelegate.getCurrentOperations();
    }

    @Override
    public Operation<?> getCurrentStateChangingOperation() {
        return _operationOwnerDelegate.getCurrentStateChangingOperation();
    }

    @Override
    public void registerOperation(Operation<?> operation) {
        _operationOwnerDelegate.registerOperation(operation);
    }

    @Override
    public void operationComplete(Operation<?> operation) {
        _operationOwnerDelegate.operationComplete(operation);
    }

    @Override
    public boolean validateKey(ModificationKey key) {
        return _operationOwnerDelegate.validateKey(key);
    }

    // ===========================
    // Inject
    // ===========================

    @Inject
    SignalFactory _signalFactory;

    /**
     * Shared by checkForUpdate, checkForVisibility and the helper, so finding and creating an
     * update check is atomic per reference.
     */
    protected final Object _updateCheckLock = new Object();
}
