package com.adobe.symposium2017.operation;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.utils.TimeUtils;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;
import com.adobe.symposium2017.utils.concurrent.TaskQueue;
import com.adobe.symposium2017.utils.concurrent.TaskScheduler;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.PriorityQueue;

/*package*/ class OperationTaskQueue implements TaskQueue<OperationTaskQueueItem> {
    // Collection of operations that have been pushed into the task queue but have not completed.
    // This includes both active and inactive tasks.
    private final Map<Object, OperationTaskQueueItem> _pendingOperations;

    /**
     * Items waiting for the scheduler. add appends and poll takes from the head, so requests run
     * in arrival order. An item leaves this list when polled, cancelled or taken for immediate
     * execution.
     */
    private final LinkedList<OperationTaskQueueItem> _inactiveOperationQueue;
    /**
     * Heap ordered by OperationTaskQueueItem.compareTo. Started items come first with the oldest
     * at the head, and unstarted items sink to the end, so cleanupThrottleQueue can stop at the
     * first unstarted one.
     */
    private final PriorityQueue<OperationTaskQueueItem> _throttledQueue;
    /**
     * Key index for _throttledQueue. A key stays here from its request until its throttle window
     * has passed, it ends without completing, or it is cancelled before starting.
     */
    private final Map<Object, OperationTaskQueueItem> _throttledObjects;

    /**
     * A zero duration turns throttling off, and then neither throttle structure is ever touched.
     */
    private final boolean _isThrottlingEnabled;
    private final OperationTaskType _taskType;
    private final TaskScheduler<OperationTaskQueueItem> _scheduler;
    private final TimeUtils _timeUtils;
    /**
     * Null unless the task type enables retries, so every use is guarded by that flag.
     */
    private final LinkedList<OperationTaskQueueItem> _failedRetryOperationQueue;

    OperationTaskQueue(OperationTaskType taskType, BackgroundExecutor executor,
                       TimeUtils timeUtils) {
        _pendingOperations = new HashMap<>();
        _inactiveOperationQueue = new LinkedList<>();
        _throttledQueue = new PriorityQueue<>();
        _throttledObjects = new HashMap<>();
        _taskType = taskType;
        _isThrottlingEnabled = taskType.getThrottleDurationNs() > 0;
        // The scheduler uses this object as its TaskQueue, so it feeds and drains
        // _inactiveOperationQueue through add and poll.
        _scheduler = new TaskScheduler<>(executor, this, 1);
        _timeUtils = timeUtils;
        _failedRetryOperationQueue = taskType.isRetryNonTerminalFailuresEnabled() ? new LinkedList<OperationTaskQueueItem>() : null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized boolean add(OperationTaskQueueItem item) {
        return _inactiveOperationQueue.add(item);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized OperationTaskQueueItem poll() {
        // Returns null on an empty queue instead of the exception removeFirst would throw.
        return _inactiveOperationQueue.isEmpty() ? null : _inactiveOperationQueue.removeFirst();
    }

    /**
     * Pauses processing of tasks. A paused scheduler will not run more tasks but may finish tasks that have already been scheduled.
     */
    public void pause() {
        _scheduler.pause();
    }

    /**
     * Resumes task processing. If the scheduler is not paused, this will have no effect.
     */
    public void resume() {
        _scheduler.resume();
    }

    /**
     * <p>Gets or creates an Operation object for the specified key.</p>
     *
     * @param key                      The key of the operation you want to run. Operations that use the same
     *                                 key will not both be pending at the same time.
     * @param operationCreator         Creates an operation object if needed
     * @param createOperationImmediately Whether the operation is returned for immediate execution. If this is false,
     *                                 a new request is scheduled on the queue and null is returned. If the parameter
     *                                 is true and there is an operation pending for the specified key, that operation
     *                                 is removed from the inactive queue and returned.
     * @return The operation to execute, or null if it was scheduled, is already pending or is being throttled.
     */
    public Operation requestOperation(Object key, OperationCreator operationCreator, boolean createOperationImmediately) {
        DpsLog.v(DpsLogCategory.OPERATIONS, "Requested operation. immediate=%b, %s:\"%s\"",
                createOperationImmediately, _taskType, operationCreator.getStringForLogging());
        OperationTaskQueueItem queueItem;
        synchronized (this) {
            // Pending covers both waiting and running items, so a second request for the same key
            // never creates a second item.
            if (_pendingOperations.containsKey(key)) {
                DpsLog.v(DpsLogCategory.OPERATIONS, "Queue item is pending. Not creating a new one. %s:\"%s\"",
                        _taskType, operationCreator.getStringForLogging());
                // Return the existing operation (pending or running) only when it is requested immediately.
                OperationTaskQueueItem pendingOperationItem = createOperationImmediately ? _pendingOperations.get(key) : null;
                // Taking the item out of the inactive queue keeps the scheduler from running it as
                // well, since the caller will run the returned operation. If it was already
                // polled, remove returns false and the caller gets the same Operation instance,
                // because getOperation creates it only once.
                if (pendingOperationItem != null && _inactiveOperationQueue.remove(pendingOperationItem)) {
                    DpsLog.v(DpsLogCategory.OPERATIONS, "Queue item has not been started. Removing item from inactive " +
                            "queue before we return an immediate operation. %s:\"%s\"",
                            _taskType, operationCreator.getStringForLogging());
                }
                // A non-immediate request for a pending key gets null, and the existing item runs
                // as already scheduled.
                return pendingOperationItem == null ? null : pendingOperationItem.getOperation();
            } else if (isOperationBeingThrottled(key)) {
                // throttled
                long remainingSeconds = (_taskType.getThrottleDurationNs() - (_timeUtils.getElapsedRealtimeNanos() - _throttledObjects.get(key).startTimeNs)) / 1000000000L;
                if (remainingSeconds == 0) {
                    remainingSeconds = 0;
                }
                // Integer division truncates. With a 70 s window that started 12.5 s ago, (70e9 -
                // 12.5e9) / 1e9 logs 57.
                DpsLog.v(DpsLogCategory.OPERATIONS, "Ignoring Operation request. Operation is being throttled for %d more seconds. %s:\"%s\"",
                        remainingSeconds, _taskType, operationCreator.getStringForLogging());
                // A throttled request is dropped, not deferred, and nothing is queued for the key.
                return null;
            }

            // create item
            queueItem = new OperationTaskQueueItem(key, operationCreator, new Signal.Handler<Operation>() {
                // Called with null when the creator produced no operation, and otherwise through
                // the removed signal registered in getOperation.
                @Override
                public void onDispatch(Operation event) {
                    // Completed or never-created items leave the pending map but keep their
                    // throttle entry, so the key stays throttled until the window from its start
                    // passes.
                    if (event == null || event.getState() == OperationState.COMPLETED) {
                        synchronized (OperationTaskQueue.this) {
                            _pendingOperations.remove(key);
                            DpsLog.v(DpsLogCategory.OPERATIONS, "Completed operation. %s:\"%s\"",
                                    _taskType, operationCreator.getStringForLogging());
                        }
                    } else {
                        // Every end state other than COMPLETED lands here, and the state is read
                        // before the lock is taken.
                        OperationState stateWhenCompleted = event.getState();
                        synchronized (OperationTaskQueue.this) {
                            // The key is absent when cancelOperation has already removed it.
                            if (_pendingOperations.containsKey(key)) {
                                OperationTaskQueueItem completedOperationItem = _pendingOperations.remove(key);
                                if (completedOperationItem != null) {
                                    // Ensure that it was removed from the queue
                                    _inactiveOperationQueue.remove(completedOperationItem);

                                    // Add failed operations whose failure was not terminal to the failed retry queue
                                    if (stateWhenCompleted == OperationState.FAILED &&
                                            _taskType.isRetryNonTerminalFailuresEnabled()) {
                                        // retryFailedOperationsIfNecessary later re-requests this
                                        // item with the same key and creator.
                                        _failedRetryOperationQueue.add(completedOperationItem);
                                    }
                                }

                                // Operations that did not complete are no longer throttled.
                                if (_isThrottlingEnabled) {
                                    // An operation that did not complete loses its throttle entry,
                                    // so a new request for the key is accepted at once.
                                    _throttledQueue.remove(completedOperationItem);
                                    _throttledObjects.remove(key);
                                }
                            }
                            DpsLog.v(DpsLogCategory.OPERATIONS, "Operation completed with status %s. %s:\"%s\"",
                                    stateWhenCompleted, _taskType, operationCreator.getStringForLogging());
                        }
                    }
                }
            }, _timeUtils) {
                @Override
                void onStartTimeChanged() {
                    // Called from getOperation once startTimeNs is set. A PriorityQueue does not
                    // reorder itself when an element's ordering changes, so the item is removed
                    // and offered again.
                    if (_isThrottlingEnabled) {
                        // Adjust its position in the throttle heap
                        synchronized (OperationTaskQueue.this) {
                            _throttledQueue.remove(this);
                            _throttledQueue.offer(this);
                        }
                    }
                }
            };

            // add to queues
            _pendingOperations.put(key, queueItem);
            // New items enter unstarted (startTimeNs -1) and sort to the end of the heap until
            // they start.
            if (_isThrottlingEnabled) {
                _throttledQueue.offer(queueItem);
                _throttledObjects.put(key, queueItem);
            }
        }

        // Scheduling happens outside the lock.
        Operation actualOperation = null;
        // The immediate path never enqueues the item. The caller runs the operation itself, and it
        // may be null if the creator returned none.
        if (createOperationImmediately) {
            actualOperation = queueItem.getOperation();
        } else {
            // The scheduler later calls run(), which creates the operation through getOperation.
            _scheduler.schedule(queueItem);
        }

        return actualOperation;
    }

    /**
     * Attempts to cancel an operation. This is a best effort cancel. This will only cancel the
     * operation if it the operation is not yet running (i.e., still waiting in the queue).
     * Canceling an operation that is not running also has the effect of removing the operation from the throttle queue.
     * This makes it possible to create a new request for a previously canceled operation, effectively bypassing the
     * throttle mechanism.
     *
     * @param key Key of the operation to cancel.
     */
    public synchronized void cancelOperation(Object key) {
        // If the operation is pending execution, attempt to remove it from the queue
        if (_pendingOperations.containsKey(key)) {
            OperationTaskQueueItem operationItem = _pendingOperations.remove(key);
            if (operationItem != null) {
                DpsLog.d(DpsLogCategory.OPERATIONS, "Cancelling operation request for %s:\"%s\"",
                        _taskType, operationItem.builder.getStringForLogging());
                // If the scheduler already polled the item, this does nothing and the operation
                // still runs.
                _inactiveOperationQueue.remove(operationItem);

                // Guarded because the retry queue is null when retries are disabled.
                if (_taskType.isRetryNonTerminalFailuresEnabled()) {
                    _failedRetryOperationQueue.remove(operationItem);
                }

                // If the task is not yet running, remove the operation from the throttle queue too.
                // This lets a new task for it be created instead of resubmitting the old one.
                if (_isThrottlingEnabled && operationItem.startTimeNs == -1L) {
                    // Started items keep their throttle entry, so cancelling after the start does
                    // not skip the throttle window.
                    _throttledQueue.remove(operationItem);
                    _throttledObjects.remove(key);
                }
            }
        }
    }

    /*
     * Returns true if the operation with the specified key is being throttled - i.e., it was started too recently.
     *
     * Caller must have lock when invoking this method.
     */
    private synchronized boolean isOperationBeingThrottled(Object key) {
        if (_isThrottlingEnabled) {
            // Expired entries are dropped first, so a key whose window has passed is accepted.
            cleanupThrottleQueue();
            if (_throttledObjects.containsKey(key)) {
                return true;
            }
        }
        return false;
    }

    /*
     * Removes all the items from the throttle queue whose throttle duration has expired.
     *
     * Caller must have lock when invoking this method.
     */
    private synchronized void cleanupThrottleQueue() {
        while (!_throttledQueue.isEmpty()) {
            OperationTaskQueueItem item = _throttledQueue.peek();
            // Unstarted items sort last, so reaching one means no started items remain to check.
            if (item.startTimeNs == -1L) {
                break;
            }
            long delta = _timeUtils.getElapsedRealtimeNanos() - item.startTimeNs;
            // The comparison is strict: with a 10 s duration, a delta of exactly 10 s still
            // throttles.
            if (delta > _taskType.getThrottleDurationNs()) {
                DpsLog.v(DpsLogCategory.OPERATIONS, "Duration since last operation %d is " +
                        "greater than throttle duration %d. No longer preventing operation %s:\"%s\"",
                        delta, _taskType.getThrottleDurationNs(), _taskType,
                        item.builder.getStringForLogging());
                _throttledQueue.poll();
                _throttledObjects.remove(item.key);
            } else {
                // The head holds the oldest start time, so if it is still inside the window, every
                // later item is too.
                break;
            }
        }
    }

    public OperationTaskType getOperationTaskType() {
        return _taskType;
    }

    /*  package */ void retryFailedOperationsIfNecessary() {
        if (_taskType.isRetryNonTerminalFailuresEnabled()) {
            LinkedList<OperationTaskQueueItem> failedRetryOperationQueueCopy;
            synchronized (this) {
                DpsLog.d(DpsLogCategory.OPERATIONS, "Retrying %d operations of type %s",
                        _failedRetryOperationQueue.size(), _taskType);
                // Copying and clearing under the lock lets requestOperation, which takes the same
                // lock, run outside it. Items that fail again are added back for the next retry.
                failedRetryOperationQueueCopy = new LinkedList<>(_failedRetryOperationQueue);
                _failedRetryOperationQueue.clear();
            }
            for (OperationTaskQueueItem lastFailedOperation : failedRetryOperationQueueCopy) {
                // Each key is re-queued, not run immediately. A key that is pending again is
                // skipped, and failed items have already had their throttle entry removed.
                requestOperation(lastFailedOperation.key, lastFailedOperation.builder, false);
            }
        }
    }
}
