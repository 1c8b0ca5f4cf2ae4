/*
 * Holds the persisted state of one filtered collection: the content visibility hash and map taken
 * from its descriptor, a randomly named local storage folder with a temp counterpart, and its last
 * access time, pin state and download flags. An instance built from a descriptor starts unsaved
 * and is written by postConstruct, which also registers it in the DAO's object cache; instances
 * ORMLite loads start saved, so postConstruct only caches them. Setters only mark the row dirty
 * and leave the write to a later persist call.
 */
package com.adobe.symposium2017.model;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.vo.CollectionDescriptor;
import com.adobe.symposium2017.persistence.ModelObjectCache;
import com.adobe.symposium2017.persistence.PersistenceManager;
import com.adobe.symposium2017.persistence.Persistent;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * The stored part of a {@link FilteredCollection}: its id ("FilteredCollection::::selfHref::::hash"),
 * the content visibility it filters by, and its pinning and local storage state.
 */
@DatabaseTable
public class FilteredCollectionData implements Persistent {

    @Inject static PersistenceManager _persistenceManager;
    /**
     * Created on the first getDao call from the injected persistence manager, so that manager must
     * be injected before any DAO use.
     */
    static Dao<FilteredCollectionData, String> _dao = null;
    public static final Object DATABASE_LOCK = new Object();

    public static Dao<FilteredCollectionData, String> getDao() throws SQLException {
        if (_dao == null) {
            _dao = _persistenceManager.createDao(FilteredCollectionData.class);
        }
        return _dao;
    }

    @DatabaseField(columnName = "id", id = true) private String _id;
    @DatabaseField(columnName = "visibilityHash") private String _visibilityHash;
    /**
     * Stored as a serialized value, so the field needs a Serializable type; HashMap is one, the
     * Map interface is not.
     */
    @DatabaseField(columnName = "visibilityMap", dataType = DataType.SERIALIZABLE) private HashMap<String, Boolean> _visibilityMap;
    @DatabaseField(columnName = "localStorageId") private String _localStorageId;
    @DatabaseField(columnName = "lastAccessedTime") private long _lastAccessedTime;
    @DatabaseField(columnName = "pinState") private int _pinState;
    @DatabaseField(columnName = "localRoot", dataType = DataType.SERIALIZABLE) private File _root;
    @DatabaseField(columnName = "tempRoot", dataType = DataType.SERIALIZABLE) private File _tempRoot;
    @DatabaseField(columnName = "downloadFlags") private int _downloadFlags;

    /**
     * True for rows ORMLite loads; the descriptor constructor clears it so that the first persist
     * writes the row.
     */
    private final AtomicBoolean _persisted = new AtomicBoolean(true);
    private boolean _hasPostConstructed = false;

    /**
     * For ORMLite, which fills the fields from the row.
     */
    FilteredCollectionData() {
    }

    public FilteredCollectionData(CollectionDescriptor desc) {
        _id = FilteredCollection.generateId(desc);
        // Without filterable content visibility in the descriptor the hash and map stay null.
        if (desc.isFilterable()) {
            _visibilityHash = desc.contentVisibilityResponse.hash;
            _visibilityMap = desc.contentVisibilityResponse.contentVisibilityMap;
        }
        // The random id names both the external files folder and the cache folder, so each new
        // filtered collection gets its own pair of folders.
        _localStorageId = UUID.randomUUID().toString();
        _root = new File(MainApplication.getAppContext().getExternalFilesDir(null), _localStorageId);
        File cache = MainApplication.getAppContext().getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable, so the temp root
        // then falls back to the internal cache directory.
        _tempRoot = new File(cache != null ? cache : MainApplication.getAppContext().getCacheDir(), _localStorageId);
        _persisted.set(false);
    }

    @Override
    public boolean shouldPostConstruct() {
        return !_hasPostConstructed;
    }

    @Override
    public void postConstruct() {
        _hasPostConstructed = true;
        // The DAO's object cache is cast to ModelObjectCache to register this instance under its
        // id.
        try {
            ((ModelObjectCache) getDao().getObjectCache()).silentPut(FilteredCollectionData.class, _id, this);
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add a FilteredCollectionData to the ModelObjectCache");
        }
        // A new row is written at once: the filtered collection is looked up by it after a restart.
        try {
            persist();
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to persist FilteredCollectionData %s", _id);
        }
    }

    /**
     * Writes the row if anything changed since the last write.
     */
    @Override
    public void persist() throws SQLException {
        // compareAndSet lets only one caller write a dirty row; if the write throws, the flag is
        // cleared again so a later persist retries.
        if (_persisted.compareAndSet(false, true)) {
            try {
                synchronized (DATABASE_LOCK) {
                    getDao().createOrUpdate(this);
                }
            } catch (SQLException e) {
                _persisted.set(false);
                throw e;
            }
        }
    }

    /**
     * The id of the filtered collection, the same as this row's id.
     */
    public String getCollectionId() {
        return _id;
    }

    public String getVisibilityHash() {
        return _visibilityHash;
    }

    public HashMap<String, Boolean> getVisibilityMap() {
        return _visibilityMap;
    }

    public String getLocalStorageId() {
        return _localStorageId;
    }

    public void setLocalStorageId(String localStorageId) {
        // Only the id changes here; root and temp root keep the folders they already name until
        // setRoot and setTempRoot change them.
        _localStorageId = localStorageId;
        _persisted.set(false);
    }

    public long getLastAccessedTime() {
        return _lastAccessedTime;
    }

    public void setLastAccessedTime(long lastAccessedTime) {
        _lastAccessedTime = lastAccessedTime;
        _persisted.set(false);
    }

    public int getPinState() {
        return _pinState;
    }

    public void setPinState(int pinState) {
        // Like every setter here, this only marks the row dirty; the new value reaches the
        // database at the next persist.
        _pinState = pinState;
        _persisted.set(false);
    }

    public File getRoot() {
        return _root;
    }

    public void setRoot(File root) {
        _root = root;
        _persisted.set(false);
    }

    public File getTempRoot() {
        return _tempRoot;
    }

    public void setTempRoot(File tempRoot) {
        _tempRoot = tempRoot;
        _persisted.set(false);
    }

    public int getDownloadFlags() {
        return _downloadFlags;
    }

    public void setDownloadFlags(int downloadFlags) {
        _downloadFlags = downloadFlags;
        _persisted.set(false);
    }
}
