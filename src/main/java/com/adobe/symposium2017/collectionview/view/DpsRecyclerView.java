/*
 * Inside the collection activity's own window, onTouchEvent does no handling and the list is
 * driven by the gesture listener instead. canScroll claims vertical-dominant moves that the list
 * can still follow in that direction. doScroll scrolls and reports the pixels actually moved.
 * onFling hands a vertical fling to RecyclerView. Outside that window, for example in a dialog,
 * RecyclerView's normal touch handling applies.
 */
package com.adobe.symposium2017.collectionview.view;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.adobe.symposium2017.collectionview.CollectionActivity;
import com.adobe.symposium2017.collectionview.gesture.HasOnGestureListener;
import com.adobe.symposium2017.collectionview.gesture.OnGestureListener;

/**
 * RecyclerView that scrolls through the central gesture detector when it sits in the collection
 * activity's window (its own touch handling steps aside there), and by itself anywhere else, e.g.
 * in a dialog.
 */
public class DpsRecyclerView extends RecyclerView implements HasOnGestureListener {
    private boolean _isScrolling = false;

    public DpsRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @return whether this view scrolls vertically at all.
     */
    protected boolean canScrollVertically() {
        return getLayoutManager() != null && getLayoutManager().canScrollVertically();
    }

    /**
     * Called once when the user starts a scroll; subclasses report it.
     */
    protected void trackScroll() {
    }

    private boolean isInCollectionWindow() {
        final Context context = getContext();
        // A dialog built on the same activity context has its own root view, so the second test
        // sends it to the normal touch path.
        return context instanceof CollectionActivity && getRootView() == ((Activity) context).getWindow().getDecorView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // In the collection window, super is never called, so RecyclerView's own touch scrolling
        // stays off there.
        return !isInCollectionWindow() && super.onTouchEvent(e);
    }

    private final OnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            _isScrolling = false;
            // Stops any running fling so that a new touch catches the list.
            stopScroll();
            return false;
        }

        @Override
        public ScrollDescriptor canScroll(Vector2D proposedDelta) {
            // Unlike CollectionView, a tie between x and y goes to this list. The move is also
            // declined when the list is already at its end in the direction of the move (positive
            // y scrolls toward the end).
            if (!canScrollVertically() || Math.abs(proposedDelta.y) < Math.abs(proposedDelta.x)
                    || !canScrollVertically(proposedDelta.y > 0 ? 1 : -1)) {
                return null;
            }
            return new ScrollDescriptor();
        }

        @Override
        public Vector2D doScroll(Vector2D delta, Vector2D scroll, ScrollDescriptor descriptor) {
            if (!_isScrolling) {
                _isScrolling = true;
                // trackScroll fires once per gesture, because onDown clears the flag.
                trackScroll();
            }
            final int before = computeVerticalScrollOffset();
            scrollBy(0, delta.y);
            // Reports the offset actually moved. Example: with 30 px left before the end, a delta
            // of 50 reports 30.
            return new Vector2D(0, computeVerticalScrollOffset() - before);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (!_isScrolling || Math.abs(velocityY) < Math.abs(velocityX)) {
                return false;
            }
            // The velocity is negated because a finger moving up (negative velocity) must fling
            // the content toward its end.
            return fling(0, (int) -velocityY);
        }
    };

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }
}
