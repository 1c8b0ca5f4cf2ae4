/*
 * Runs a bucket of child operations at the same time. doWork first publishes any initial progress.
 * It then submits each item that needs work, hooks the child's state signal, records the child
 * under the bucket's lock and brings the child up to date with a cancel or pause already
 * requested. It then waits on every child in submission order. The bucket's lock guards _children
 * and _downloadProgress, while the listener map is guarded by itself. Pause, resume and cancel act
 * on copies of the child list, so they can run while doWork is still adding children.
 */
package com.adobe.symposium2017.operation;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.operation.exceptions.OperationException;
import com.adobe.symposium2017.signal.Signal;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Runs the child operations from getItems() side by side: every item that needs work is submitted
 * (and so started) at once, then the bucket waits for all of them. Pause, resume and cancel go to
 * every child. The file downloads of the children report their bytes to the bucket, whose
 * progress is their total. The first failed child's throwable fails the bucket once all children
 * are done.
 */
public abstract class OperationBucket extends Operation<OperationProgress>
{
    /**
     * Only doWork appends to this list, under the bucket's monitor; every reader takes a copy
     * through getChildren.
     */
    private final List<Operation<OperationProgress>> _children = new ArrayList<>();
    /**
     * Each owner has one listener, so adding again for the same owner replaces it. Because the
     * keys are weak, a listener also disappears once its owner is garbage-collected.
     */
    private final WeakHashMap<Object, OperationChildItemListener> _listeners = new WeakHashMap<>();
    /**
     * Set from getInitialDownloadProgress, or created at zero by the first byte report; guarded by
     * the bucket's monitor.
     */
    private FileListDownloadProgress _downloadProgress = null;

    /**
     * Iterates a copy of the listeners taken under the map's lock, so listener calls run without
     * that lock and may add or remove listeners.
     */
    private final Signal.Handler<Operation<OperationProgress>> _stateChangeHandler = new Signal.Handler<Operation<OperationProgress>>()
    {
        @Override
        public void onDispatch(Operation<OperationProgress> operation)
        {
            List<OperationChildItemListener> listeners;
            synchronized (_listeners)
            {
                listeners = new ArrayList<>(_listeners.values());
            }
            for (OperationChildItemListener listener : listeners)
                listener.onOperationChildItemStateChange(operation, operation.getState());
        }
    };

    /**
     * Every child shares this listener, so all deltas go into one progress object. The lock covers
     * only the lazy creation; addProgress and updateProgress run outside it.
     */
    private final FileListDownloadOperation.DownloadTaskProgressListener _progressListener = new FileListDownloadOperation.DownloadTaskProgressListener()
    {
        @Override
        public void onDownloadProgress(long currentDelta, long maxDelta)
        {
            FileListDownloadProgress progress;
            synchronized (OperationBucket.this)
            {
                if (_downloadProgress == null)
                    _downloadProgress = new FileListDownloadProgress(0);
                progress = _downloadProgress;
            }
            progress.addProgress(currentDelta, maxDelta);
            updateProgress(progress);
        }
    };

    public OperationBucket()
    {
        super(false);
        // These flags let the pause and cancel overrides below accept calls and forward them to
        // the children.
        _isPausable = true;
        _isCancelable = true;
    }

    /**
     * Null entries are skipped by doWork.
     */
    protected abstract OperationBucketItem[] getItems();

    /**
     * @return the progress the bucket starts from, or null to start from nothing
     */
    protected abstract FileListDownloadProgress getInitialDownloadProgress();

    /**
     * Called from triggerCompletion when the bucket ends ACTIVE or PAUSED.
     */
    protected abstract void onOperationSuccess();

    protected abstract void onOperationFailure();

    /**
     * Replays the current state of every child already recorded, so a listener added late still
     * learns about children started earlier.
     */
    public void addOperationChildItemListener(Object owner, OperationChildItemListener listener)
    {
        synchronized (_listeners)
        {
            _listeners.put(owner, listener);
        }
        for (Operation<OperationProgress> child : getChildren())
            listener.onOperationChildItemStateChange(child, child.getState());
    }

