package com.adobe.symposium2017.model;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.entitlement.EdgeAuthToken;
import com.adobe.symposium2017.model.factory.EntityFactory;
import com.adobe.symposium2017.model.joins.UnversionedReference;
import com.adobe.symposium2017.model.vo.EntityDescriptor;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationFactory;
import com.adobe.symposium2017.operation.OperationOwnerDelegate;
import com.adobe.symposium2017.operation.refresh.EntityRefreshOperation;
import com.adobe.symposium2017.persistence.Persistent;
import com.adobe.symposium2017.signal.PropertyChange;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.utils.EntityDeliveryServiceParserException;
import com.adobe.symposium2017.utils.ModificationKey;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;
import com.google.common.base.Objects;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

/**
 * Base of every model object delivered by the entity delivery service (publication, collections,
 * articles, banners, layouts, card templates, shared resources).
 * <p/>
 * The store id is {@code "<Type>::::<selfHref>"}, so an entity loaded as a bare foreign reference
 * (only its id filled in) still knows its type. Gets take the read lock and updates the write lock;
 * setters need the {@link ModificationKey} of the state-changing operation that owns the entity.
 * The class is concrete because ORMLite instantiates it for foreign references.
 */
public class Entity<T extends Entity<T>> extends OperationOwnerDelegate implements Persistent {

    static final String ID_DELIMITER = "::::";

    @Inject OperationFactory _operationFactory;
    @Inject BackgroundExecutor _executor;
    @Inject EntityFactory _entityRefFactory;
    @Inject SignalFactory _entitySignalFactory;

    protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
    protected final Lock _readLock = _lock.readLock();
    protected final Lock _writeLock = _lock.writeLock();

    /**
     * False while memory holds changes the database lacks. Rows loaded by ORMLite start persisted.
     */
    protected final AtomicBoolean _persisted = new AtomicBoolean(true);
    protected final AtomicBoolean _hasLoadedPublication = new AtomicBoolean(false);
    protected boolean _hasPostConstructed = false;
    protected final Object _refreshLock = new Object();
    protected SignalFactory.SignalImpl<List<PropertyChange<T>>> _changedSignal;

    @DatabaseField(columnName = "id", id = true) protected String _id;
    @DatabaseField(columnName = "entityId") protected String _entityId;
    @DatabaseField(columnName = "name") protected String _name;
    @DatabaseField(columnName = "version") protected volatile String _version;
    @DatabaseField(columnName = "published") protected Date _published;
    @DatabaseField(columnName = "created") protected Date _created;
    @DatabaseField(columnName = "modified") protected Date _modified;
    /** The entity id ("urn:{projectId}") of the publication this entity belongs to. */
    @DatabaseField(columnName = "publicationId") protected String _publicationId;
    @DatabaseField(columnName = "selfHref") protected String _selfHref;
    @DatabaseField(columnName = "latestVersionHref") protected String _latestVersionHref;
    @DatabaseField(columnName = "isShell") protected boolean _isShell;
    @DatabaseField(columnName = "isSideloaded") protected boolean _isSideloaded;
    @DatabaseField(columnName = "edgeAuthToken") protected String _edgeAuthTokenValue;
    @DatabaseField(columnName = "edgeAuthTokenTimestamp") protected long _edgeAuthTokenTimestamp;
    @DatabaseField(columnName = "edgeAuthTokenDuration") protected long _edgeAuthTokenDuration;
    @DatabaseField(columnName = "edgeAuthTokenScope") protected String _edgeAuthTokenScope;

    private EdgeAuthToken _edgeAuthToken;
    private UnversionedReference<Publication> _publication;

    /**
     * Used by ORMLite and the inject adapters; such instances are filled from their row.
     */
    protected Entity() {
        super(null);
    }

