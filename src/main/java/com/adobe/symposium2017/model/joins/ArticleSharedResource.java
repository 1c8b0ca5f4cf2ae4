package com.adobe.symposium2017.model.joins;

import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.model.SharedResource;
import com.adobe.symposium2017.model.vo.Resource;
import com.adobe.symposium2017.persistence.PersistenceManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

import javax.inject.Inject;

/**
 * A join object from Article to SharedResource
 *
 */
@DatabaseTable
public class ArticleSharedResource extends DynamicContentSharedResource {
    @Inject
    static PersistenceManager _persistenceManager;

    /**
     * backed database dao.
     */
    static Dao<ArticleSharedResource, Integer> _dao = null;

    /**
     * The DAO is built on first call from the statically injected manager. Static injection must
     * have run first, or this throws NullPointerException.
     */
    public static Dao<ArticleSharedResource, Integer> getDao() throws SQLException {
        if (null == _dao) {
            _dao = _persistenceManager.createDao(ArticleSharedResource.class, Integer.class);
        }

        return _dao;
    }

    public static final Object DATABASE_LOCK = new Object();

    /**
     * Also called by the Dagger adapter's get(), which relies on it being package-visible.
     */
    ArticleSharedResource() {
        // required by ORMLite
    }

    public ArticleSharedResource(Article article,
                                 Resource resource,
                                 UnversionedReference<SharedResource> sharedResource) {
        super (article, resource, sharedResource);
    }

    @Override
    public void persist() throws SQLException {
        _readLock.lock();
        try {
            // getAndSet lets at most one call per instance write at a time, even with concurrent
            // callers; a failed write clears the flag so a later call can try again.
            // Nothing is written once unpersisted is set.
            if (!_persisted.getAndSet(true) && !_unpersisted.get()) {
                // Serialises writes to this table across all instances.
                synchronized (DATABASE_LOCK) {
                    try {
                        getDao().createOrUpdate(this);
                    } catch (SQLException e) {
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
