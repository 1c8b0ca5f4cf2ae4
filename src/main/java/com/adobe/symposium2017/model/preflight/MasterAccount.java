/*
 * Stores an account row (id, title, a serialized permission list and a serialized list of
 * PreflightPublication objects) through an ORMLite DAO that is created lazily from a statically
 * injected persistence manager. After a load, postConstruct registers the instance in the DAO's
 * object cache and subscribes to each publication's logo-changed signal. A logo change clears the
 * persisted flag, so the next persist writes the row again. persist serializes database writes on
 * a class-wide lock, and backgroundPersist runs it on the injected executor.
 */
package com.adobe.symposium2017.model.preflight;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.persistence.ModelObjectCache;
import com.adobe.symposium2017.persistence.PersistenceManager;
import com.adobe.symposium2017.persistence.Persistent;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

/**
 * Persisted data model holding a preflight account and its publications.
 */

@DatabaseTable
public class MasterAccount implements Persistent, Comparable<MasterAccount> {

    @Inject
    static PersistenceManager _persistenceManager;

    /**
     * Shared by every instance; it is created on the first getDao call and reused after that.
     */
    static Dao<MasterAccount, String> _dao = null;
    public static Dao<MasterAccount, String> getDao() throws SQLException{
        if(_dao == null) {
            // Requires the static injection of _persistenceManager to have run first, or this
            // dereferences null.
            _dao = _persistenceManager.createDao(MasterAccount.class);
        }
        return _dao;
    }

    /**
     * Class-wide, so writes from any two accounts never reach the DAO at the same time.
     */
    public static final Object DATABASE_LOCK = new Object();

    @Inject
    BackgroundExecutor _executor;


    /* INSTANCE */

    private boolean _hasPostConstructed;

    // Lock
    protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
    protected final Lock _readLock = _lock.readLock();
    protected final Lock _writeLock = _lock.writeLock();

    // Data
    @DatabaseField (columnName = "id", id = true)
    private String _id;

    @DatabaseField (columnName = "title")
    private String _title;

    @DatabaseField (columnName = "permissions", dataType = DataType.SERIALIZABLE)
    private ArrayList<String> _permissions;

    /**
     * Stored as one serialized column, so PreflightPublication's writeObject/readObject define
     * what is saved here.
     */
    @DatabaseField(columnName = "publications", dataType = DataType.SERIALIZABLE)
    private ArrayList<PreflightPublication> _publications;

    // Persistence

    protected final AtomicBoolean _persisted = new AtomicBoolean(false);
    private final AtomicBoolean _unpersisted = new AtomicBoolean(false);

    /**
     * No-arg form used by ORMLite when loading rows and by the inject adapter's get().
     */
    public MasterAccount() {
        _hasPostConstructed = false;
    }


    /**
     * The given lists are stored as passed, and postConstruct is not run here.
     */
    public MasterAccount(String id,
						 String title,
						 ArrayList<String> permissions,
						 ArrayList <PreflightPublication> publications) {

        _id = id;
        _title = title;
        _permissions = permissions;
        _publications = publications;

        _hasPostConstructed = false;
    }

    /* JAVA Interface */

    public String getTitle() {
        return _title;
    }

    public List<String> getPermissions() { return _permissions; }

    public List<PreflightPublication> getPublications() { return _publications; }

    /* Persistence */

    @Override
    public void postConstruct() {
        // Set first so that shouldPostConstruct returns false from now on.
        _hasPostConstructed = true;

        try {
            ((ModelObjectCache) getDao().getObjectCache()).silentPut(MasterAccount.class, _id, this);
        } catch (SQLException e) {
            // The failure is only logged; the signal subscriptions below still run.
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add an MasterAccount to the ModelObjectCache");
        }

        // Requires _publications to be non-null.
        for (PreflightPublication pub : _publications) {
            // Any publication's logo change marks this account dirty, because the serialized
            // publication column now differs from the stored row.
            pub.getLogoChangedSignal().add(_publicationsChangedHandler);
        }
    }

    @Override
    public boolean shouldPostConstruct() {
        return !_hasPostConstructed;
    }

    @Override
    public void persist() throws SQLException {
        _readLock.lock();
        try {
            // getAndSet claims the write atomically: when two threads call this while _persisted
            // is false, only the first one writes.
            if (!_persisted.getAndSet(true) && (!_unpersisted.get())) {
                synchronized (DATABASE_LOCK) {
                    try {
                        getDao().createOrUpdate(this);
                    } catch (SQLException e) {
                        // Clearing the flag lets a later persist retry the write.
                        _persisted.set(false);
                        throw e;
                    }
                }
                DpsLog.d(DpsLogCategory.DATABASE, "%s %s@%x persisted.", getClass().getSimpleName(), _id, hashCode());
            }
        } finally {
            _readLock.unlock();
        }
    }

    public void backgroundPersist() {
        // Runs asynchronously, so an SQLException cannot reach the caller and is logged instead.
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    persist();
                } catch (SQLException exception) {
                    DpsLog.e(DpsLogCategory.DATABASE, exception, "Unable to persist account [%s]", MasterAccount.this);
                }
            }
        });
    }


    /* Smart Handlers */

    private final Signal.Handler<String> _publicationsChangedHandler = new Signal.Handler<String>() {
        @Override
        public void onDispatch(String data) {
            // The next persist call will write the row again.
            _persisted.set(false);
        }
    };

    @Override
    public int compareTo(MasterAccount another) {
        // Sorts by title ignoring case, and throws if either title is null.
        return _title.compareToIgnoreCase(another._title);
    }
}
