/*
 * Stores one product's entitlement as an ORMLite row keyed by product id and shares it through the
 * ModelObjectCache. Instances come from an EntitlementDescriptor or from the DAO, are read through
 * getters guarded by a read/write lock, and are saved with persist or deleted with unpersist,
 * whose database calls are serialized on a separate monitor. The static PersistenceManager must be
 * injected before getDao is first called; the DAO it creates is then reused by all instances.
 * Entitlements without an access ticket are treated as placeholders and are never cached, stored
 * or deleted.
 */
package com.adobe.symposium2017.entitlement;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.persistence.ModelObjectCache;
import com.adobe.symposium2017.persistence.PersistenceManager;
import com.adobe.symposium2017.persistence.Persistent;
import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

/**
 * A class that encapsulates the information needed to represent an entitlement. The entitlement data members of
 * this class are represented as database columns, so that entitlements are persisted to the database.
 */
@DatabaseTable
public class Entitlement implements Persistent {

	@Inject static PersistenceManager _persistenceManager;

	/**
	 * Created on the first getDao call and then shared by all instances.
	 */
	static Dao<Entitlement, String> _dao = null;

	/**
	 * The product id is the primary key, so createOrUpdate replaces any stored row for the same
	 * product.
	 */
	@DatabaseField(columnName = "productId", id = true)
	private String _productId = null;

	/**
	 * The source list is stored as one comma-joined string because a column holds a single value;
	 * setSources and getSources convert between the two forms.
	 */
	@DatabaseField(columnName = "sources")
	private String _sources = null;

	@DatabaseField(columnName = "subscriberId")
	private String _subscriberId = null;

	@DatabaseField(columnName = "subscriberType")
	private String _subscriberType = null;

	@DatabaseField(columnName = "duration")
	private long _duration = 0;

	@DatabaseField(columnName = "timeStamp")
	private long _timeStamp = 0;

	@DatabaseField(columnName = "accessTicket")
	private String _accessTicket = null;

	@DatabaseField(columnName = "signature")
	private String _signature = null;

	@DatabaseField(columnName = "signingKeyId")
	private String _signingKeyId = null;

	/**
	 * Getters take the read lock, while setSources and unpersist take the write lock; persist only
	 * reads the fields, so it takes the read lock and relies on _persistenceLock to keep database
	 * calls apart.
	 */
	protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
	protected final Lock _readLock = _lock.readLock();
	protected final Lock _writeLock = _lock.writeLock();

	/**
	 * This object is used in synchronization blocks to make sure persistent operations to the database do not collide.
	 * It is separate from the read/write locks.
	 */
	private final Object _persistenceLock = new Object();

	/**
	 * Tracks whether or not postConstruct() was called on this entitlement.
	 */
	private boolean _hasPostConstructed = false;

	/**
	 * Requires _persistenceManager to have been set by static injection; if it is still null, the
	 * first call throws NullPointerException.
	 */
	public static Dao<Entitlement, String> getDao() throws SQLException {
		if (_dao == null) {
			_dao = _persistenceManager.createDao(Entitlement.class);
		}
		return _dao;
	}

	/**
	 * The no-arg constructor lets the Dagger adapter and ORMLite create instances, whose column
	 * fields are then filled from the stored row.
	 */
	Entitlement() {}

	/**
	 * Copies every descriptor field; a null descriptor leaves all fields at their defaults and
	 * marks the object as post-constructed, so it is never put in the cache.
	 */
	public Entitlement(EntitlementDescriptor entitlementDescriptor) {
		if (entitlementDescriptor != null) {
			_productId = entitlementDescriptor.productId;
			_subscriberId = entitlementDescriptor.subscriberId;
			_subscriberType = entitlementDescriptor.subscriberType;
			_duration = entitlementDescriptor.duration;
			_timeStamp = entitlementDescriptor.timeStamp;
			_accessTicket = entitlementDescriptor.accessTicket;
			_signature = entitlementDescriptor.signature;
			_signingKeyId = entitlementDescriptor.signingKeyId;
			setSources(entitlementDescriptor.sources);
		} else {
			// Don't post construct if the Entitlement wasn't properly initialized by an EntitlementDescriptor.
			_hasPostConstructed = true;
		}
	}

	/**
	 * The access ticket separates a real entitlement from a placeholder, and caching, persisting
	 * and deleting all check it first.
	 */
	public boolean isEntitlement() {
		return _accessTicket != null;
	}

