/*
 * ORMLite table for resources tied to a dynamic banner. It builds on the shared-resource fields of
 * DynamicContentSharedResource but keeps its own DAO, created lazily from a statically injected
 * PersistenceManager, and its own lock. persist writes the row only when the inherited persisted
 * flag shows it is out of date and the unpersisted flag is clear, holding the inherited read lock
 * around the write.
 */
package com.adobe.symposium2017.model.joins;

import com.adobe.symposium2017.model.DynamicBanner;
import com.adobe.symposium2017.model.SharedResource;
import com.adobe.symposium2017.model.vo.Resource;
import com.adobe.symposium2017.persistence.PersistenceManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

import javax.inject.Inject;

/**
 * Class representing a resource associated to a {@link DynamicBanner} element.
 */
@DatabaseTable
public class DynamicBannerSharedResource extends DynamicContentSharedResource {

    /**
     * Static field declared on this class, so this table's DAO comes from this class's own static
     * injection.
     */
    @Inject static PersistenceManager _persistenceManager;
    static Dao<DynamicBannerSharedResource, Integer> _dao = null;

    public static Dao<DynamicBannerSharedResource, Integer> getDao() throws SQLException {
        if (_dao == null) {
            _dao = _persistenceManager.createDao(DynamicBannerSharedResource.class, Integer.class);
        }
        return _dao;
    }

    public static final Object DATABASE_LOCK = new Object();

    /**
     * Used by ORMLite and the injection binding; the fields come from the row or from injection.
     */
    DynamicBannerSharedResource() {}

    public DynamicBannerSharedResource(final DynamicBanner dynamicBanner, final Resource resource, final UnversionedReference<SharedResource> sharedResource) {
        super(dynamicBanner, resource, sharedResource);
    }

    @Override
    public void persist() throws SQLException {
        _readLock.lock();
        try {
            // getAndSet marks the row as written before the write, so concurrent calls write once;
            // if _unpersisted is set, the flag still flips but nothing is written.
            if (!_persisted.getAndSet(true) && !_unpersisted.get()) {
                synchronized(DATABASE_LOCK) {
                    try {
                        getDao().createOrUpdate(this);
                    } catch (SQLException e) {
                        // Reset so a later persist can retry after the exception is rethrown.
                        _persisted.set(false);
                        throw e;
                    }
                }
            }
        } finally {
            _readLock.unlock();
        }
    }
}
