package com.adobe.symposium2017.content.overlays;

import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.adobe.symposium2017.articlemodel.Overlay;
import com.adobe.symposium2017.articlemodel.ScrollableFrameOverlay;
import com.adobe.symposium2017.collectionview.CollectionContext;
import com.adobe.symposium2017.collectionview.DynamicContentContext;
import com.adobe.symposium2017.collectionview.gesture.HasOnGestureListener;
import com.adobe.symposium2017.collectionview.gesture.OnGestureListener;
import com.adobe.symposium2017.signal.SignalFactory;

import javax.inject.Inject;

/**
 * A frame scrolling over content larger than its bounds: the child overlays are placed on a
 * content layer of contentSize (article units times dpiScale), which starts at initialOffset and is
 * dragged within its limits (same scroll contract as ScrollView2D).
 */
public class ScrollableFrameOverlayView extends AbstractOverlayView<ScrollableFrameOverlay> implements HasOnGestureListener {
    @Inject OverlayFactory _overlayFactory;

    private final float _dpiScale;
    private final FrameLayout _contentLayer;

    public ScrollableFrameOverlayView(CollectionContext collectionContext, DynamicContentContext contentContext, ScrollableFrameOverlay overlay,
                                      float dpiScale, SignalFactory signalFactory) {
        super(collectionContext, contentContext, overlay, false, 0, signalFactory);
        _dpiScale = dpiScale;
        _contentLayer = new FrameLayout(getContext());
        int width = overlay.contentSize != null ? overlay.contentSize.width : (overlay.bounds != null ? overlay.bounds.width() : 0);
        int height = overlay.contentSize != null ? overlay.contentSize.height : (overlay.bounds != null ? overlay.bounds.height() : 0);
        addView(_contentLayer, new LayoutParams(Math.round(width * dpiScale), Math.round(height * dpiScale)));
        for (Overlay child : overlay.children) {
            addChildOverlay(_contentLayer, _overlayFactory.contentForOverlay(collectionContext, contentContext, child, dpiScale, null), dpiScale);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            scrollTo(Math.round(_overlay.initialOffset.x * _dpiScale), Math.round(_overlay.initialOffset.y * _dpiScale));
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        int maxX = Math.max(0, _contentLayer.getWidth() - getWidth());
        int maxY = Math.max(0, _contentLayer.getHeight() - getHeight());
        super.scrollTo(Math.max(0, Math.min(maxX, x)), Math.max(0, Math.min(maxY, y)));
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }

    private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            startTracking(false);
            return true;
        }

        @Override
        public ScrollDescriptor canScroll(Vector2D proposedDelta) {
            int oldX = getScrollX();
            int oldY = getScrollY();
            scrollTo(oldX + proposedDelta.x, oldY + proposedDelta.y);
            ScrollDescriptor descriptor = new ScrollDescriptor();
            descriptor.delta = new Vector2D(getScrollX() - oldX, getScrollY() - oldY);
            scrollTo(oldX, oldY);
            return descriptor.delta.x == 0 && descriptor.delta.y == 0 ? null : descriptor;
        }

        @Override
        public Vector2D doScroll(Vector2D aim, Vector2D scroll, ScrollDescriptor descriptor) {
            Vector2D delta = descriptor != null ? descriptor.delta : aim;
            int oldX = getScrollX();
            int oldY = getScrollY();
            scrollTo(oldX + delta.x, oldY + delta.y);
            return new Vector2D(getScrollX() - oldX, getScrollY() - oldY);
        }
    };
}
