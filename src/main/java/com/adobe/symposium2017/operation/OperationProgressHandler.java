/*
 * Coalesces progress signals from an operation into at most one pending update. onDispatch posts
 * the update runnable only when none is pending; the runnable clears the flag, reads the
 * operation's progress and passes it to setProgress. Subclasses supply the operation, where
 * runnables run, and how progress is shown.
 */
package com.adobe.symposium2017.operation;

import com.adobe.symposium2017.signal.Signal;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class OperationProgressHandler implements Signal.Handler<Operation<OperationProgress>>
{
    private final AtomicBoolean _needsProgressUpdate = new AtomicBoolean(false);
    private final Runnable _updateProgressRunnable = new Runnable()
    {
        @Override
        public synchronized void run()
        {
            if (_needsProgressUpdate.getAndSet(false))
            {
                Operation<OperationProgress> operation = getOperation();
                if (operation != null)
                {
                    // Stays -1 for states other than completed or active, and a negative value
                    // never reaches setProgress, so the last shown value stays; completed and
                    // determinate gives 1.0, while active uses getProgressPercent cast to float.
                    float progress = -1.0f;
                    if (operation.getState() == OperationState.COMPLETED && isDeterminate())
                    {
                        progress = 1.0f;
                    }
                    else if (operation.isActive())
                    {
                        OperationProgress progressData = operation.getProgress();

                        if (progressData == null)
                            progress = -1.0f;
                        else
                            progress = (float) progressData.getProgressPercent();
                    }

                    if (progress >= 0.0f)
                        setProgress(progress);
                }
            }
        }
    };

    @Override
    public void onDispatch(Operation<OperationProgress> data)
    {
        // Example: three dispatches before the runnable runs post it once, and that single run
        // reads the latest progress.
        if (!_needsProgressUpdate.getAndSet(true))
        {
                postRunnable(_updateProgressRunnable);
        }
    }

    public void setNeedsProgressUpdate()
    {
        _needsProgressUpdate.set(true);
        // Posts even when an update is already pending; the extra run finds the flag cleared and
        // does nothing.
        postRunnable(_updateProgressRunnable);
    }

    protected boolean isDeterminate()
    {
        return true;
    }

    protected abstract Operation<OperationProgress> getOperation();

    protected abstract void setProgress(float v);

    protected abstract void postRunnable(Runnable runnable);
}
