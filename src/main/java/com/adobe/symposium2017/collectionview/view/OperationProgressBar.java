/*
 * A progress bar that mirrors the progress of one Operation at a time. setOperation moves the
 * progress and state handlers from the old operation to the new one and requests a refresh. The
 * handlers only post the update runnable to the UI thread, and the shared _needsProgressUpdate
 * flag keeps at most one post pending. The runnable then shows the rounded percentage, or hides
 * the bar when the operation is done or absent.
 */
package com.adobe.symposium2017.collectionview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationProgress;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

public class OperationProgressBar extends ProgressBar
{
	@Inject
	ThreadUtils _threadUtils;

	private Operation<OperationProgress> _operation;
	private AtomicBoolean _needsProgressUpdate = new AtomicBoolean(false);

	private final Runnable _updateProgressRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Reset the update flag so during updating we can tell if we need another call to this
		    // to be posted to the UI thread
			if (_needsProgressUpdate.getAndSet(false))
			{
				final Operation<OperationProgress> operation = _operation;
				if (operation != null && !operation.isDone())
				{
					OperationProgress downloadProgress = operation.getProgress();
					// The fraction is scaled by 100 and rounded, e.g. 0.456 becomes 46; a missing
					// progress object counts as 0.
					int progress = downloadProgress == null ? 0 : (int) Math.round(downloadProgress.getProgressPercent() * 100.0);
					// Zero shows the indeterminate animation, and 100 or more hides the bar even
					// before the operation reports done.
					setIndeterminate(progress == 0);
					setVisibility(progress >= 100 ? View.INVISIBLE : View.VISIBLE);
					setProgress(progress);
				}
				else
				{
					setVisibility(View.INVISIBLE);
				}
			}
		}
	};

	private final Signal.Handler<Operation<OperationProgress>> _progressChangeHandler = new Signal.Handler<Operation<OperationProgress>>()
	{
		@Override
		public void onDispatch(Operation<OperationProgress> operation)
		{
			// getAndSet returns true when a post is already pending, so a burst of signals yields
			// a single UI update.
			if (!_needsProgressUpdate.getAndSet(true))
			{
				_threadUtils.postOnUiThread(_updateProgressRunnable, 0, false);
			}
		}
	};

	private final Signal.Handler<Operation<OperationProgress>> _stateChangeHandler = new Signal.Handler<Operation<OperationProgress>>()
	{
		@Override
		public void onDispatch(Operation<OperationProgress> operation)
		{
			if (operation.isDone())
			{
				if (!_needsProgressUpdate.getAndSet(true))
				{
					_threadUtils.postOnUiThread(_updateProgressRunnable, 0, false);
				}
			}
		}
	};

	public OperationProgressBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// Inject dependencies
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}

	public synchronized void setOperation(Operation<OperationProgress> operation)
	{
		if (_operation != null)
		{
			_operation.getProgressSignal().remove(_progressChangeHandler);
			_operation.getStateChangeSignal().remove(_stateChangeHandler);
		}
		_operation = operation;
		if (_operation != null)
		{
			_operation.getProgressSignal().add(_progressChangeHandler);
			_operation.getStateChangeSignal().add(_stateChangeHandler);
		}
		// Called even for null so the bar refreshes at once, which hides it when no operation is
		// set.
		_progressChangeHandler.onDispatch(_operation);
	}
}
