/*
 * Keeps one child zoomable and scrollable in both directions, with all positions clamped to the
 * zoomed content. _zoom and the view's scroll offset together map view pixels to unscaled child
 * coordinates (content = (scroll + view) / _zoom). Drags reach the view through canScroll and then
 * doScroll, flings run on the OverScroller and advance in computeScroll, and pinches go through
 * setZoom. The IScalableContent walk runs after a pinch ends, or on a finger lift while zoomed
 * with no fling running.
 */
package com.adobe.symposium2017.content;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.collectionview.gesture.DpsGestureDetector;
import com.adobe.symposium2017.collectionview.gesture.HasOnGestureListener;
import com.adobe.symposium2017.collectionview.gesture.HasOnScaleGestureListener;
import com.adobe.symposium2017.collectionview.gesture.OnGestureListener;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;
import com.adobe.symposium2017.utils.factories.ScrollerFactory;

/**
 * Scrolls its single child in both directions and zooms it by pinching (zoom 1 to the maximum,
 * about the pinch focus, unless zooming is turned off). The child is laid out at its own size and
 * scaled from its top-left corner. When a pinch ends, every IScalableContent in the child hears
 * setScalingFactor(1, zoom, its visible part in its own unscaled coordinates, true).
 * <p>
 * Scroll deltas are in scroll terms (positive moves the view port right/down): canScroll answers
 * the part of a delta this view can take (null for none), doScroll scrolls it and returns what was
 * scrolled.
 */
public class ScrollView2D extends FrameLayout implements HasOnGestureListener, HasOnScaleGestureListener {
    ThreadUtils _threadUtils;
    DpsGestureDetector _gestureDetector;
    ScrollerFactory _scrollerFactory;

    private OverScroller _scroller;
    /**
     * Stays within 1 to MAX_ZOOM; scroll offsets are in scaled pixels, so dividing them by this
     * gives unscaled child coordinates.
     */
    private float _zoom = 1.f;
    private static final float MAX_ZOOM = 4.f;

    public ScrollView2D(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must run before the next line, which needs _scrollerFactory to already be set.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _scroller = _scrollerFactory.createOverScroller(context);
    }

    /**
     * Sets the zoom keeping the content point under (focusX, focusY) of this view in place.
     */
    public void setZoom(float zoom, float focusX, float focusY) {
        View child = getContent();
        // Clamped first, so 5 becomes 4 and 0.5 becomes 1; an unchanged zoom returns without
        // scrolling.
        float newZoom = Math.max(1.f, Math.min(MAX_ZOOM, zoom));
        if (child == null || newZoom == _zoom) {
            return;
        }
        // Content point under the focus. With scrollX 100, focusX 50 and zoom 1, contentX is 150;
        // at zoom 2 the scroll becomes 150*2-50 = 250, and the point stays 50 px from the left.
        float contentX = (getScrollX() + focusX) / _zoom;
        float contentY = (getScrollY() + focusY) / _zoom;
        _zoom = newZoom;
        // A pivot at the top-left makes a content point land at content*zoom, which the scroll
        // math here and in getMaxScroll* assumes.
        child.setPivotX(0);
        child.setPivotY(0);
        child.setScaleX(_zoom);
        child.setScaleY(_zoom);
        // scrollTo clamps, so near an edge the focus point may drift instead of scrolling past the
        // content.
        scrollTo(Math.round(contentX * _zoom - focusX), Math.round(contentY * _zoom - focusY));
    }

    public View getContent() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    public int getMaxScrollX() {
        View child = getContent();
        // Scale does not change layout width, so the zoomed width is computed: a child 1000 wide
        // at zoom 2 in an 800 view gives 1200; a child narrower than the view gives 0.
        return child == null ? 0 : Math.max(0, Math.round(child.getWidth() * _zoom) - getWidth());
    }

    public int getMaxScrollY() {
        View child = getContent();
        return child == null ? 0 : Math.max(0, Math.round(child.getHeight() * _zoom) - getHeight());
    }

