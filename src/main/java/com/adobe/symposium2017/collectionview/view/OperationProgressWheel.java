/*
 * A progress wheel that follows one Operation at a time and can take its colours and opacity from
 * a ChromeStyleDescriptor. setOperation moves the OperationProgressHandler and the state handler
 * from the old operation to the new one, then asks the handler for an update. The overrides below
 * give the handler the operation, the UI-thread poster and the wheel's setters. The first update
 * after a switch jumps straight to the new value, and later ones go through the wheel's normal
 * setProgress.
 */
package com.adobe.symposium2017.collectionview.view;

import android.content.Context;
import android.util.AttributeSet;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.chrome.ChromeStyleDescriptor;
import com.adobe.symposium2017.chrome.ChromeView;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationProgress;
import com.adobe.symposium2017.operation.OperationProgressHandler;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.utils.FontUtils;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * ProgressWheel variant designed to show the progress of an async operation
 */
public class OperationProgressWheel extends ProgressWheel implements ChromeView
{
	@Inject
	ThreadUtils _threadUtils;

	private Operation<OperationProgress> _operation;
	/**
	 * Set in setOperation before the update request so that the very next setProgress call
	 * consumes it.
	 */
	private AtomicBoolean _needsImmediateProgressUpdate = new AtomicBoolean(false);
	
	private final OperationProgressHandler _progressChangeHandler = new OperationProgressHandler()
	{

		

		@Override
		protected Operation<OperationProgress> getOperation()
		{
			return _operation;
		}

		@Override
		protected void setProgress(float progress)
		{
			// After a new operation has been set, jump straight to its progress instead of animating
			if (_needsImmediateProgressUpdate.getAndSet(false))
			{
				setImmediateProgress(progress);
			}
			else
			{
				// Qualified so it reaches the wheel's own setProgress, since an unqualified call
				// would recurse into this override.
				OperationProgressWheel.this.setProgress(progress);
			}
		}

		@Override
		protected void postRunnable(Runnable updateProgressRunnable)
		{
			_threadUtils.postOnUiThread(updateProgressRunnable, 0, false);
		}

		@Override
		protected boolean isDeterminate()
		{
			return OperationProgressWheel.this.isDeterminate();
		}
	};

	private final Signal.Handler<Operation<OperationProgress>> _stateChangeHandler = new Signal.Handler<Operation<OperationProgress>>()
	{
		@Override
		public void onDispatch(Operation<OperationProgress> operation)
		{
			// Completion also requests an update, so the wheel refreshes when the operation ends
			// and not only on progress signals.
			if (operation.isDone())
			{
				_progressChangeHandler.setNeedsProgressUpdate();
			}
		}
	};

	public OperationProgressWheel(Context context, AttributeSet attrs)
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
		// Passing null only detaches the handlers; no update is requested, so the wheel keeps its
		// last drawn progress.
		_operation = operation;
		if (_operation != null)
		{
			_operation.getProgressSignal().add(_progressChangeHandler);
			_operation.getStateChangeSignal().add(_stateChangeHandler);
			_needsImmediateProgressUpdate.set(true);
			_progressChangeHandler.setNeedsProgressUpdate();
		}
	}

	@Override
	public void setCustomStyle(ChromeStyleDescriptor ccsd, FontUtils fontUtils)
	{
		// A null descriptor or a null field leaves the current look unchanged.
		if (ccsd != null)
		{
			// Set custom style options of the operation progress spinner
			if (ccsd.primaryColor != null)
			{
				super.setBarColor(ccsd.primaryColor);
			}
			if (ccsd.secondaryColor != null)
			{
				super.setRimColor(ccsd.secondaryColor);
			}
			if (ccsd.primaryOpacity != null)
			{
				super.setAlpha(ccsd.primaryOpacity);
			}
		}
	}
}
