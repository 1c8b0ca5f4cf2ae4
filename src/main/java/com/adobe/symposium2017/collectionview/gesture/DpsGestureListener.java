/*
 * Keeps per-gesture state that onDown rebuilds and the other callbacks read, so the detector must
 * report a down before any tap, scroll, fling or pinch of the same touch. onDown walks the root's
 * view tree to fill the chain, and every later callback builds its listener lists from that chain.
 * The chain stays until the next down or reset, the scale target lives from onScaleBegin to
 * onScaleEnd, and scroll state accumulates across the onScroll calls of one touch.
 */
package com.adobe.symposium2017.collectionview.gesture;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The central gesture listener. On each down it finds, under the touch point of the root view,
 * the chain of views that take part in gestures ({@link HasOnGestureListener},
 * {@link HasOnDoubleTapListener}, {@link HasOnScaleGestureListener}), innermost first, and hands
 * them the gesture: taps to the first that takes them, scrolls to each in turn with whatever delta
 * the inner ones left, flings and pinches to the first that accepts. A tap no view took goes to the
 * external listener (the HUD toggle).
 */
@Singleton
public class DpsGestureListener implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener,
        ScaleGestureDetector.OnScaleGestureListener {

    private View _root;
    private OnGestureListener _externalListener;
    /** The views under the current touch, innermost first. */
    private final List<View> _chain = new ArrayList<>();
    /**
     * Set by onSingleTapUp so that onSingleTapConfirmed does not hand the same tap out a second
     * time; cleared on each down.
     */
    private boolean _tapConsumed = false;
    /**
     * Fractions of the scroll distances not yet passed on, so the whole-pixel deltas handed to
     * listeners add up to the real movement over the gesture.
     */
    private float _pendingScrollX = 0;
    private float _pendingScrollY = 0;
    /**
     * Sum of the whole-pixel deltas since the down, handed to each doScroll as the gesture's total
     * so far.
     */
    private final OnGestureListener.Vector2D _totalScroll = new OnGestureListener.Vector2D(0, 0);
    /**
     * The scale listener that accepted onScaleBegin; onScale and onScaleEnd go to it alone.
     */
    private ScaleGestureDetector.OnScaleGestureListener _scaleTarget = null;
    /**
     * One Rect reused for every hit test; each getGlobalVisibleRect call overwrites it, so it is
     * only read right after the call that filled it.
     */
    private final Rect _rect = new Rect();

    @Inject
    public DpsGestureListener() {
    }

    public void setRoot(View root) {
        _root = root;
    }

    public void setExternalOnGestureListener(OnGestureListener listener) {
        _externalListener = listener;
    }

    /**
     * Pending scroll and the tap flag are left as they are here; the next onDown clears them.
     */
    public void reset() {
        _chain.clear();
        _scaleTarget = null;
    }

    /**
     * Depth first: a view is appended after its children have been searched, which puts the
     * innermost gesture view first in the chain. Views that are not visible, or whose visible rect
     * misses the point, add nothing.
     */
    private void findChain(View view, int x, int y) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(_rect) || !_rect.contains(x, y)) {
            return;
        }
        if (view instanceof ViewGroup) {
            // Only the topmost child under the point that holds gesture views takes part; a child
            // without any (e.g. a page's viewport layer) lets the touch through, as it would not consume it.
            final ViewGroup group = (ViewGroup) view;
            // Counts down, so the child drawn last (on top) is tried first.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                final View child = group.getChildAt(i);
                // Chain size before this child, to tell whether the child's subtree contributed
                // any gesture view.
                final int found = _chain.size();
                if (child.getVisibility() == View.VISIBLE && child.getGlobalVisibleRect(_rect) && _rect.contains(x, y)) {
                    findChain(child, x, y);
                    // Stops at the first child that added views; a child that added none lets the
                    // search go on to the children below it.
                    if (_chain.size() > found) {
                        break;
                    }
                }
            }
        }
        if (view instanceof HasOnGestureListener || view instanceof HasOnDoubleTapListener || view instanceof HasOnScaleGestureListener) {
            _chain.add(view);
        }
    }

    private List<OnGestureListener> gestureListeners() {
        final List<OnGestureListener> listeners = new ArrayList<>();
        for (View view : _chain) {
            if (view instanceof HasOnGestureListener && ((HasOnGestureListener) view).getOnGestureListener() != null) {
                listeners.add(((HasOnGestureListener) view).getOnGestureListener());
            }
        }
        return listeners;
    }

    private List<GestureDetector.OnDoubleTapListener> doubleTapListeners() {
        final List<GestureDetector.OnDoubleTapListener> listeners = new ArrayList<>();
        for (View view : _chain) {
            if (view instanceof HasOnDoubleTapListener && ((HasOnDoubleTapListener) view).getOnDoubleTapListener() != null) {
                listeners.add(((HasOnDoubleTapListener) view).getOnDoubleTapListener());
            }
        }
        return listeners;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Each new touch starts with an empty chain and no pending scroll, total or consumed tap.
        _chain.clear();
        _tapConsumed = false;
        _pendingScrollX = 0;
        _pendingScrollY = 0;
        _totalScroll.set(0, 0);
        if (_root != null) {
            findChain(_root, (int) e.getX(), (int) e.getY());
        }
        DpsLog.v(DpsLogCategory.GESTURE, "onDown: %d gesture views", _chain.size());
        // The external listener sees every down, and returning true keeps the detector sending the
        // rest of the gesture.
        if (_externalListener != null) {
            _externalListener.onDown(e);
        }
        for (OnGestureListener listener : gestureListeners()) {
            listener.onDown(e);
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        for (OnGestureListener listener : gestureListeners()) {
            listener.onShowPress(e);
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // The first listener that takes the tap ends the loop, so views further out never see it.
        for (OnGestureListener listener : gestureListeners()) {
            if (listener.onSingleTapUp(e)) {
                _tapConsumed = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (_tapConsumed) {
            return true;
        }
        for (GestureDetector.OnDoubleTapListener listener : doubleTapListeners()) {
            if (listener.onSingleTapConfirmed(e)) {
                return true;
            }
        }
        // The external listener gets a tap no chain view took, and only when it also implements
        // OnDoubleTapListener.
        return _externalListener instanceof GestureDetector.OnDoubleTapListener
                && ((GestureDetector.OnDoubleTapListener) _externalListener).onSingleTapConfirmed(e);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        for (GestureDetector.OnDoubleTapListener listener : doubleTapListeners()) {
            if (listener.onDoubleTap(e)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        for (GestureDetector.OnDoubleTapListener listener : doubleTapListeners()) {
            if (listener.onDoubleTapEvent(e)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Offers the delta to each view, innermost first; each gets what the inner ones did not use.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        _pendingScrollX += distanceX;
        _pendingScrollY += distanceY;
        final OnGestureListener.Vector2D remaining = new OnGestureListener.Vector2D((int) _pendingScrollX, (int) _pendingScrollY);
        // Keeps the fractional part for the next call. Example: two calls of 0.6 each pass 0 and
        // then 1, leaving 0.2 pending.
        _pendingScrollX -= remaining.x;
        _pendingScrollY -= remaining.y;
        _totalScroll.offset(remaining.x, remaining.y);
        boolean handled = false;
        for (OnGestureListener listener : gestureListeners()) {
            // Once the inner views have used the whole delta, the outer ones are not asked.
            if (remaining.x == 0 && remaining.y == 0) {
                break;
            }
            // A listener can trim or refuse the delta: a null from allowScroll or canScroll skips
            // it, and doScroll returns the part it actually used.
            final OnGestureListener.Vector2D delta = listener.allowScroll(new OnGestureListener.Vector2D(remaining));
            if (delta == null) {
                continue;
            }
            final OnGestureListener.ScrollDescriptor descriptor = listener.canScroll(delta);
            if (descriptor == null) {
                continue;
            }
            final OnGestureListener.Vector2D consumed = listener.doScroll(delta, _totalScroll, descriptor);
            if (consumed != null) {
                handled = true;
                // The outer views are offered only the rest. Example: with (0, 10) remaining, an
                // inner view that uses (0, 4) leaves (0, 6) for the next.
                remaining.offset(-consumed.x, -consumed.y);
            }
        }
        return handled;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        for (OnGestureListener listener : gestureListeners()) {
            listener.onLongPress(e);
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        for (OnGestureListener listener : gestureListeners()) {
            if (listener.onFling(e1, e2, velocityX, velocityY)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called by the detector for every ACTION_UP.
     */
    public boolean onUp(MotionEvent e) {
        // Unlike taps, every chain listener and the external one get the up, and the results are
        // ORed.
        boolean handled = false;
        for (OnGestureListener listener : gestureListeners()) {
            handled |= listener.onUp(e);
        }
        if (_externalListener != null) {
            handled |= _externalListener.onUp(e);
        }
        return handled;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        _scaleTarget = null;
        for (View view : _chain) {
            if (view instanceof HasOnScaleGestureListener) {
                final ScaleGestureDetector.OnScaleGestureListener listener = ((HasOnScaleGestureListener) view).getOnScaleGestureListener();
                if (listener != null && listener.onScaleBegin(detector)) {
                    _scaleTarget = listener;
                    // Once a view takes the pinch, the chain's gesture listeners are cancelled so
                    // a scroll in progress does not keep going during the zoom.
                    for (OnGestureListener gestureListener : gestureListeners()) {
                        gestureListener.onCancel();
                    }
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // With no accepting view the pinch is reported as not handled.
        return _scaleTarget != null && _scaleTarget.onScale(detector);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        if (_scaleTarget != null) {
            _scaleTarget.onScaleEnd(detector);
            // Cleared so later scale events go nowhere until another onScaleBegin picks a target.
            _scaleTarget = null;
        }
    }
}
