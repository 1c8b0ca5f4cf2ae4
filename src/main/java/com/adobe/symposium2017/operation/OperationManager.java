/*
 * Keeps a registry of running operations keyed by id and routes operation requests to one task
 * queue per OperationTaskType. Ids are generated on the background executor ahead of need, so
 * registerOperation normally collects a value that is already computed. Operations enter the
 * registry through registerOperation and leave it through operationComplete, both under the write
 * lock. Low-priority queues are paused while at least one blocker is registered, and every queue
 * is asked to retry failed operations when the network reconnects or a CollectionActivity resumes.
 */
package com.adobe.symposium2017.operation;

import android.app.Activity;
import android.net.NetworkInfo;

import com.adobe.symposium2017.collectionview.CollectionActivity;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.signal.PropertyChange;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.signal.collection.SignalingHashMap;
import com.adobe.symposium2017.utils.ActivityLifecycleService;
import com.adobe.symposium2017.utils.NetworkUtils;
import com.adobe.symposium2017.utils.TimeUtils;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The OperationManager class is used to keep track of currently scheduled and executing Operations.
 * It also provides a global registry mapping Operation ids to Operations.
 */
@Singleton
public class OperationManager
{
    // Operation id to Operation map provides operation registry
    private ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
    private Lock _readLock = _lock.readLock();
    private Lock _writeLock = _lock.writeLock();
    private SignalingHashMap<String, Operation<?>> _currentOperations = new SignalingHashMap<String, Operation<?>>();

    final private BackgroundExecutor _executor;
    /**
     * Holds the next id, computed in the background; replaced with a fresh task each time one is
     * taken.
     */
    private FutureTask<String> _uuidRequest = null;
    private Callable<String> _uuidCallable = new Callable<String>()
    {
        @Override
        public String call() throws Exception
        {
            // Ids are "Native-" followed by a random UUID string.
            return "Native-" + UUID.randomUUID();
        }
    };

    /**
     * Filled in the constructor with one queue per OperationTaskType value, so a lookup by type
     * finds a queue.
     */
    private final Map<OperationTaskType, OperationTaskQueue> _taskQueues = new HashMap<>();
    /**
     * Distinct blocker objects; low-priority queues stay paused while this set is non-empty.
     */
    private final Set<Object> _operationBlockers = new HashSet<>();


    private final Signal.Handler<PropertyChange<NetworkUtils>> _networkChangedHandler = new Signal.Handler<PropertyChange<NetworkUtils>>()
    {
        @Override
        public void onDispatch(PropertyChange<NetworkUtils> data)
        {
            NetworkInfo oldValue = (NetworkInfo) data.getOldValue();
            NetworkInfo newValue = (NetworkInfo) data.getNewValue();
            // Retries only on the transition from offline or unknown to connected, not on every
            // change while already connected.
            if ((oldValue == null || !oldValue.isConnected())
                    && newValue != null && newValue.isConnected())
            {
                DpsLog.d(DpsLogCategory.OPERATIONS, "We're back online. Retrying operations if necessary.");

                retryFailedOperationsIfNecessary();
            }
        }
    };
    private final Signal.Handler<Activity> _activityResumedHandler = new Signal.Handler<Activity>()
    {
        @Override
        public void onDispatch(Activity data)
        {
            // Only resumes of a CollectionActivity trigger a retry.
            if (data instanceof CollectionActivity)
            {
                DpsLog.d(DpsLogCategory.OPERATIONS, "Activity resumed. Retrying operations if necessary.");

                retryFailedOperationsIfNecessary();
            }
        }
    };


    @Inject
    public OperationManager(BackgroundExecutor executor, NetworkUtils networkUtils, ActivityLifecycleService activityLifecycleService, TimeUtils timeUtils)
    {
        _executor = executor;
        // Starts computing the first id at once so the first registration need not wait.
        _uuidRequest = new FutureTask<String>(_uuidCallable);
        _executor.execute(_uuidRequest);

        networkUtils.getNetworkChangedSignal().add(_networkChangedHandler);
        activityLifecycleService.getActivityResumedSignal().add(_activityResumedHandler);


        // Example: an enum with three values yields three queues, all sharing the same executor
        // and TimeUtils.
        for (OperationTaskType ott : OperationTaskType.values())
            _taskQueues.put(ott, new OperationTaskQueue(ott, executor, timeUtils));
    }