    protected Entity(EntityDescriptor desc) {
        super(null);
        _persisted.set(false);
        _id = getType() + ID_DELIMITER + desc.selfHref;
        _entityId = desc.entityId;
        _name = desc.name;
        _version = desc.version;
        _published = desc.published;
        _created = desc.created;
        _modified = desc.modified;
        _publicationId = publicationIdFor(desc);
        _selfHref = desc.selfHref;
        _isShell = desc.isShell != null && desc.isShell;
        _isSideloaded = desc.isSideloaded;
        if (desc.links != null && desc.links.containsKey("latestVersion")) {
            _latestVersionHref = desc.links.get("latestVersion").href;
        }
        setTokenFields(desc);
    }

    /**
     * Entity ids follow "urn:{projectId}:{type}:{name}", the publication's is "urn:{projectId}".
     */
    private static String publicationIdFor(EntityDescriptor desc) {
        if (desc.entityId != null) {
            String[] tokens = desc.entityId.split(":");
            if (tokens.length == 4) {
                return "urn:" + tokens[1];
            }
        }
        if (desc.publicationId != null && !desc.publicationId.startsWith("urn:")
                && !desc.publicationId.contains(ID_DELIMITER)) {
            return "urn:" + desc.publicationId;
        }
        return desc.publicationId;
    }

    private void setTokenFields(EntityDescriptor desc) {
        if (desc.edgeAuthToken != null) {
            _edgeAuthTokenValue = desc.edgeAuthToken;
            _edgeAuthTokenTimestamp = desc.edgeAuthTokenTimestamp == null ? 0 : desc.edgeAuthTokenTimestamp;
            _edgeAuthTokenDuration = desc.edgeAuthTokenDuration == null ? 0 : desc.edgeAuthTokenDuration;
            _edgeAuthTokenScope = desc.edgeAuthTokenScope;
            _edgeAuthToken = null;
        }
    }

    // Persistent

    @Override
    public boolean shouldPostConstruct() {
        return !_hasPostConstructed;
    }

    @Override
    public void postConstruct() {
        _hasPostConstructed = true;
        _changedSignal = _entitySignalFactory.createSignal();
    }

    /**
     * Writes the row when memory holds unsaved changes.
     */
    @Override
    public void persist() throws SQLException {
        if (_persisted.compareAndSet(false, true)) {
            _readLock.lock();
            try {
                synchronized (getDatabaseLock()) {
                    getInternalDao().createOrUpdate((T) this);
                }
            } catch (SQLException e) {
                _persisted.set(false);
                throw e;
            } finally {
                _readLock.unlock();
            }
        }
    }

