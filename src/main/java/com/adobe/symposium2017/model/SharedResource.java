/*
 * Stores one shared resource as a row in its own ORMLite table, with where its files live on the
 * device, its manifest and how far its download has got as bit flags. A read-write lock guards the
 * mutable fields: getters take the read lock and setters the write lock. Setters that take a
 * ModificationKey refuse callers whose key fails validation. Changes to stored fields mark the
 * object unpersisted, while manifest changes go out to listeners through a signal. Download and
 * parse work comes from the getOrCreate methods, which reuse the current state-changing operation
 * when it is of the wanted kind. The static injected factories must be set before any instance or
 * DAO is created.
 */
package com.adobe.symposium2017.model;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.vo.EntityDescriptor;
import com.adobe.symposium2017.model.vo.ManifestJsonDescriptor;
import com.adobe.symposium2017.model.vo.SharedResourceDescriptor;
import com.adobe.symposium2017.operation.FileListDownloadOperation;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.download.SharedResourceDownloadOperation;
import com.adobe.symposium2017.operation.download.SharedResourceJsonDownloadOperation;
import com.adobe.symposium2017.operation.download.SharedResourceJsonParseOperation;
import com.adobe.symposium2017.persistence.ModelObjectCache;
import com.adobe.symposium2017.persistence.PersistenceManager;
import com.adobe.symposium2017.persistence.Persistent;
import com.adobe.symposium2017.signal.PropertyChange;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.utils.EntityDeliveryServiceParserException;
import com.adobe.symposium2017.utils.ModificationKey;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

@DatabaseTable
public class SharedResource extends Entity<SharedResource> implements Purgeable, Persistent {
	/**
	 * Each mask except NOTHING is a distinct single bit (1, 2, 4, 8), so several parts can be
	 * OR-ed into one _downloadFlags int, and NOTHING (0) means no bit set.
	 */
	public static enum DownloadPart {
		NOTHING(0), DOWNLOAD_INITIATED(1 << 0), JSON(1 << 1), JSON_RESOURCES(1 << 2), PURGE_IN_PROGRESS(1 <<3);

		public final int mask;
		
		private DownloadPart(int mask) {
			this.mask = mask;
		}
	}

	@Inject
	static PersistenceManager _persistenceManager;
	
	@Inject
	static SignalFactory _signalFactory;

	/**
	 * Shared by all instances and built lazily by getDao on first use, then reused.
	 */
	static Dao<SharedResource, String> _dao = null;
	public static final Object DATABASE_LOCK = new Object();

	@Override
	public String getType() {
		return "SharedResource";
	}

	@Override
	@SuppressWarnings("rawtypes")
	public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException {
		return null;
	}

	public void setManifestJson(ModificationKey key, Object src, ManifestJsonDescriptor m) {
		if (!validateKey(key)) {
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		}
		
		List<PropertyChange<SharedResource>> changes = new ArrayList<PropertyChange<SharedResource>>();

		// The change is recorded under the write lock, but the signal is dispatched only after
		// unlocking, so listeners run without holding this object's lock.
		_writeLock.lock();
		try {
			// Compares by reference, so an equal but distinct descriptor still counts as a change;
			// the manifest has no database column, so it is not marked unpersisted and lives only
			// in memory.
			if (m != _manifestJson) {
				changes.add(new PropertyChange<SharedResource>(this, "manifestJson", _manifestJson, m, src));
				_manifestJson = m;
			}
		} finally {
			_writeLock.unlock();
		}
		
		if (!changes.isEmpty()) {
			_changedSignal.dispatch(changes);
		}
	}
	
	public ManifestJsonDescriptor getManifestJson() {
		_readLock.lock();
		try {
			return _manifestJson;
		} finally {
			_readLock.unlock();
		}
	}

	public static Dao<SharedResource, String> getDao() throws SQLException {

		if (_dao == null) {
			_dao = _persistenceManager.createDao(SharedResource.class, "SharedResource");
		}

		return _dao;
	}

	@Override
	protected Dao<SharedResource, String> getInternalDao() throws SQLException {
		return getDao();
	}
	
	@Override
	protected Object getDatabaseLock() {
		return DATABASE_LOCK;
	}