    public void removeOperationChildItemListener(Object owner)
    {
        synchronized (_listeners)
        {
            _listeners.remove(owner);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void doWork() throws Throwable
    {
        // Published before any child starts, so the reported total continues from stored progress
        // instead of zero.
        FileListDownloadProgress initialProgress = getInitialDownloadProgress();
        if (initialProgress != null)
        {
            synchronized (this)
            {
                _downloadProgress = initialProgress;
            }
            updateProgress(initialProgress);
        }

        for (OperationBucketItem item : getItems())
        {
            if (item == null || !item.needsToPerformOperation())
                continue;
            // Checked before each submission, so an interruption stops the loop before more
            // children start.
            checkForInterruption();

            Operation<OperationProgress> child = item.submitOperation(_progressListener);
            if (child == null)
                continue;
            // The handler is attached before the manual dispatch below, so no state change is lost
            // between them.
            child.getStateChangeSignal().add(_stateChangeHandler);
            synchronized (this)
            {
                _children.add(child);
            }
            _stateChangeHandler.onDispatch(child);
            // A cancel or pause issued earlier reached only the children present at that time; a
            // child added afterwards catches up here.
            if (isCancelRequested())
                child.cancel();
            else if (getState() == OperationState.PAUSED)
                child.pause();
        }

        Throwable failure = null;
        Operation<OperationProgress> failedChild = null;
        // Every child is awaited even after one fails, so no child is still running when the
        // bucket completes.
        for (Operation<OperationProgress> child : getChildren())
        {
            child.waitForCompletion();
            child.getStateChangeSignal().remove(_stateChangeHandler);
            // Only the first failed child in submission order is recorded.
            if (child.getState() == OperationState.FAILED && failedChild == null)
            {
                failedChild = child;
                failure = child.getThrowable();
            }
        }

        if (failedChild != null)
        {
            DpsLog.w(DpsLogCategory.OPERATIONS, "Child operation failed in %s: %s", this, failedChild);
            // The child's throwable becomes the bucket's failure. A child that failed without one
            // sets FAILED directly.
            if (failure != null)
                throw failure;
            setState(OperationState.FAILED);
            return;
        }
        checkForInterruption();
    }

    @Override
    public boolean cancel()
    {
        // Children are touched only when the bucket accepted the transition itself.
        if (!super.cancel())
            return false;
        for (Operation<OperationProgress> child : getChildren())
            child.cancel();
        return true;
    }

    @Override
    public boolean pause()
    {
        if (!super.pause())
            return false;
        for (Operation<OperationProgress> child : getChildren())
            child.pause();
        return true;
    }

    @Override
    public boolean resume()
    {
        if (!super.resume())
            return false;
        for (Operation<OperationProgress> child : getChildren())
            child.resume();
        return true;
    }

    @Override
    protected void triggerCompletion() throws OperationException
    {
        OperationState state = getState();
        // Other states, such as a cancel, call neither hook.
        if (state == OperationState.ACTIVE || state == OperationState.PAUSED)
            onOperationSuccess();
        else if (state == OperationState.FAILED)
            onOperationFailure();
        super.triggerCompletion();
    }

    private synchronized List<Operation<OperationProgress>> getChildren()
    {
        return new ArrayList<>(_children);
    }

    /**
     * One child of the bucket.
     */
    public abstract class OperationBucketItem
    {
        public abstract boolean needsToPerformOperation();

        /**
         * Creates and starts the child operation.
         *
         * @param listener to hand to the child's file downloads so the bucket sees their bytes
         * @return the started child, or null if there is nothing to wait for
         */
        public abstract Operation submitOperation(FileListDownloadOperation.DownloadTaskProgressListener listener) throws Exception;
    }
}