    void registerOperation(Operation<?> operation)
    {
        // We store all of our operations in a lookup by OperationId
        _writeLock.lock();
        try
        {
            // Operations without an id get one here; if generation is interrupted or fails, the
            // error is logged and the operation is stored under the id it still has.
            if (operation.getId() == null)
            {
                try
                {
                    operation.setId(generateOperationId());
                }
                catch (InterruptedException e)
                {
                    DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected InterruptionException when generating Operation ID");
                }
                catch (ExecutionException e)
                {
                    DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected ExecutionException when generating Operation ID");
                }
            }
            // A second registration with the same id replaces the earlier entry.
            _currentOperations.put(operation.getId(), operation);
        }
        finally
        {
            _writeLock.unlock();
        }
    }

    void operationComplete(Operation<?> operation)
    {
        _writeLock.lock();
        try
        {
            _currentOperations.remove(operation.getId());
        }
        finally
        {
            _writeLock.unlock();
        }
    }

    /**
     * Returns the precomputed id, waiting if it is still being computed; the finally step
     * schedules the next id even when get throws, so a failed task is never handed out again.
     */
    private String generateOperationId() throws InterruptedException, ExecutionException
    {
        try
        {
            return _uuidRequest.get();
        }
        finally
        {
            _uuidRequest = new FutureTask<String>(_uuidCallable);
            _executor.execute(_uuidRequest);
        }
    }

    public Operation requestOperation(OperationTaskType type, Object owner, OperationCreator operationCreator, boolean createOperationImmediately)
    {
        // Disabled types yield null instead of a queued operation.
        if (!type.isEnabled())
            return null;

        OperationTaskQueue taskQueue;
        synchronized (this)
        {
            taskQueue = _taskQueues.get(type);
        }
        return taskQueue.requestOperation(owner, operationCreator, createOperationImmediately);
    }

    public void cancelOperation(OperationTaskType type, Object owner)
    {
        OperationTaskQueue taskQueue;
        synchronized (this)
        {
            taskQueue = _taskQueues.get(type);
        }
        taskQueue.cancelOperation(owner);
    }

    public void registerBlockerOnLowPriorityOperations(Object blocker)
    {
        synchronized (this)
        {
            // Set.add returns false for a blocker already present, so only the first distinct
            // blocker pauses the queues; with blockers A then B, A pauses the low-priority queues
            // and B changes nothing.
            if (_operationBlockers.add(blocker) && _operationBlockers.size() == 1)
            {
                DpsLog.d(DpsLogCategory.OPERATIONS, "We have an operation blocker. Preventing new low-priority operations from being started.");

                for (OperationTaskQueue queue : _taskQueues.values())
                    if (queue.getOperationTaskType().isLowPriority())
                        queue.pause();
            }
        }
    }

    public void unregisterBlockerOnLowPriorityOperations(Object blocker)
    {
        synchronized (this)
        {
            // Resumes only when the last blocker leaves; removing an unknown blocker does nothing.
            if (_operationBlockers.remove(blocker) && _operationBlockers.isEmpty())
            {
                DpsLog.d(DpsLogCategory.OPERATIONS, "All operation blockers have been removed. No longer preventing low-priority operations from starting.");

                for (OperationTaskQueue queue : _taskQueues.values())
                    if (queue.getOperationTaskType().isLowPriority())
                        queue.resume();
            }
        }
    }

    /**
     * Each queue decides for itself whether anything needs retrying.
     */
    private void retryFailedOperationsIfNecessary()
    {
        for (OperationTaskQueue queue : _taskQueues.values())
            queue.retryFailedOperationsIfNecessary();
    }
}