    @Override
    public void scrollTo(int x, int y) {
        // Every scroll path (setZoom, drags, fling frames) passes through here and stays within 0
        // to the current maximum.
        super.scrollTo(Math.max(0, Math.min(getMaxScrollX(), x)), Math.max(0, Math.min(getMaxScrollY(), y)));
    }

    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        // Both of FrameLayout's measure paths end in the same rule; margins and the used width and
        // height are not subtracted.
        measureChildWithMargins(child, parentWidthMeasureSpec, 0, parentHeightMeasureSpec, 0);
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        // Fill this view on MATCH_PARENT, otherwise the child's own size, unbounded.
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        child.measure(childSpec(lp.width, parentWidthMeasureSpec), childSpec(lp.height, parentHeightMeasureSpec));
    }

    /**
     * MATCH_PARENT takes the parent's size and a fixed size is exact; anything else, such as
     * WRAP_CONTENT, is UNSPECIFIED, so the child can grow larger than this view and become
     * scrollable.
     */
    private static int childSpec(int size, int parentSpec) {
        if (size == ViewGroup.LayoutParams.MATCH_PARENT) {
            return MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(parentSpec), MeasureSpec.EXACTLY);
        } else if (size >= 0) {
            return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        }
        return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }

    @Override
    public void computeScroll() {
        // True while a fling runs; each frame applies the position through the clamping scrollTo
        // and asks for another frame.
        if (_scroller.computeScrollOffset()) {
            scrollTo(_scroller.getCurrX(), _scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    /**
     * Tells each IScalableContent inside the child the zoom and its visible part.
     */
    public void notifyScalableContent() {
        View child = getContent();
        if (child != null) {
            // The viewport in unscaled child coordinates: with scrollX 200, width 400 and zoom 2,
            // left is 100 and right is 300.
            Rect visible = new Rect(Math.round(getScrollX() / _zoom), Math.round(getScrollY() / _zoom),
                    Math.round((getScrollX() + getWidth()) / _zoom), Math.round((getScrollY() + getHeight()) / _zoom));
            notifyScalableContent(child, visible, 0, 0);
        }
    }

    /**
     * offsetX and offsetY are this view's top-left in the child's coordinates, summed from getLeft
     * and getTop; the walk stops at an IScalableContent and does not visit its descendants.
     */
    private void notifyScalableContent(View view, Rect visible, int offsetX, int offsetY) {
        if (view instanceof IScalableContent) {
            Rect local = new Rect(visible);
            local.offset(-offsetX, -offsetY);
            // intersect leaves the rect unchanged when there is no overlap, so it is emptied by
            // hand for content outside the viewport.
            if (!local.intersect(0, 0, view.getWidth(), view.getHeight())) {
                local.setEmpty();
            }
            ((IScalableContent) view).setScalingFactor(1.f, _zoom, local, true);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                notifyScalableContent(child, visible, offsetX + child.getLeft(), offsetY + child.getTop());
            }
        }
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }

    @Override
    public ScaleGestureDetector.OnScaleGestureListener getOnScaleGestureListener() {
        return _scaleListener;
    }

    private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // A touch stops a running fling, so the content stops under the finger.
            _scroller.forceFinished(true);
            return true;
        }

        @Override
        public ScrollDescriptor canScroll(Vector2D proposedDelta) {
            // Only the part that stays in range: with scrollX 90, max 100 and delta 30, x is 10.
            int x = Math.max(0, Math.min(getMaxScrollX(), getScrollX() + proposedDelta.x)) - getScrollX();
            int y = Math.max(0, Math.min(getMaxScrollY(), getScrollY() + proposedDelta.y)) - getScrollY();
            if (x == 0 && y == 0) {
                return null;
            }
            ScrollDescriptor descriptor = new ScrollDescriptor();
            descriptor.delta = new Vector2D(x, y);
            return descriptor;
        }

        @Override
        public Vector2D doScroll(Vector2D aim, Vector2D scroll, ScrollDescriptor descriptor) {
            // Prefers the clamped delta from canScroll and falls back to the raw aim; scrollTo
            // clamps in either case, and the amount actually moved is measured afterwards.
            Vector2D delta = descriptor != null ? descriptor.delta : aim;
            int oldX = getScrollX();
            int oldY = getScrollY();
            scrollTo(oldX + delta.x, oldY + delta.y);
            Vector2D scrolled = new Vector2D(getScrollX() - oldX, getScrollY() - oldY);
            if (descriptor != null) {
                descriptor.consumed = scrolled;
            }
            return scrolled;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // With nothing to scroll, the fling is not claimed.
            if (getMaxScrollX() == 0 && getMaxScrollY() == 0) {
                return false;
            }
            // Velocities are negated because a finger moving right scrolls the view port left;
            // bounds are 0 to the maximum, with no overscroll.
            _scroller.fling(getScrollX(), getScrollY(), -Math.round(velocityX), -Math.round(velocityY), 0, getMaxScrollX(), 0, getMaxScrollY());
            postInvalidateOnAnimation();
            return true;
        }

        @Override
        public boolean onUp(MotionEvent ev) {
            // Skipped while a fling is still running or at zoom 1.
            if (_scroller.isFinished() && _zoom > 1.f) {
                notifyScalableContent();
            }
            return false;
        }
    };

    private final ScaleGestureDetector.OnScaleGestureListener _scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Without a child, the pinch is declined.
            return getContent() != null;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            int[] location = new int[2];
            // The detector's focus is treated as screen coordinates and made relative to this
            // view.
            getLocationOnScreen(location);
            // The scale factor is relative to the previous onScale call, so it multiplies the
            // current zoom.
            setZoom(_zoom * detector.getScaleFactor(), detector.getFocusX() - location[0], detector.getFocusY() - location[1]);
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            DpsLog.d(DpsLogCategory.SCROLL_VIEW, "Zoom %f", _zoom);
            notifyScalableContent();
        }
    };
}