    public void backgroundPersist() {
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    persist();
                } catch (SQLException e) {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to persist %s", Entity.this);
                }
            }
        });
    }

    /**
     * Subclasses hand out their own DAO; a bare foreign reference has none.
     */
    protected Dao<T, String> getInternalDao() throws SQLException {
        throw new SQLException("No DAO for " + getId());
    }

    protected Object getDatabaseLock() {
        return this;
    }

    /**
     * Loads an entity by store id and type name (as {@link #getType()} gives it).
     */
    public static Entity<?> queryForId(String id, String type) throws SQLException {
        if (id == null || type == null) {
            return null;
        }
        switch (type) {
            case "Publication":
                synchronized (Publication.DATABASE_LOCK) {
                    return Publication.getDao().queryForId(id);
                }
            case "Collection":
                synchronized (Collection.DATABASE_LOCK) {
                    return Collection.getDao().queryForId(id);
                }
            case "FilteredCollection": {
                Collection collection;
                synchronized (Collection.DATABASE_LOCK) {
                    collection = Collection.getDao().queryForId(Collection.getCollectionIdFromFilteredCollectionId(id));
                }
                return collection == null ? null : collection.getOrCreateFilteredCollection(id);
            }
            case "Article":
                synchronized (Article.DATABASE_LOCK) {
                    return Article.getDao().queryForId(id);
                }
            case "Banner":
                synchronized (Banner.DATABASE_LOCK) {
                    return Banner.getDao().queryForId(id);
                }
            case "DynamicBanner":
                synchronized (DynamicBanner.DATABASE_LOCK) {
                    return DynamicBanner.getDao().queryForId(id);
                }
            case "Layout":
                synchronized (Layout.DATABASE_LOCK) {
                    return Layout.getDao().queryForId(id);
                }
            case "CardTemplate":
                synchronized (CardTemplate.DATABASE_LOCK) {
                    return CardTemplate.getDao().queryForId(id);
                }
            case "SharedResource":
                synchronized (SharedResource.DATABASE_LOCK) {
                    return SharedResource.getDao().queryForId(id);
                }
            default:
                DpsLog.w(DpsLogCategory.DATABASE, "Unknown entity type %s for %s", type, id);
                return null;
        }
    }

    // Descriptor handling

    /**
     * Same store id: the descriptor describes this very version.
     */
    public boolean isSame(EntityDescriptor desc) {
        return desc != null && Objects.equal(getId(), getType() + ID_DELIMITER + desc.selfHref);
    }

    /**
     * Same entity and version under another href, so no new entity is needed.
     */
    public boolean isSimilar(EntityDescriptor desc) {
        return desc != null && desc.version != null && Objects.equal(getEntityId(), desc.entityId)
                && Objects.equal(getVersion(), desc.version);
    }

    public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException {
        throw new EntityDeliveryServiceParserException("Cannot parse a " + getType());
    }

    /**
     * Applies the base fields of the descriptor and returns what changed. Subclasses call it with
     * suppressChangeSignal true and dispatch one combined list themselves. It does not check the key:
     * subclasses call it holding their write lock, and a filtered collection passes its own key on.
     */
    public List<PropertyChange<T>> updateWith(ModificationKey key, Object caller, EntityDescriptor desc, boolean suppressChangeSignal) {
        List<PropertyChange<T>> changes = new ArrayList<>();
        _writeLock.lock();
        try {
            T self = (T) this;
            if (desc.name != null && !desc.name.equals(_name)) {
                changes.add(new PropertyChange<>(self, "name", _name, desc.name, caller));
                _name = desc.name;
            }
            if (desc.entityId != null && !desc.entityId.equals(_entityId)) {
                changes.add(new PropertyChange<>(self, "entityId", _entityId, desc.entityId, caller));
                _entityId = desc.entityId;
                _publicationId = publicationIdFor(desc);
            }
            if (desc.version != null && !desc.version.equals(_version)) {
                changes.add(new PropertyChange<>(self, "version", _version, desc.version, caller));
                _version = desc.version;
            }
            if (desc.published != null && !desc.published.equals(_published)) {
                changes.add(new PropertyChange<>(self, "published", _published, desc.published, caller));
                _published = desc.published;
            }
            if (desc.created != null && !desc.created.equals(_created)) {
                changes.add(new PropertyChange<>(self, "created", _created, desc.created, caller));
                _created = desc.created;
            }
            if (desc.modified != null && !desc.modified.equals(_modified)) {
                changes.add(new PropertyChange<>(self, "modified", _modified, desc.modified, caller));
                _modified = desc.modified;
            }
            if (desc.links != null && desc.links.containsKey("latestVersion")) {
                String latest = desc.links.get("latestVersion").href;
                if (latest != null && !latest.equals(_latestVersionHref)) {
                    changes.add(new PropertyChange<>(self, "latestVersionHref", _latestVersionHref, latest, caller));
                    _latestVersionHref = latest;
                }
            }
            // A full descriptor turns a shell into a real entity; a shell never turns one back.
            if (_isShell && (desc.isShell == null || !desc.isShell)) {
                changes.add(new PropertyChange<>(self, "isShell", true, false, caller));
                _isShell = false;
            }
            setTokenFields(desc);
            _persisted.set(false);
        } finally {
            _writeLock.unlock();
        }
        if (!suppressChangeSignal && !changes.isEmpty() && _changedSignal != null) {
            _changedSignal.dispatch(changes);
        }
        return changes;
    }

    /**
     * Starts (or returns the running) refresh of this entity from the delivery service.
     */
    public EntityRefreshOperation refresh() {
        synchronized (_refreshLock) {
            Operation op = getCurrentStateChangingOperation();
            if (op instanceof EntityRefreshOperation) {
                return (EntityRefreshOperation) op;
            }
            op = _operationFactory.createEntityRefreshOperation(this);
            try {
                op.start(_executor);
            } catch (Operation.DoubleStartException e) {
                DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected DoubleStartException");
            }
            return (EntityRefreshOperation) op;
        }
    }

    // Getters

    public String getId() {
        return _id;
    }

    /**
     * The type name that prefixes the store id; a bare foreign reference reads it from its id.
     */
    public String getType() {
        int end = _id == null ? -1 : _id.indexOf(ID_DELIMITER);
        return end < 0 ? "Entity" : _id.substring(0, end);
    }

    public String getEntityId() {
        _readLock.lock();
        try {
            return _entityId;
        } finally {
            _readLock.unlock();
        }
    }

    public String getName() {
        _readLock.lock();
        try {
            return _name;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Read without the lock: the entity factory compares versions under its own locks, which a
     * refresh holding this entity's write lock waits for while it makes the elements.
     */
    public String getVersion() {
        return _version;
    }

    public Date getPublished() {
        return _published;
    }

    public Date getCreated() {
        return _created;
    }

    public Date getModified() {
        return _modified;
    }

    public String getSelfHref() {
        _readLock.lock();
        try {
            return _selfHref;
        } finally {
            _readLock.unlock();
        }
    }

    public String getLatestVersionHref() {
        _readLock.lock();
        try {
            return _latestVersionHref;
        } finally {
            _readLock.unlock();
        }
    }

    public Boolean isShell() {
        return _isShell;
    }

    public boolean isSideloaded() {
        return _isSideloaded;
    }

    /**
     * Publications, collections and shared resources are reached through an
     * {@link UnversionedReference}; every other type is addressed by its version.
     */
    public boolean isVersioned() {
        return !(this instanceof Publication || this instanceof Collection || this instanceof SharedResource);
    }

    public Signal<List<PropertyChange<T>>> getChangedSignal() {
        return _changedSignal;
    }

    public EdgeAuthToken getEdgeAuthToken() {
        _readLock.lock();
        try {
            if (_edgeAuthToken == null && _edgeAuthTokenValue != null) {
                _edgeAuthToken = new EdgeAuthToken(_edgeAuthTokenValue, _edgeAuthTokenTimestamp, _edgeAuthTokenDuration, _edgeAuthTokenScope);
            }
            return _edgeAuthToken;
        } finally {
            _readLock.unlock();
        }
    }

    public void setEdgeAuthToken(EdgeAuthToken edgeAuthToken) {
        _writeLock.lock();
        try {
            _edgeAuthToken = edgeAuthToken;
            _edgeAuthTokenValue = edgeAuthToken == null ? null : edgeAuthToken.token;
            _edgeAuthTokenTimestamp = edgeAuthToken == null ? 0 : edgeAuthToken.timestamp;
            _edgeAuthTokenDuration = edgeAuthToken == null ? 0 : edgeAuthToken.duration;
            _edgeAuthTokenScope = edgeAuthToken == null ? null : edgeAuthToken.scope;
            _persisted.set(false);
        } finally {
            _writeLock.unlock();
        }
    }

    /**
     * The unversioned reference of the publication this entity belongs to; a Publication creates
     * its own reference on first call. Null while the publication has none.
     */
    public UnversionedReference<Publication> getPublication() {
        synchronized (_hasLoadedPublication) {
            if (_publication == null) {
                if (this instanceof Publication) {
                    _publication = _entityRefFactory.getOrCreateUnversionedReference(getEntityId(), (Publication) this);
                } else if (_publicationId != null) {
                    _publication = _entityRefFactory.getOrCreateUnversionedReference(_publicationId, null);
                }
                _hasLoadedPublication.set(_publication != null);
            }
            return _publication;
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Entity && getId() != null && getId().equals(((Entity<?>) other).getId());
    }

    @Override
    public int hashCode() {
        return getId() == null ? super.hashCode() : getId().hashCode();
    }

    @Override
    public String toString() {
        return "[" + getType() + " " + getId() + "]";
    }
}
