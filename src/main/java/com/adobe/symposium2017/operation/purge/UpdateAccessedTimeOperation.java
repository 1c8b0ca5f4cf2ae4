/*
 * State-changing operation that stamps a purgeable model with a caller-supplied last-accessed time
 * and persists the model. The model's id serves as the thread description.
 */
package com.adobe.symposium2017.operation.purge;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.Purgeable;
import com.adobe.symposium2017.operation.Operation;

/**
 * Operation to update a model's last accessed time.
 */
public class UpdateAccessedTimeOperation extends Operation<Void> {

	private final Purgeable _purgeable;
	private final long _lastAccessedTime;

	public UpdateAccessedTimeOperation(final Purgeable purgeable, final long lastAccessedTime) {
		super(true);
		_purgeable = purgeable;
		_lastAccessedTime = lastAccessedTime;
	}

	@Override
	public void doWork() throws Throwable {
		DpsLog.d(DpsLogCategory.FILE_PURGE, "Updating last accessed time of %s to time %d, %s",
				 _purgeable.getClass().getSimpleName(), _lastAccessedTime, _purgeable.getId());
		// The time is set before persist, so the stored state carries the new value, and the
		// operation's _key is passed along as in the purge operations.
		_purgeable.setLastAccessedTime(_key, _lastAccessedTime);
		_purgeable.persist();
	}

	@Override
	public String getThreadDescription() {
		return _purgeable.getId();
	}
}
