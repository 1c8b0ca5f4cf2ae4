package com.adobe.symposium2017.operation.purge;

import com.adobe.symposium2017.model.Purgeable;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationProgress;

/**
 * Abstract class for operations that purge some model and its contents from the library.
 */
public abstract class AbstractPurgeOperation extends Operation<OperationProgress> {
	/**
	 * Every purge can be cancelled; subclasses only choose whether the operation changes state.
	 */
	protected AbstractPurgeOperation(final boolean isStateChanging) {
		super(isStateChanging);
		_isCancelable = true;
	}

	/**
	 * Bytes this purge removed from disk.
	 */
	abstract long getBytesPurged();

	abstract Purgeable getPurgeable();
}
