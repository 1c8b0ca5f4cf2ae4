/*
 * Places pages horizontally, with page i shown when scrollX is i times the width. _page holds the
 * focused index, kept within 0 to pageCount minus 1 by scrollToPage. The gesture listener claims
 * horizontal-dominant moves when there is more than one page. doScroll moves scrollX within bounds
 * and reports what it used. Fling or finger-up calls settle, which animates to a page and reports
 * the index. onSizeChanged reports the new size and realigns the scroll to _page.
 */
package com.adobe.symposium2017.collectionview.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.adobe.symposium2017.collectionview.gesture.HasOnGestureListener;
import com.adobe.symposium2017.collectionview.gesture.OnGestureListener;

/**
 * Holds the pages (entity views) of a collection fragment side by side, page i at i times the
 * width, and pages between them by horizontal swipes from the central gesture detector.
 */
public class CollectionView extends FrameLayout implements HasOnGestureListener {

    /** Told about the page size and about pages the user swiped to. */
    public interface Listener {
        void onPageSizeChanged(int width, int height);

        void onFocusIndexChanged(int index);
    }

    private Listener _listener;
    private int _pageCount = 1;
    private int _page = 0;
    private boolean _isDragging = false;
    private ValueAnimator _animator = null;

    public CollectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Listener listener) {
        _listener = listener;
    }

    public void setPageCount(int pageCount) {
        // At least one page, so that pageCount minus 1 used as a bound below is never negative.
        _pageCount = Math.max(1, pageCount);
    }

    public void scrollToPage(int page, boolean animate) {
        // Example: with 3 pages, a request for page 5 gives 2 and a request for page -1 gives 0.
        _page = Math.max(0, Math.min(page, _pageCount - 1));
        final int target = _page * getWidth();
        // Cancels any running animation so that two animators do not fight over scrollX.
        if (_animator != null) {
            _animator.cancel();
        }
        // Before layout the width is 0, so there is nothing to animate. onSizeChanged later
        // scrolls to the right offset for _page.
        if (animate && getWidth() > 0) {
            _animator = ValueAnimator.ofInt(getScrollX(), target);
            _animator.setDuration(250);
            _animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scrollTo((Integer) animation.getAnimatedValue(), 0);
                }
            });
            _animator.start();
        } else {
            scrollTo(target, 0);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (_listener != null) {
            _listener.onPageSizeChanged(w, h);
        }
        // Keeps the focused page aligned after a resize. Example: on page 2 at a new width of 800,
        // scrollX becomes 1600.
        scrollTo(_page * w, 0);
    }

    /** Ends a drag on the page the swipe lands on. */
    private void settle(int page) {
        _isDragging = false;
        scrollToPage(page, true);
        if (_listener != null) {
            // Reports the index after clamping, which can differ from the requested page at either
            // end.
            _listener.onFocusIndexChanged(_page);
        }
    }

    private final OnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // A fling or finger-up settles only if this gesture actually scrolled the pages.
            _isDragging = false;
            return false;
        }

        @Override
        public ScrollDescriptor canScroll(Vector2D proposedDelta) {
            // A tie between x and y is declined here, as is any move when there is a single page,
            // so the move can go to other listeners such as a vertical list.
            if (_pageCount < 2 || Math.abs(proposedDelta.x) <= Math.abs(proposedDelta.y)) {
                return null;
            }
            return new ScrollDescriptor();
        }

        @Override
        public Vector2D doScroll(Vector2D delta, Vector2D scroll, ScrollDescriptor descriptor) {
            final int max = (_pageCount - 1) * getWidth();
            // Example: 3 pages at width 1000 give a max of 2000. At scrollX 1900 with a delta of
            // 300, newX is 2000 and only 100 is reported as consumed.
            final int newX = Math.max(0, Math.min(max, getScrollX() + delta.x));
            final int consumed = newX - getScrollX();
            if (_animator != null) {
                _animator.cancel();
            }
            scrollTo(newX, 0);
            _isDragging = true;
            return new Vector2D(consumed, 0);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (!_isDragging || Math.abs(velocityX) <= Math.abs(velocityY)) {
                return false;
            }
            // A negative velocityX (finger moving left) goes to the next page. scrollToPage clamps
            // at both ends.
            settle(velocityX < 0 ? _page + 1 : _page - 1);
            return true;
        }

        @Override
        public boolean onUp(MotionEvent ev) {
            if (_isDragging && getWidth() > 0) {
                // Snaps to the nearest page: scrollX 1400 at width 1000 gives page 1, and 1600
                // gives page 2.
                settle(Math.round((float) getScrollX() / getWidth()));
                return true;
            }
            return false;
        }
    };

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }
}
