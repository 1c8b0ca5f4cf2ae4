/*
 * An image button that, when clicked, tells the injected MemoryManager its lifecycle windows are
 * invalid and then forwards the click to each listener added through addOnClickListener. Clicks
 * arrive by one of two paths. With custom gestures enabled, the view ignores raw touches and a
 * single tap from the gesture listener calls performClick. With them disabled, the standard
 * ImageView touch handling produces the click.
 */
package com.adobe.symposium2017.collectionview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.collectionview.gesture.HasOnGestureListener;
import com.adobe.symposium2017.collectionview.gesture.OnGestureListener;
import com.adobe.symposium2017.content.MemoryManager;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/** A button whose click will invalidate the lifecycle windows in the memory manager */
public class InvalidateLifecycleButton extends ImageView implements HasOnGestureListener
{
	@Inject
	MemoryManager _memoryManager;

	private boolean _customGesturesEnabled = true;
	private final List<OnClickListener> _clickListeners = new ArrayList<>();
	private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener()
	{
		@Override
		public boolean onDown(MotionEvent e)
		{
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			return performClick();
		}
	};


	public InvalidateLifecycleButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// Inject dependencies
		MainApplication.getApplication().getApplicationGraph().inject(this);

		// This takes the view's single platform click listener, so callers must use
		// addOnClickListener, since calling setOnClickListener would replace the memory manager
		// call.
		setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				_memoryManager.onLifecycleWindowsInvalidated();
				for (OnClickListener listener : _clickListeners)
				{
					listener.onClick(v);
				}
			}
		});
	}

	public void addOnClickListener(OnClickListener listener)
	{
		_clickListeners.add(listener);
	}

	public void setCustomGesturesEnabled(boolean enabled)
	{
		_customGesturesEnabled = enabled;
	}

	@Override
	public OnGestureListener getOnGestureListener()
	{
		return _gestureListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Returning false while custom gestures are on leaves the touch unconsumed, so clicks then
		// come only through the gesture listener's single tap.
		return _customGesturesEnabled ? false : super.onTouchEvent(event);
	}
}
