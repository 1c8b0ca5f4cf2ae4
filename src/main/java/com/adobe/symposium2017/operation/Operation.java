package com.adobe.symposium2017.operation;

import com.adobe.symposium2017.ViewerExceptionCode;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.operation.exceptions.OperationException;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.utils.ModificationKey;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

import javax.inject.Inject;

/**
 * A unit of background work. It is built by OperationFactory (injected, postConstruct, setOwner),
 * started once on an executor or on the caller's thread (run), and ends COMPLETED, FAILED (with
 * its throwable) or CANCELLED. Pause and cancel are cooperative: doWork polls
 * checkForInterruption. State, progress, work-done and removed changes are reported through
 * signals; the removed signal fires last, once the operation has left its owner and the manager.
 *
 * @param <P> the progress type
 */
public abstract class Operation<P>
{
    private static final SignalFactory SIGNAL_FACTORY = new SignalFactory();

    @Inject
    protected OperationManager _operationManager;

    @Inject
    BackgroundExecutor _operationExecutor;

    protected boolean _isCancelable = false;
    protected boolean _isPausable = false;

    /**
     * Key handed over by the owner when a state-changing operation registers with it; the model
     * accepts changes only with this key.
     */
    protected ModificationKey _key = null;

    /**
     * Package visible for OperationOwnerDelegate's log line.
     */
    OperationOwner _owner = null;

    private final boolean _isStateChanging;
    private String _id = null;
    private boolean _isRegisteredWithManager = false;
    private boolean _isRegisteredWithOwner = false;
    private boolean _isStarted = false;
    private boolean _isCancelRequested = false;
    private volatile OperationState _state = OperationState.INITIALIZED;
    private volatile Throwable _throwable = null;
    private volatile P _progress = null;
    /**
     * The operation itself: waiting while paused then releases the lock that OperationList.doWork
     * holds around checkForInterruption, so a pause, resume or cancel can still reach the list.
     */
    private final Object _pauseLock = this;
    private final CountDownLatch _completionLatch = new CountDownLatch(1);

    private final SignalFactory.SignalImpl<Operation<P>> _stateChangeSignal = SIGNAL_FACTORY.createSignal();
    private final SignalFactory.SignalImpl<Operation<P>> _progressSignal = SIGNAL_FACTORY.createSignal();
    private final SignalFactory.SignalImpl<Operation<P>> _workDoneSignal = SIGNAL_FACTORY.createSignal();
    private final SignalFactory.SignalImpl<Operation<P>> _removedSignal = SIGNAL_FACTORY.createSignal();

    /**
     * Thrown when an operation is started a second time.
     */
    public static class DoubleStartException extends RuntimeException
    {
        public DoubleStartException(String message)
        {
            super(message);
        }
    }

    /**
     * @param isStateChanging true if the operation changes its owner's state; an owner accepts
     *                        only one such operation at a time and gives it the modification key
     */
    protected Operation(boolean isStateChanging)
    {
        _isStateChanging = isStateChanging;
    }

    protected abstract void doWork() throws Throwable;

    /**
     * Text appended to the worker thread's name while the operation runs.
     */
    protected String getThreadDescription()
    {
        return "";
    }

    /**
     * Called by the factory once the graph has injected the operation: registers it with the
     * OperationManager, which gives it its id.
     */
    public void postConstruct()
    {
        registerWithManager();
    }

    public void setOwner(OperationOwner owner)
    {
        setOwner(owner, false);
    }

    /**
     * @param registerNow true to register with the owner at once, so the owner reports this
     *                    operation (as its current state-changing one) before it starts;
     *                    otherwise it registers when it starts.
     */
    public void setOwner(OperationOwner owner, boolean registerNow)
    {
        synchronized (this)
        {
            _owner = owner;
        }
        if (!registerNow)
            return;
        try
        {
            registerWithOwner(false);
        }
        catch (InterruptedException | OperationException e)
        {
            // Only a waiting registration throws.
        }
    }

    void provideKey(ModificationKey key)
    {
        _key = key;
    }

    public String getId()
    {
        return _id;
    }

    void setId(String id)
    {
        _id = id;
    }

    public boolean isStateChanging()
    {
        return _isStateChanging;
    }

    public OperationState getState()
    {
        return _state;
    }

