package com.adobe.symposium2017.content.overlays;

import android.view.MotionEvent;
import android.widget.ImageView;

import com.adobe.symposium2017.articlemodel.ImagePanOverlay;
import com.adobe.symposium2017.collectionview.CollectionContext;
import com.adobe.symposium2017.collectionview.DynamicContentContext;
import com.adobe.symposium2017.collectionview.gesture.HasOnGestureListener;
import com.adobe.symposium2017.collectionview.gesture.OnGestureListener;
import com.adobe.symposium2017.signal.SignalFactory;

/**
 * An image larger than the overlay's bounds, shown at dpiScale from its initial offset and panned
 * by dragging within its edges.
 */
public class ImagePanOverlayView extends AbstractOverlayView<ImagePanOverlay> implements HasOnGestureListener {
    private final float _dpiScale;
    private final ImageView _image;

    public ImagePanOverlayView(CollectionContext collectionContext, DynamicContentContext contentContext, ImagePanOverlay overlay,
                               float dpiScale, SignalFactory signalFactory) {
        super(collectionContext, contentContext, overlay, false, 0, signalFactory);
        _dpiScale = dpiScale;
        _image = new ImageView(getContext());
        _image.setScaleType(ImageView.ScaleType.FIT_XY);
        int width = overlay.asset != null && overlay.asset.size != null ? Math.round(overlay.asset.size.width * dpiScale) : LayoutParams.MATCH_PARENT;
        int height = overlay.asset != null && overlay.asset.size != null ? Math.round(overlay.asset.size.height * dpiScale) : LayoutParams.MATCH_PARENT;
        addView(_image, new LayoutParams(width, height));
    }

    @Override
    protected void onLoad() {
        loadImage(_overlay.asset, _image);
    }

    @Override
    protected void onUnload() {
        _image.setImageDrawable(null);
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
        int maxX = Math.max(0, _image.getWidth() - getWidth());
        int maxY = Math.max(0, _image.getHeight() - getHeight());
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
