/*
 * Runs a sequence of child operations one after another inside a single parent operation. doWork
 * gets the items from getItems, skips null items and items that report no work, submits each
 * remaining item's operation and blocks until it finishes. While a child runs, its state changes
 * are relayed to the listeners registered per owner, and its progress becomes this list's
 * progress. Cancel, pause and resume on the parent are forwarded to the child held in
 * _currentOperation, which is installed under the same monitor.
 */
package com.adobe.symposium2017.operation;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.signal.Signal;

import java.util.WeakHashMap;
import java.util.concurrent.CancellationException;

public abstract class OperationList extends Operation<OperationProgress>
{
    /**
     * Child operation being waited on; doWork assigns it under synchronized(this), and cancel,
     * pause, resume and new listeners read it under that monitor.
     */
    private Operation<OperationProgress> _currentOperation = null;

    /**
     * Keyed weakly by owner, so an entry disappears once its owner is garbage-collected; each
     * owner holds at most one listener, and a second add for the same owner replaces the first.
     */
    private final WeakHashMap<Object, OperationChildItemListener> _listeners = new WeakHashMap<Object, OperationChildItemListener>();

    private final Signal.Handler<Operation<OperationProgress>> _stateChangeHandler = new Signal.Handler<Operation<OperationProgress>>()
    {
        @Override
        public void onDispatch(Operation<OperationProgress> operation)
        {
            // State is read once, so every listener in this dispatch sees the same value.
            OperationState state = operation.getState();

            synchronized(_listeners)
            {
                for (OperationChildItemListener listener : _listeners.values())
                    listener.onOperationChildItemStateChange(operation, state);
            }
        }
    };

    /**
     * Mirrors the child's progress onto this list; a null dispatch clears it, which doWork sends
     * after each child finishes.
     */
    private final Signal.Handler<Operation<OperationProgress>> _progressChangeHandler = new Signal.Handler<Operation<OperationProgress>>()
    {
        @Override
        public void onDispatch(Operation<OperationProgress> data)
        {
            updateProgress(data == null ? null : data.getProgress());
        }
    };

    public OperationList()
    {
        super(false);
        // A list can always be paused and cancelled, because those calls are relayed to whichever
        // child is running.
        _isPausable = true;
        _isCancelable = true;
    }

    public void addOperationChildItemListener(Object owner, OperationChildItemListener listener)
    {
        synchronized(_listeners)
        {
            _listeners.put(owner, listener);
        }

        Operation<OperationProgress> currentOperation; // don't fire the listener inside the locks
        synchronized (this)
        {
            currentOperation = _currentOperation;
        }
        // Replays the running child's state so a listener added mid-run learns it at once instead
        // of waiting for the next change.
        if (currentOperation != null)
            listener.onOperationChildItemStateChange(currentOperation, currentOperation.getState());
    }

    public void removeOperationChildItemListener(Object owner)
    {
        synchronized(_listeners)
        {
            _listeners.remove(owner);
        }
    }

    @Override
    public boolean cancel()
    {
        // The child is touched only when the parent's own cancel succeeded; holding the monitor
        // means doWork has either already published the child here, or will see the cancellation
        // in its second check and cancel the child itself.
        if (super.cancel())
        {
            synchronized (this)
            {
                if (_currentOperation != null)
                    _currentOperation.cancel();
            }

            return true;
        }

        return false;
    }

    @Override
    public boolean pause()
    {
        // Same pattern as cancel: the running child is paused only if the parent accepted the
        // pause.
        if (super.pause())
        {
            synchronized (this)
            {
                if (_currentOperation != null)
                    _currentOperation.pause();
            }

            return true;
        }

        return false;
    }

    @Override
    public boolean resume()
    {
        // Same pattern as cancel: the running child is resumed only if the parent accepted the
        // resume.
        if (super.resume())
        {
            synchronized (this)
            {
                if (_currentOperation != null)
                    _currentOperation.resume();
            }

            return true;
        }

        return false;
    }

    @Override
    public void doWork() throws Throwable
    {
        OperationListItem[] operationItems = getItems();
        for (OperationListItem item : operationItems)
        {
            if (item == null || !item.needsToPerformOperation())
                continue;
            
            // An interruption stops the loop here, before the next operation is submitted.
            checkForInterruption();

            Operation<OperationProgress> nextOperation = item.submitOperation();

            // The second check under the monitor covers the gap between submitting and publishing
            // the child: a cancel arriving in between finds no child to cancel, so the
            // just-submitted operation is cancelled here before rethrowing.
            synchronized(this)
            {
                try
                {
                    checkForInterruption();
                }
                catch (CancellationException exception)
                {
                    if (nextOperation != null)
                        nextOperation.cancel();
                    throw exception;
                }

                _currentOperation = nextOperation;
            }

            if (_currentOperation != null)
            {
                // The handler is added before the immediate dispatch, so a state reached before
                // registration is still reported and later states arrive through the signal.
                _currentOperation.getStateChangeSignal().add(_stateChangeHandler);
                _stateChangeHandler.onDispatch(_currentOperation);

                _currentOperation.getProgressSignal().add(_progressChangeHandler);
                _progressChangeHandler.onDispatch(_currentOperation);

                // Blocks this worker until the child finishes; pause and cancel reach the child
                // meanwhile through _currentOperation.
                _currentOperation.waitForCompletion();

                // Handlers come off before the next child is installed, so a finished child can no
                // longer drive this list's listeners or progress.
                _currentOperation.getStateChangeSignal().remove(_stateChangeHandler);
                _currentOperation.getProgressSignal().remove(_progressChangeHandler);
                _progressChangeHandler.onDispatch(null);

                // The item is told about the failure first; if it says the failure isn't terminal,
                // the loop goes on with the next item.
                if (_currentOperation.getState() == OperationState.FAILED)
                {
                    item.onFailure(_currentOperation);
                    if (item.isFailureTerminal())
                    {
                        // A child's throwable is rethrown out of doWork; only when there is none
                        // is the failure logged and this list set to FAILED directly, and in both
                        // cases the remaining items are skipped.
                        if (_currentOperation.getThrowable() != null)
                            throw _currentOperation.getThrowable();

                        DpsLog.e(DpsLogCategory.OPERATIONS, "Operation failed %s", _currentOperation);

                        setState(OperationState.FAILED);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Read once per doWork run; entries may be null.
     */
    abstract protected OperationListItem[] getItems();

    /**
     * Inner class, so each item belongs to an enclosing OperationList; it decides whether its step
     * must run, how to start it, and how a failure is handled.
     */
    public abstract class OperationListItem
    {
        abstract public boolean needsToPerformOperation();

        abstract public Operation<OperationProgress> submitOperation() throws Exception;

        public void onFailure(Operation o) throws Exception
        {
            // NOTE Subclasses can override if they need to handle failure.
        }

        /**
         * By default a failure of this item ends the whole list; returning false lets the list
         * continue.
         */
        public boolean isFailureTerminal()
        {
            return true;
        }
    }
}
