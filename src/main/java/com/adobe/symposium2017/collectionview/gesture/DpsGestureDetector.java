package com.adobe.symposium2017.collectionview.gesture;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Subclass of GestureDetector which also runs a scale gesture detector and tracks
 * whether a scaling gesture is in progress.
 */
@Singleton
public class DpsGestureDetector extends GestureDetector {

    private DpsGestureListener _gestureListener;
    private boolean _dpsHandlingPointer;

    private DpsScaleGestureDetector _scaleGestureDetector;
    private boolean _isScaling;
    private final Handler _handler = new Handler(Looper.getMainLooper());

    /**
     * Views in motion
     */
    private final Set<View> _viewsInMotion = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    @Inject
    public DpsGestureDetector(Context context, DpsGestureListener listener) {
        // The same listener receives both the basic gesture callbacks and the scale callbacks.
        super(context, listener);

        _dpsHandlingPointer = false;
        _isScaling = false;

        // Prevent a long press from calling onLongPress(MotionEvent e).
        setIsLongpressEnabled(false);

        _gestureListener = listener;

        // Pass in the same listener to scaleGestureDetector so it receives the scale callbacks too
        _scaleGestureDetector = new DpsScaleGestureDetector(context, _gestureListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean wasEventConsumed = false;

        // The scale detector sees every event, including those later passed to the base detector,
        // so its pointer tracking stays complete.
        _scaleGestureDetector.onTouchEvent(e);

        // If scaling is in progress bypass the basic gestureDetector
        if (_scaleGestureDetector.isInProgress() && e.getPointerCount() == 2) {
            // Once set, this stays true until the next ACTION_DOWN or the delayed reset. A scale
            // with more than two pointers falls through to the base detector.
            _isScaling = true;
            wasEventConsumed = true;
        } else {
            wasEventConsumed |= super.onTouchEvent(e);
        }

        int action = e.getActionMasked();

        // Handle post onTouchEvent processing for already consumed events
        if (action == MotionEvent.ACTION_DOWN) {
            _dpsHandlingPointer = true;
            _isScaling = false;

            _handler.removeCallbacks(_resetIsScaling);
        } else if (action == MotionEvent.ACTION_UP) {
            // onUp is called on every ACTION_UP, including the end of a scale, and its result
            // counts toward consumption.
            wasEventConsumed |= _gestureListener.onUp(e);
            _dpsHandlingPointer = false;

            // isScaling is reset 100ms after the last ACTION_UP.
            _handler.postDelayed(_resetIsScaling, 100);
        } else if (action == MotionEvent.ACTION_CANCEL) {
            // A cancel does not schedule the delayed reset, so _isScaling keeps its value until
            // the next ACTION_DOWN.
            _dpsHandlingPointer = false;
        }

        return wasEventConsumed;
    }

    public boolean isDpsHandlingPointer() {
        return _dpsHandlingPointer;
    }

    public void setDpsHandlingPointer(boolean newValue) {
        _dpsHandlingPointer = newValue;
    }

    public boolean isScaling() {
        return _isScaling;
    }

    public void addViewInMotion(View view) {
        // WeakHashMap is not thread safe, so synchronize access
        synchronized (_viewsInMotion) {
            _viewsInMotion.add(view);
        }
    }

    public void removeViewInMotion(View view) {
        // WeakHashMap is not thread safe, so synchronize access
        synchronized (_viewsInMotion) {
            _viewsInMotion.remove(view);
        }
    }

    public void reset() {
        synchronized (_viewsInMotion) {
            _viewsInMotion.clear();
        }
        _gestureListener.reset();
    }

    /**
     * Allow isScaling() to return false 100ms after the last ACTION_UP touch event.
     */
    private Runnable _resetIsScaling = new Runnable() {
        @Override
        public void run() {
            // Runs on the main looper, where it was posted.
            _isScaling = false;
        }
    };
}
