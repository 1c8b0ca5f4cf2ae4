/*
 * Stores a join row, via ORMLite, that links a DynamicContent to a shared-resource reference, and
 * the pair must be unique. Dagger fills the injected fields. postConstruct then derives the
 * symbolic-link file from the Resource passed to the public constructor and creates the change
 * signal. Rows rebuilt from the database come through the no-arg constructor and start marked
 * persisted, while rows built in code start unpersisted. Getters read under a read lock, and the
 * shared-resource reference is replaced by its full database copy on first access. Operation
 * tracking is handed to an OperationOwnerDelegate.
 */
package com.adobe.symposium2017.model.joins;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.DynamicContent;
import com.adobe.symposium2017.model.SharedResource;
import com.adobe.symposium2017.model.vo.Resource;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationOwner;
import com.adobe.symposium2017.operation.OperationOwnerDelegate;
import com.adobe.symposium2017.persistence.Persistent;
import com.adobe.symposium2017.signal.PropertyChange;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.utils.ModificationKey;
import com.adobe.symposium2017.utils.SharedResourceUtils;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

public abstract class DynamicContentSharedResource
    implements OperationOwner, Persistent
{
    @Inject
    BackgroundExecutor _executor;

    @Inject
    SharedResourceUtils _sharedResourceUtils;

    @Inject
    SignalFactory _signalFactory;

    /**
     * The database assigns this on insert, and it stays 0 until then.
     */
    @DatabaseField(generatedId = true)
    private int _id;

    /**
     * Stored as a serialized File. Once it is set, postConstruct keeps it rather than deriving a
     * new one.
     */
    @DatabaseField(
        columnName = "symbolicLinkFrom",
        dataType = DataType.SERIALIZABLE)
    private File _symbolicLinkFrom = null;

    /**
     * This is not a column, so every fresh instance, loaded or new, reports shouldPostConstruct
     * true until postConstruct runs.
     */
    private boolean _hasPostConstructed = false;

    // Since the resource location is a part of this relationship, only keep it around here until creation to create the
    // symbolic link.
    private Resource _resource = null;

    /**
     * Only the read side is taken in this class; subclasses get both sides through the protected
     * locks.
     */
    private final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
    protected final Lock _readLock = _lock.readLock();
    protected final Lock _writeLock = _lock.writeLock();

    private final OperationOwnerDelegate _operationOwnerDelegate = new OperationOwnerDelegate(null);

    /**
     * This is true for rows rebuilt by the no-arg constructor and false for rows built in code.
     */
    protected final AtomicBoolean _persisted = new AtomicBoolean(false);

    protected final AtomicBoolean _unpersisted = new AtomicBoolean(false);

    /**
     * _hasLoadedDynamicContent is left for subclasses, while _hasLoadedSharedResource gates the
     * one-time reload in getSharedResource.
     */
    protected final AtomicBoolean _hasLoadedDynamicContent = new AtomicBoolean(false);
    private final AtomicBoolean _hasLoadedSharedResource = new AtomicBoolean(false);

    /**
     * This column is indexed, and it is unique together with sharedResource, so one content item
     * links a given shared resource at most once.
     */
    @DatabaseField(
            columnName = "dynamicContent",
            foreign = true,
            index=true,
            uniqueCombo = true)
    protected DynamicContent _dynamicContent;

    /**
     * A loaded row holds only the referenced id here until getSharedResource swaps in the full
     * object.
     */
    @DatabaseField(
        columnName = "sharedResource",
        foreign = true,
        uniqueCombo = true)
    private UnversionedReference<SharedResource> _sharedResource;

    /**
     * This stays null until postConstruct creates it.
     */
    private SignalFactory.SignalImpl<List<PropertyChange<DynamicContentSharedResource>>> _changedSignal;

    DynamicContentSharedResource() {
        _persisted.set(true);
    }

    public DynamicContentSharedResource(
        DynamicContent content,
        Resource resource,
        UnversionedReference<SharedResource> sharedResource)
    {
        _dynamicContent = content;
        _resource = resource;
        _sharedResource = sharedResource;
    }

    @Override
    public boolean shouldPostConstruct() {
        return !_hasPostConstructed;
    }

    public UnversionedReference<SharedResource> getSharedResource() {
        synchronized (_hasLoadedSharedResource) {
            // getAndSet makes the reload from the database run at most once, unless the query
            // fails, which clears the flag so a later call retries. Synchronizing on the flag keeps
            // a second caller waiting until the first load has finished.
            if (!_hasLoadedSharedResource.getAndSet(true) && _sharedResource != null) {
                synchronized (UnversionedReference.DATABASE_LOCK) {
                    try {
                        // If no row has that id, queryForId returns null, and that null becomes
                        // the reference that callers see.
                        _sharedResource = UnversionedReference.getDao().queryForId(_sharedResource.getEntityId());
                    } catch (SQLException e) {
                    _hasLoadedSharedResource.set(false);
                    DpsLog.e(DpsLogCategory.DATABASE, e);
                }
            }
        }
}
    // The read lock is taken only after the load block, so the reload itself runs outside it.
    _readLock.lock();

    try {
        return _sharedResource;
    } finally {
        _readLock.unlock();
    }
}

    public File getSymbolicLinkFrom() {
        _readLock.lock();

        try {
            return _symbolicLinkFrom;
        } finally {
            _readLock.unlock();
        }
    }

    @Override
    public void postConstruct() {
        _hasPostConstructed = true;
        // A link read from the database is kept. Otherwise it is derived from the Resource given
        // at construction, which is null for rows built by the no-arg constructor.
        if (_symbolicLinkFrom == null) {
            _symbolicLinkFrom = _sharedResourceUtils.createSymbolicLinkFrom(_resource);
        }

        // The signal is created here, not in a constructor, because _signalFactory is set only
        // once injection has run.
        _changedSignal = _signalFactory.createSignal();
    }

    @Override
    public Operation<?> getCurrentStateChangingOperation() {
        // This method and the three below pass straight through to the delegate.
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
}
