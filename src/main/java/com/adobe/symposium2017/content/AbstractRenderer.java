/*
 * Wraps a subclass's blocking render in a future that runs on a shared priority scheduler and
 * yields a reference-counted bitmap. renderAsync requires a load priority to be set first. It
 * creates and schedules a task only when none is pending, and hands the pending task to later
 * callers until that task succeeds, fails or is cancelled, which clears the slot. setLoadPriority
 * hands a pending task to the scheduler again under the new priority. The remaining methods are
 * default hooks that do nothing or report no support.
 */
package com.adobe.symposium2017.content;

import android.graphics.Rect;

import com.adobe.symposium2017.articlemodel.Dimension;
import com.adobe.symposium2017.articlemodel.HorizontalJustification;
import com.adobe.symposium2017.articlemodel.ScalingBehavior;
import com.adobe.symposium2017.articlemodel.VerticalJustification;
import com.adobe.symposium2017.image.RefCountedBitmap;
import com.adobe.symposium2017.utils.concurrent.PrioritizedTaskScheduler;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public abstract class AbstractRenderer
{
  private final PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> _taskScheduler;
  private LoadPriority _loadPriority = null;
  /**
   * Holds the pending task; it is cleared by the task's own completion callback or by cancel, and
   * every access holds this object's lock.
   */
  private ListenableFutureTask<RefCountedBitmap> _renderTask = null;
  
  public AbstractRenderer(PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> taskScheduler)
  {
    _taskScheduler = taskScheduler;
  }
  
  public abstract RefCountedBitmap render() throws InterruptedException, ExecutionException, OutOfMemoryError;

  public synchronized ListenableFuture<RefCountedBitmap> renderAsync(FutureCallback<RefCountedBitmap> callback) {
    if (_loadPriority == null) {
      throw new IllegalStateException("A LoadPriority was never set for this Renderer!");
    }
    
    ListenableFutureTask<RefCountedBitmap> task;
    // A pending task is returned as is, without the new callback attached, so only the callback
    // passed when the task was created fires.
    if (_renderTask != null) {
      task = _renderTask;
    } else {
      task = ListenableFutureTask.create(new Callable<RefCountedBitmap>() {
        @Override
        public RefCountedBitmap call() throws Exception {
          return render();
        }
      });
      // clearRenderTask needs the same lock as this method, so a task that finishes early clears
      // the slot only after _renderTask is set below.
      Futures.addCallback(task, new FutureCallback<RefCountedBitmap>() {
        @Override
        public void onFailure(Throwable throwable) {
          // Triggered upon the future being cancelled or upon an exception being thrown during execution.
          clearRenderTask();
        }

        @Override
        public void onSuccess(RefCountedBitmap bitmap) {
          // called once the render completes successfully
          clearRenderTask();
        }
      });

      if (callback != null) {
        Futures.addCallback(task, callback);
      }

      // The task is scheduled at the current priority, which the check above guarantees is
      // non-null.
      _taskScheduler.schedule(task, _loadPriority);
      _renderTask = task;
    }

    return task;
  }
  
  public synchronized void setLoadPriority(LoadPriority priority) {
    if (priority != _loadPriority) {
      if (_renderTask != null) {
        // A pending task is passed to the scheduler again under the new priority; with no pending
        // task, the new priority is only stored for the next renderAsync call.
        _taskScheduler.schedule(_renderTask, priority);
      }

      _loadPriority = priority;
    }
  }

  public synchronized void cancel() {
    if (_renderTask != null) {
      // Cancelling also fires the onFailure callback, which clears the slot as well.
      _renderTask.cancel(true /* interrupt, no matter what */);
    }

    _renderTask = null;
  }

  private synchronized void clearRenderTask() {
    _renderTask = null;
  }

  /**
   * These default hooks report no scaling or viewport support and ignore layout input.
   */
  public boolean isViewportScalable() {
    return false;
  }
  public void setScalingFactor(float anchorScalingFactor, float scalingFactor) {
  }
  public void setViewport(Rect rect) {
  }
  public Rect getViewport() { return null; }
  public void setContentDeclaredSize(Dimension contentDeclaredSize) { }
  public void setScalingBehavior(ScalingBehavior scalingBehavior) { }
  public void unload() { }
  public void setWindowSize(Dimension windowSize) { }
  public void setHorizontalJustification(HorizontalJustification horizontalJustification) { }
  public void setVerticalJustification(VerticalJustification verticalJustification) { }
}