	public String getManifestJsonHref() {
		_readLock.lock();
		try {
			return _manifestJsonHref;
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

	public File getTempRoot() {
		_readLock.lock();
		try {
			return _tempRoot;
		} finally {
			_readLock.unlock();
		}
	}

	public boolean isInstalled() {
		_readLock.lock();
		try {
			// True whenever the JSON_RESOURCES bit is set, whatever the other bits are.
			return (_downloadFlags & DownloadPart.JSON_RESOURCES.mask) != 0;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Returns true only if every listed part's bit is set. NOTHING ends the check: true when no
	 * bit is set, false otherwise. An empty argument list throws.
	 */
	public boolean isDownloaded(SharedResource.DownloadPart... parts) {
		_readLock.lock();
		try {
			if (parts.length == 0) {
				throw new IllegalArgumentException("Must specify at least one part");
			}

			for (SharedResource.DownloadPart part : parts) {
				switch (part) {
				case JSON:
				case JSON_RESOURCES:
				case DOWNLOAD_INITIATED:
				case PURGE_IN_PROGRESS:
					// For example with flags 6 (JSON and JSON_RESOURCES), asking for JSON gives 6
					// & 2 = 2, so the check passes and the loop moves on.
					if ((_downloadFlags & part.mask) == 0) {
						return false;
					}
					break;
				case NOTHING:
					if ((_downloadFlags == 0)) {
						return true;
					}
					return false;
				default:
					throw new IllegalArgumentException("Unhandled download part: " + part);
				}
			}
			return true;
		} finally {
			_readLock.unlock();
		}
	}

	public void setDownloaded(ModificationKey key, SharedResource.DownloadPart ... parts) {
		if (!validateKey(key)) {
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		}
		
		_writeLock.lock();
		try {
			int preUpdate = _downloadFlags;
			// Parts are applied in order and some replace the whole value, so order matters:
			// setDownloaded(key, JSON, DOWNLOAD_INITIATED) ends at 1, not 3.
			for (SharedResource.DownloadPart part : parts) {
				switch(part) {
				case JSON:
				case JSON_RESOURCES:
					// A purge in progress is cancelled by a new download bit: flags 8 with JSON
					// becomes 0 and then 0 | 2 = 2, while flags 2 with JSON_RESOURCES becomes 2 |
					// 4 = 6.
					if ((_downloadFlags & DownloadPart.PURGE_IN_PROGRESS.mask) > 0) {
						_downloadFlags = DownloadPart.NOTHING.mask;
					}
					_downloadFlags |= part.mask;
					break;
				case NOTHING:
				case DOWNLOAD_INITIATED:
				case PURGE_IN_PROGRESS:
					// These parts overwrite every other bit, so flags 6 set to DOWNLOAD_INITIATED
					// becomes 1.
					_downloadFlags = part.mask;
					break;
				default:
					throw new IllegalArgumentException("Unhandled install part: " + part);
				}
			}
			// Only a real change in the flags marks the object unpersisted, so repeating a part
			// already set does not.
			if (preUpdate != _downloadFlags) {
				_persisted.set(false);
			}
		} finally {
			_writeLock.unlock();
		}
	}

	public File getSymbolicLinkTo() {
		_readLock.lock();
		try {
			// Built on first call and cached in the volatile field. It gives the same path as
			// _root for instances made from a descriptor: the external files directory plus the
			// local storage id.
			if (_symbolicLinkTo == null) {
				
				String sharedResourceFolderName = this.getLocalStorageId();

				File containerDir = MainApplication.getAppContext().getExternalFilesDir(null);

				_symbolicLinkTo = new File(containerDir, sharedResourceFolderName);
			}
			
			return _symbolicLinkTo;
		} finally {
			_readLock.unlock();
		}
	}

	@DatabaseField(columnName = "lastModified")
	private String _lastModified;
	public String getLastModified() {
		_readLock.lock();
		try {
			return _lastModified;
		} finally {
			_readLock.unlock();
		}
	}

	public void setLastModified(String lastModified) {
		_writeLock.lock();
		try {
			// Calls equals on the argument, so a null lastModified throws NullPointerException.
			if (!lastModified.equals(_lastModified)) {
				_lastModified = lastModified;
				_persisted.set(false);
			}
		} finally {
			_writeLock.unlock();
		}
	}
	
	public void setEntityId(String entityId) {
		_writeLock.lock();
		try {
			// Only the first assignment takes effect; once an id is set, later calls are ignored.
			if (_entityId == null) {
				_entityId = entityId;
				_persisted.set(false);
			}
		} finally {
			_writeLock.unlock();
		}
	}

	public void setLatestVersionHref(String latestVersionHref) {
		_writeLock.lock();
		try {
			if (!latestVersionHref.equals(_latestVersionHref)) {
				_latestVersionHref = latestVersionHref;
				_persisted.set(false);
			}
		} finally {
			_writeLock.unlock();
		}
	}


	/**
	 * ORMLite needs a no-argument constructor to build instances from database rows; those fields
	 * are then filled from the columns.
	 */
	SharedResource() {

	}

	public SharedResource(SharedResourceDescriptor desc) {
		super(desc);

		// A random UUID names both the permanent and the temporary folder, so two resources never
		// share a directory.
		_localStorageId = UUID.randomUUID().toString();
		File containerDir = MainApplication.getAppContext().getExternalFilesDir(null);
		_root = new File(containerDir, _localStorageId);

		File tmpContainerDir = MainApplication.getAppContext().getExternalCacheDir();
		// Android returns null from getExternalCacheDir when shared storage is unavailable, so the
		// internal cache directory is used instead.
		if (tmpContainerDir == null) {
			DpsLog.w(DpsLogCategory.DATABASE, "getExternalCacheDir returns null");
			tmpContainerDir = MainApplication.getAppContext().getCacheDir();
		}
		_tempRoot = new File(tmpContainerDir, _localStorageId);

		_manifestJsonHref = desc.selfHref;
		_lastModified = desc.lastModified;
	}

	@Override
	public void postConstruct() {
		super.postConstruct();

		// add this to the object cache since the dao doesnt know about it
		try {
			// Keyed by class and id, so later lookups through the DAO's object cache find this
			// same instance.
			ModelObjectCache objectCache = (ModelObjectCache)this.getInternalDao().getObjectCache();
			objectCache.silentPut(SharedResource.class, this.getId(), this);
		} catch (SQLException sqle) {
			DpsLog.e(DpsLogCategory.DATABASE, sqle, "Failed to add an SharedResource to the ModelObjectCache");
		}
	}

	public SharedResourceJsonDownloadOperation getOrCreateSharedResourceJsonDownloadOperation(Collection collection, DynamicContent content) throws IOException {
		// Holding this lock makes the check of the current operation and the creation of a new one
		// a single step with respect to the other two getOrCreate methods.
		synchronized(_stateChangingOperationLock) {
			Operation op = getCurrentStateChangingOperation();
			SharedResourceJsonDownloadOperation operation;
			// Reuses the running operation only if it is the same kind; any other kind, or none,
			// leads to asking the operation factory for a new one.
			if (op instanceof SharedResourceJsonDownloadOperation) {
				operation = (SharedResourceJsonDownloadOperation) op;
			} else {
				op = _operationFactory.createSharedResourceJsonDownloadOperation(collection, content, this);
				operation = (SharedResourceJsonDownloadOperation) op;
			}
			
			return operation;
		}
	}
	
	public SharedResourceJsonParseOperation getOrCreateSharedResourceJsonParseOperation() {
		synchronized(_stateChangingOperationLock) {
			Operation op = getCurrentStateChangingOperation();
			SharedResourceJsonParseOperation operation;
			if (op instanceof SharedResourceJsonParseOperation) {
				operation = (SharedResourceJsonParseOperation) op;
			} else {
				op = _operationFactory.createSharedResourceJsonParseOperation(this);
				operation = (SharedResourceJsonParseOperation) op;
			}
			
			return operation;
		}
	}

	public SharedResourceDownloadOperation getOrCreateSharedResourceDownloadOperation(FileListDownloadOperation.DownloadTaskProgressListener downloadTaskProgressListener) throws IOException {
		synchronized(_stateChangingOperationLock) {
			Operation op = getCurrentStateChangingOperation();
			SharedResourceDownloadOperation operation;
			if (op instanceof SharedResourceDownloadOperation) {
				operation = (SharedResourceDownloadOperation) op;
			} else {
				op = _operationFactory.createSharedResourceDownloadOperation(this, downloadTaskProgressListener);
				operation = (SharedResourceDownloadOperation) op;
			}
			
			return operation;
		}
	}

	/**
	 * Guards the mutable fields below and those above; reentrant, so a holder of the write lock
	 * may also take the read lock.
	 */
	protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
	protected final Lock _readLock = _lock.readLock();
	protected final Lock _writeLock = _lock.writeLock();
	
	/**
	 * Separate from the read-write lock and used only by the getOrCreate methods.
	 */
	private final Object _stateChangingOperationLock = new Object();

	private ManifestJsonDescriptor _manifestJson = null;
	private volatile File _symbolicLinkTo = null;

	/**
	 * Initialised from the static factory when each instance is built, so injection must happen
	 * before the first constructor call.
	 */
	private final SignalFactory.SignalImpl<List<PropertyChange<SharedResource>>> _changedSignal = _signalFactory.createSignal();

	@Override
	public String toString() {
		return "[SharedResource "+this.getId()+" -- " + this.hashCode() + "]";
	}

	/**
	 * File is Serializable, so ORMLite stores the serialized path object in the column.
	 */
	@DatabaseField(columnName = "tempRoot", dataType = DataType.SERIALIZABLE)
	protected File _tempRoot = null;

	@DatabaseField(columnName = "localRoot", dataType = DataType.SERIALIZABLE)
	protected File _root = null;

	@DatabaseField(columnName = "localStorageId")
	protected String _localStorageId;
	
	@DatabaseField(columnName = "manifestJsonHref")
	protected String _manifestJsonHref;

	@DatabaseField(columnName = "downloadFlags")
	protected int _downloadFlags = SharedResource.DownloadPart.NOTHING.mask;

	@Override
	public void setLastAccessedTime(ModificationKey key, long lastAccess) {
		if (!validateKey(key)) {
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		}
		
		_writeLock.lock();
		try {
			// Writing the same timestamp again leaves the persisted state untouched.
			if (_lastAccessedTime != lastAccess) {
				_lastAccessedTime = lastAccess;
				_persisted.set(false);
			}
		} finally {
			_writeLock.unlock();
		}
	}

	@DatabaseField(columnName = "lastAccessedTime")
	protected long _lastAccessedTime;

	@Override
	public long getLastAccessedTime() {
		_readLock.lock();
		try {
			return _lastAccessedTime;
		} finally {
			_readLock.unlock();
		}
	}

	@Override
	public String getLocalStorageId() {
		_readLock.lock();
		try {
			return _localStorageId;
		} finally {
			_readLock.unlock();
		}
	}
}