    /**
     * @return true while started and not yet finished (ACTIVE or PAUSED)
     */
    public boolean isActive()
    {
        OperationState state = _state;
        return state == OperationState.ACTIVE || state == OperationState.PAUSED;
    }

    /**
     * @return true once COMPLETED, FAILED or CANCELLED
     */
    public boolean isDone()
    {
        OperationState state = _state;
        return state == OperationState.COMPLETED || state == OperationState.FAILED || state == OperationState.CANCELLED;
    }

    public Throwable getThrowable()
    {
        return _throwable;
    }

    public P getProgress()
    {
        return _progress;
    }

    public Signal<Operation<P>> getStateChangeSignal()
    {
        return _stateChangeSignal;
    }

    public Signal<Operation<P>> getProgressSignal()
    {
        return _progressSignal;
    }

    /**
     * Dispatched after doWork returned without failure, before completion is triggered.
     */
    public Signal<Operation<P>> getWorkDoneSignal()
    {
        return _workDoneSignal;
    }

    /**
     * Dispatched once the operation has finished and left its owner and the manager.
     */
    public Signal<Operation<P>> getRemovedSignal()
    {
        return _removedSignal;
    }

    protected void updateProgress(P progress)
    {
        _progress = progress;
        _progressSignal.dispatch(this);
    }

    protected void setState(OperationState state)
    {
        synchronized (_pauseLock)
        {
            if (_state == state)
                return;
            _state = state;
            _pauseLock.notifyAll();
        }
        _stateChangeSignal.dispatch(this);
    }

    protected void setState(OperationState state, Throwable throwable)
    {
        _throwable = throwable;
        setState(state);
    }

    /**
     * Starts the operation on the background executor (or a thread of its own if it was never
     * injected).
     */
    public void start()
    {
        start(_operationExecutor);
    }

