/*
 * A DynamicBanner is a dynamic-content entity stored in its own ORMLite table. Every instance
 * shares one DAO, which getDao creates lazily from the statically injected PersistenceManager, so
 * static injection must run before the first getDao call. After construction, postConstruct
 * registers each instance in the DAO's object cache. updateWith merges a descriptor: it diffs
 * calculated properties and the "folio" link into a list of property changes, then dispatches that
 * list. Shared resources are loaded from the join table on first request.
 */
package com.adobe.symposium2017.model;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.enums.AccessState;
import com.adobe.symposium2017.model.joins.DynamicBannerSharedResource;
import com.adobe.symposium2017.model.joins.DynamicContentSharedResource;
import com.adobe.symposium2017.model.vo.DynamicBannerDescriptor;
import com.adobe.symposium2017.model.vo.EntityDescriptor;
import com.adobe.symposium2017.model.vo.LinkDescriptor;
import com.adobe.symposium2017.persistence.ModelObjectCache;
import com.adobe.symposium2017.persistence.PersistenceManager;
import com.adobe.symposium2017.signal.PropertyChange;
import com.adobe.symposium2017.utils.EntityDeliveryServiceParser;
import com.adobe.symposium2017.utils.EntityDeliveryServiceParserException;
import com.adobe.symposium2017.utils.ModificationKey;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import javax.inject.Inject;

@DatabaseTable
public class DynamicBanner extends DynamicContent<DynamicBanner> {

    /**
     * Shared by all instances and null until getDao first runs.
     */
    static Dao<DynamicBanner, String> _dao = null;

    @Inject static PersistenceManager _persistenceManager;
    @Inject EntityDeliveryServiceParser _entityParser;

    /**
     * The first call creates the DAO registered as "DynamicBanner", and every later call returns
     * that same cached DAO.
     */
    public static Dao<DynamicBanner, String> getDao() throws SQLException {
        if (_dao == null) {
            _dao = _persistenceManager.createDao(DynamicBanner.class, "DynamicBanner");
        }

        return _dao;
    }

    DynamicBanner() {
        super();
    }

    public DynamicBanner(DynamicBannerDescriptor descriptor) {
        super(descriptor);

        // Banners always start with FREE access, whatever the descriptor holds.
        _accessState = AccessState.FREE;

        Map<String, LinkDescriptor> links = descriptor.links;
        // _manifestHref is set only when the links map has a "folio" entry; otherwise it is left
        // unchanged.
        if (descriptor.links != null && links.containsKey("folio")) {
            _manifestHref = links.get("folio").href;
        }
    }

    @Override
    public void postConstruct() {
        super.postConstruct();

        try {
            // The cast assumes the DAO's object cache is a ModelObjectCache. If getting the DAO
            // throws a SQLException, the error is logged and this instance is not cached.
            ModelObjectCache cache = (ModelObjectCache)getInternalDao().getObjectCache();

            cache.silentPut(DynamicBanner.class, getId(), this);
        }
        catch(SQLException ex)
        {
            DpsLog.e(DpsLogCategory.DATABASE, ex, "Failed to add a DynamicContent to the ModelObjectCache");
        }
    }

    @Override
    public String getType() {
        return "DynamicBanner";
    }

    @Override
    public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException {
        // Needs the instance-injected parser, so this fails if called on an object whose members
        // were never injected.
        return _entityParser.parseDynamicBanner(json);
    }

    @Override
    public List<PropertyChange<DynamicBanner>> updateWith(ModificationKey modificationKey, Object source, EntityDescriptor descriptor, boolean collect) {
        if (!(descriptor instanceof DynamicBannerDescriptor)) {
            throw new IllegalArgumentException("You must provide a DynamicBannerDescriptor to update a DynamicBanner");
        }

        DynamicBannerDescriptor dynamicBannerDescriptor = (DynamicBannerDescriptor)descriptor;

        _writeLock.lock();

        List<PropertyChange<DynamicBanner>> changes = null;
        try {
            // The calculated values are captured before any field changes, so getCalculatedChanges
            // can compare the old values with the new ones afterwards.
            Queue<Object> calculatedPropertyValues = getCalculatedPropertyValues();

            // Passing true makes the superclass return its changes without dispatching them, so
            // the full list is dispatched here once.
            changes = super.updateWith(modificationKey, source, descriptor, true);

            Map<String, LinkDescriptor> startLinks = dynamicBannerDescriptor.links;
            if (startLinks != null && startLinks.containsKey("folio")) {
                String newManifestHref = startLinks.get("folio").href;

                // For example, a stored href "a" and a new href "b" record a change from "a" to
                // "b" and update the field. The same href records nothing.
                if (!newManifestHref.equals(_manifestHref)) {
                    changes.add(new PropertyChange<>(this, "manifestHref", _manifestHref, newManifestHref, source));

                    _manifestHref = newManifestHref;
                }
            }

            List<PropertyChange<DynamicBanner>> calculatedPropertyChanges = getCalculatedChanges(calculatedPropertyValues, source);
            changes.addAll(calculatedPropertyChanges);

            if (!changes.isEmpty()) {
                // Any change marks the object as needing to be saved again.
                _persisted.set(false);
            }
        } finally {
            _writeLock.unlock();

            // Listeners are notified after the write lock is released. When collect is true,
            // nothing is dispatched and the caller gets the list instead.
            if (changes != null && !changes.isEmpty() && !collect) {
                _changedSignal.dispatch(changes);
            }
        }

        return changes;
    }

    @Override
    public String toString() {
        return "[DynamicBanner " + getId() + " -- " + this.hashCode() + "]";
    }

    @Override
    public List<DynamicContentSharedResource> getSharedResources() {
        // Locking on the flag object keeps two threads from loading and appending the same rows.
        synchronized (_haveLoadedSharedResources) {
            // getAndSet makes the query run at most once per instance. A failed query clears the
            // flag, so a later call retries.
            if (!_haveLoadedSharedResources.getAndSet(true)) {
                try {
                    synchronized (DynamicBannerSharedResource.DATABASE_LOCK) {
                        // Selects the join rows whose dynamicContent column points at this banner,
                        // holding the join class's database lock.
                        _sharedResources.addAll(DynamicBannerSharedResource.getDao().queryBuilder().where().eq("dynamicContent", this).query());
                    }
                } catch (SQLException ex) {
                    _haveLoadedSharedResources.set(false);
                    DpsLog.e(DpsLogCategory.DATABASE, ex, "Failed to load DynamicBannerSharedResource from Database");
                }
            }
        }

        _readLock.lock();
        try {
            // Returns the shared list itself, not a copy.
            return _sharedResources;
        } finally {
            _readLock.unlock();
        }
    }

    @Override
    protected Dao<DynamicBanner, String> getInternalDao() throws SQLException {
        return getDao();
    }

    /**
     * One lock object serves every banner and is handed out through getDatabaseLock.
     */
    public static final Object DATABASE_LOCK = new Object();
    @Override
    protected Object getDatabaseLock() {
        return DATABASE_LOCK;
    }
}