	//region Getters and setters.
	public void setSources(List<String> sources) {
		_writeLock.lock();
		try {
			// Null and empty lists are both stored as null, so getSources returns an empty list
			// for either; [a, b] is stored as a,b, and a source that itself contains a comma comes
			// back as two entries.
			if (sources != null && !sources.isEmpty()) {
				_sources = Joiner.on(',').join(sources);
			} else {
				_sources = null;
			}
		} finally {
			_writeLock.unlock();
		}
	}

	public String getProductId() {
		_readLock.lock();
		try {
			return _productId;
		} finally {
			_readLock.unlock();
		}
	}

	public String getSubscriberId() {
		_readLock.lock();
		try {
			return _subscriberId;
		} finally {
			_readLock.unlock();
		}
	}

	public String getSubscriberType() {
		_readLock.lock();
		try {
			return _subscriberType;
		} finally {
			_readLock.unlock();
		}
	}

	public String getAccessTicket() {
		_readLock.lock();
		try {
			return _accessTicket;
		} finally {
			_readLock.unlock();
		}
	}

	public String getSignature() {
		_readLock.lock();
		try {
			return _signature;
		} finally {
			_readLock.unlock();
		}
	}

	public String getSigningKeyId() {
		_readLock.lock();
		try {
			return _signingKeyId;
		} finally {
			_readLock.unlock();
		}
	}

	public List<String> getSources() {
		_readLock.lock();
		try {
			if (_sources != null) {
				// Each call returns a new list, so callers may change it without touching the
				// stored string.
				return Lists.newArrayList(Splitter.on(',').split(_sources));
			} else {
				return new ArrayList<String>();
			}
		} finally {
			_readLock.unlock();
		}
	}
	//endregion Getters and setters.

	@Override
	public String toString() {
		return _accessTicket;
	}

	@Override
	public int hashCode() {
		// Hashing and equality use only product id and access ticket, so two entitlements with the
		// same pair but different sources or times compare equal.
		return Objects.hashCode(_productId, _accessTicket);
	}

	@Override
	public boolean equals(Object obj) {
		boolean isEqual = false;
		if ((obj instanceof Entitlement)) {
			Entitlement other = (Entitlement) obj;
			if (Objects.equal(_productId, other._productId) && Objects.equal(_accessTicket, other._accessTicket)) {
				isEqual = true;
			}
		}
		return isEqual;
	}

	public boolean isExpired() {
		_readLock.lock();
		try {
			// Expired once more than _duration milliseconds have passed since _timeStamp: with
			// timestamp 1000 and duration 500 it is expired at 1501 but not at 1500, and the
			// defaults 0 and 0 count as expired.
			return System.currentTimeMillis() - _timeStamp > _duration;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Puts a real entitlement into the shared object cache under its product id through silentPut;
	 * one built from a descriptor without an access ticket stays unmarked, so shouldPostConstruct
	 * keeps returning true for it.
	 */
	@Override
	public void postConstruct() {
		// First, don't stuff fake entitlements into the object cache in the ModelObjectCache.
		if (isEntitlement()) {
			// The flag is set before the cache put, so a failed put is logged and not retried.
			_hasPostConstructed = true;
			try {
				((ModelObjectCache) getDao().getObjectCache()).silentPut(Entitlement.class, _productId, this);
			} catch (SQLException e) {
				DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add an Entitlement to the ModelObjectCache");
			}
		}
	}

	@Override
	public boolean shouldPostConstruct() {
		return !_hasPostConstructed;
	}

	/**
	 * Placeholders are skipped, and database errors are only logged, so a caller cannot tell
	 * whether the row was saved.
	 */
	@Override
	public void persist() {
		// First, don't persist fake entitlements.
		if (isEntitlement()) {
			_readLock.lock();
			try {
				synchronized (_persistenceLock) {
					try {
						getDao().createOrUpdate(this);
					} catch (SQLException e) {
						DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to persist entitlement to database");
					}
				}
			} finally {
				_readLock.unlock();
			}
		}
	}

	public void unpersist() {
		// First, don't allow fake entitlements.
		if (isEntitlement()) {
			// The write lock keeps getters and setSources out while the row is deleted.
			_writeLock.lock();
			try {
				synchronized (_persistenceLock) {
					try {
						getDao().delete(this);
					} catch (SQLException e) {
						DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to remove entitlement from database");
					}
				}
			} finally {
				_writeLock.unlock();
			}
		}
	}

}