    public void start(Executor executor)
    {
        if (!markStarted())
            throw new DoubleStartException("Operation already started: " + this);

        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                execute();
            }
        };
        if (executor != null)
            executor.execute(runnable);
        else
            new Thread(runnable).start();
    }

    /**
     * Runs the operation on the calling thread. A second start is only logged.
     */
    public void run()
    {
        if (markStarted())
            execute();
        else
            DpsLog.v(DpsLogCategory.OPERATIONS, "Operation already started, not running it again: %s", this);
    }

    /**
     * Blocks until the operation is done.
     *
     * @throws OperationException if the operation was never started and so would never finish
     */
    public void waitForCompletion() throws InterruptedException, OperationException
    {
        synchronized (this)
        {
            if (!_isStarted)
                throw new OperationException(ViewerExceptionCode.UNKNOWN_ERROR, "Waiting for an operation that was never started: " + this);
        }
        _completionLatch.await();
    }

    /**
     * @return true if a cancel was requested; an operation not yet started ends at once
     */
    public boolean cancel()
    {
        boolean finishNow;
        synchronized (this)
        {
            if (!_isCancelable || _isCancelRequested || isDone())
                return false;
            _isCancelRequested = true;
            finishNow = !_isStarted;
            _isStarted = true;
        }
        synchronized (_pauseLock)
        {
            _pauseLock.notifyAll();
        }
        if (finishNow)
        {
            setState(OperationState.CANCELLED);
            finish();
        }
        return true;
    }

    /**
     * Pauses a pausable operation at its next interruption check.
     */
    public boolean pause()
    {
        synchronized (this)
        {
            if (!_isPausable || _isCancelRequested)
                return false;
        }
        synchronized (_pauseLock)
        {
            OperationState state = _state;
            if (state != OperationState.ACTIVE && state != OperationState.INITIALIZED)
                return false;
            _state = OperationState.PAUSED;
            _pauseLock.notifyAll();
        }
        _stateChangeSignal.dispatch(this);
        return true;
    }

    /**
     * Resumes a paused operation; an operation that was never started is started.
     */
    public boolean resume()
    {
        boolean needsStart;
        synchronized (this)
        {
            needsStart = !_isStarted;
        }
        if (_state == OperationState.PAUSED)
            setState(needsStart ? OperationState.INITIALIZED : OperationState.ACTIVE);
        else if (!needsStart)
            return false;

        if (needsStart)
        {
            try
            {
                start();
            }
            catch (DoubleStartException e)
            {
                // Started by someone else in between.
            }
        }
        return true;
    }

    /**
     * Blocks while paused; throws CancellationException once a cancel was requested.
     */
    protected void checkForInterruption() throws InterruptedException
    {
        synchronized (_pauseLock)
        {
            while (_state == OperationState.PAUSED && !isCancelRequested())
                _pauseLock.wait();
        }
        if (isCancelRequested())
            throw new CancellationException("Operation cancelled: " + this);
    }

    protected synchronized boolean isCancelRequested()
    {
        return _isCancelRequested;
    }

    /**
     * Sets the final state (COMPLETED unless already FAILED or CANCELLED) and leaves the owner and
     * the manager. Subclasses that override it call super first, then read getState().
     */
    protected void triggerCompletion() throws OperationException
    {
        if (!isDone())
            setState(OperationState.COMPLETED);

        OperationOwner owner;
        synchronized (this)
        {
            owner = _isRegisteredWithOwner ? _owner : null;
        }
        if (owner != null)
            owner.operationComplete(this);
        if (_operationManager != null)
            _operationManager.operationComplete(this);
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + "[" + _id + ", " + _state + ", " + getThreadDescription() + "]";
    }

    private synchronized boolean markStarted()
    {
        if (_isStarted)
            return false;
        _isStarted = true;
        return true;
    }

    private void registerWithManager()
    {
        synchronized (this)
        {
            if (_isRegisteredWithManager || _operationManager == null)
                return;
            _isRegisteredWithManager = true;
        }
        _operationManager.registerOperation(this);
    }

    /**
     * A state-changing operation registers only once the owner's current one has ended: it waits
     * for it when wait is true, else (at creation) it leaves the registration to its start.
     */
    private void registerWithOwner(boolean wait) throws InterruptedException, OperationException
    {
        registerWithManager();
        OperationOwner owner;
        synchronized (this)
        {
            if (_isRegisteredWithOwner || _owner == null)
                return;
            owner = _owner;
        }
        while (true)
        {
            Operation<?> current = _isStateChanging ? owner.getCurrentStateChangingOperation() : null;
            if (current != null && current != this && !current.getId().equals(_id))
            {
                if (!wait)
                    return;
                // The owner's current one may be registered by its creator and not started yet.
                current._completionLatch.await();
                continue;
            }
            try
            {
                owner.registerOperation(this);
            }
            catch (IllegalArgumentException e)
            {
                continue; // another one registered in between
            }
            synchronized (this)
            {
                _isRegisteredWithOwner = true;
            }
            return;
        }
    }

    private void execute()
    {
        Thread thread = Thread.currentThread();
        String threadName = thread.getName();
        thread.setName(threadName + " " + getClass().getSimpleName() + " " + getThreadDescription());
        try
        {
            try
            {
                registerWithOwner(true);
                if (_state == OperationState.INITIALIZED)
                    setState(OperationState.ACTIVE);
                checkForInterruption();
                if (_state == OperationState.INITIALIZED)
                    setState(OperationState.ACTIVE);

                doWork();

                // A cancel that doWork did not turn into an exception still ends as CANCELLED.
                if (isCancelRequested() && !isDone())
                    setState(OperationState.CANCELLED);
                if (!isDone())
                    _workDoneSignal.dispatch(this);
            }
            catch (CancellationException e)
            {
                setState(OperationState.CANCELLED);
            }
            catch (Throwable t)
            {
                DpsLog.w(DpsLogCategory.OPERATIONS, t, "Operation failed: %s", this);
                setState(isCancelRequested() ? OperationState.CANCELLED : OperationState.FAILED, t);
            }
            finish();
        }
        finally
        {
            thread.setName(threadName);
        }
    }

    private void finish()
    {
        try
        {
            triggerCompletion();
        }
        catch (Throwable t)
        {
            DpsLog.e(DpsLogCategory.OPERATIONS, t, "Operation failed to complete: %s", this);
            if (!isDone())
                setState(OperationState.FAILED, t);
        }
        finally
        {
            if (!isDone())
                setState(OperationState.FAILED);
            _completionLatch.countDown();
            _removedSignal.dispatch(this);
        }
    }
}
