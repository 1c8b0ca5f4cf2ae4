package com.adobe.symposium2017.content.overlays;

import android.graphics.Point;
import android.view.View;

import com.adobe.symposium2017.articlemodel.Overlay;
import com.adobe.symposium2017.collectionview.CollectionContext;
import com.adobe.symposium2017.collectionview.DynamicContentContext;
import com.adobe.symposium2017.collectionview.gesture.HasOnGestureListener;
import com.adobe.symposium2017.collectionview.gesture.OnGestureListener;
import com.adobe.symposium2017.signal.SignalFactory;

/**
 * An overlay whose one child is larger than its bounds: the child starts at the overlay's initial
 * offset (article units times dpiScale) and is dragged within its edges (same scroll contract as
 * ScrollView2D).
 */
public abstract class PanningOverlayView<T extends Overlay> extends AbstractOverlayView<T> implements HasOnGestureListener {
    protected final float _dpiScale;

    protected PanningOverlayView(CollectionContext collectionContext, DynamicContentContext contentContext, T overlay,
                                 float dpiScale, SignalFactory signalFactory) {
        super(collectionContext, contentContext, overlay, false, 0, signalFactory);
        _dpiScale = dpiScale;
    }

    /**
     * @return the view that is panned
     */
    protected abstract View getPannedView();

    /**
     * @return where the panned view starts, in article units
     */
    protected abstract Point getInitialOffset();

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // The page may lay the overlay out at another scale than the one it was built at.
            float scale = getDpiScale() / _dpiScale;
            getPannedView().setPivotX(0);
            getPannedView().setPivotY(0);
            getPannedView().setScaleX(scale);
            getPannedView().setScaleY(scale);
            scrollTo(Math.round(getInitialOffset().x * getDpiScale()), Math.round(getInitialOffset().y * getDpiScale()));
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        int maxX = Math.max(0, Math.round(getPannedView().getWidth() * getPannedView().getScaleX()) - getWidth());
        int maxY = Math.max(0, Math.round(getPannedView().getHeight() * getPannedView().getScaleY()) - getHeight());
        super.scrollTo(Math.max(0, Math.min(maxX, x)), Math.max(0, Math.min(maxY, y)));
    }

    @Override
    protected void onTouchDown() {
        startTracking(false);
    }

    @Override
    protected OnGestureListener.ScrollDescriptor canScrollOverlay(OnGestureListener.Vector2D proposedDelta) {
        int oldX = getScrollX();
        int oldY = getScrollY();
        scrollTo(oldX + proposedDelta.x, oldY + proposedDelta.y);
        OnGestureListener.ScrollDescriptor descriptor = new OnGestureListener.ScrollDescriptor();
        descriptor.delta = new OnGestureListener.Vector2D(getScrollX() - oldX, getScrollY() - oldY);
        scrollTo(oldX, oldY);
        return descriptor.delta.x == 0 && descriptor.delta.y == 0 ? null : descriptor;
    }

    @Override
    protected OnGestureListener.Vector2D doScrollOverlay(OnGestureListener.Vector2D aim, OnGestureListener.ScrollDescriptor descriptor) {
        OnGestureListener.Vector2D delta = descriptor != null ? descriptor.delta : aim;
        int oldX = getScrollX();
        int oldY = getScrollY();
        scrollTo(oldX + delta.x, oldY + delta.y);
        return new OnGestureListener.Vector2D(getScrollX() - oldX, getScrollY() - oldY);
    }
}
