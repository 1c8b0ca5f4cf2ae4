package com.adobe.symposium2017.operation;

import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.utils.TimeUtils;

/**
 * A queued task that lazily creates and runs an Operation and records when it was started.
 */
/*package*/
abstract class OperationTaskQueueItem implements Comparable<OperationTaskQueueItem>, Runnable {
    /**
     * -1 means not started. compareTo and the queue's throttle checks depend on this value. It is
     * volatile because the running thread writes it while the queue reads it under its own lock.
     */
    volatile long startTimeNs = -1L;

    public final Object key;
    public final OperationCreator builder;
    private final Signal.Handler<Operation> _removedHandler;
    private final TimeUtils _timeUtils;
    private Operation _operation = null;
    /**
     * This flag is separate from _operation because the creator may return null. Without it,
     * builder.create would be called again on every later call.
     */
    private boolean _operationCreated = false;

    /*package*/ OperationTaskQueueItem(Object key, OperationCreator builder, Signal.Handler<Operation> removedHandler, TimeUtils timeUtils) {
        this.key = key;
        this.builder = builder;
        _removedHandler = removedHandler;
        _timeUtils = timeUtils;
    }

    // Creates the operation if necessary
    public Operation getOperation() {
        synchronized (this) {
            if (_operationCreated) {
                return _operation;
            }

            // the operation is created lazily, only once
            _operation = builder.create();
            _operationCreated = true;
        }

        // Only the first call reaches this point, so the start time is the moment the operation
        // was created.
        startTimeNs = _timeUtils.getElapsedRealtimeNanos();
        onStartTimeChanged();

        // Dispatching null lets the queue drop its pending entry for this key.
        if (_operation == null) {
            // signal that the operation was removed if we can't actually create it.
            _removedHandler.onDispatch(null);
            return null;
        }

        _operation.getRemovedSignal().add(_removedHandler);
        return _operation;
    }

    @Override
    public void run() {
        Operation operation = getOperation();

        // Return immediately if there is no operation to run, e.g., because the operation request failed.
        if (operation == null) {
            return;
        }

        operation.run();
    }

    abstract void onStartTimeChanged();

    @Override
    public int compareTo(OperationTaskQueueItem another) {
        if (another == null) {
            return 1;
        }

        // Equal start times compare as 0, and unstarted items order after every started one.
        if (this.startTimeNs == another.startTimeNs) {
            return 0;
        } else if (this.startTimeNs == -1L) {
            return 1;
        } else if (another.startTimeNs == -1L) {
            return -1;
        } else if (this.startTimeNs >= another.startTimeNs) {
            return 1;
        } else { // startTime < another.startTime
            return -1;
        }
    }
}
