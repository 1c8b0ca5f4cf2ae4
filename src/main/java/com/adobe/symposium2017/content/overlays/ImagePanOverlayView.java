/*
 * Shows one image asset inside a panning overlay, sized at its natural size times dpiScale,
 * loading its bitmap on load and dropping it on unload. The panning base class takes the image
 * from getPannedView and the start point from getInitialOffset. On each layout change it rescales
 * the image and scrolls it to that offset, and it clamps drags to the image's edges.
 */
package com.adobe.symposium2017.content.overlays;

import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;

import com.adobe.symposium2017.articlemodel.ImagePanOverlay;
import com.adobe.symposium2017.collectionview.CollectionContext;
import com.adobe.symposium2017.collectionview.DynamicContentContext;
import com.adobe.symposium2017.signal.SignalFactory;

/**
 * An image larger than the overlay's bounds, shown at dpiScale from its initial offset and panned
 * by dragging within its edges.
 */
public class ImagePanOverlayView extends PanningOverlayView<ImagePanOverlay> {
    private final ImageView _image;

    public ImagePanOverlayView(CollectionContext collectionContext, DynamicContentContext contentContext, ImagePanOverlay overlay,
                               float dpiScale, SignalFactory signalFactory) {
        super(collectionContext, contentContext, overlay, dpiScale, signalFactory);
        _image = new ImageView(getContext());
        _image.setScaleType(ImageView.ScaleType.FIT_XY);
        // Without a known asset size the image fills the overlay; e.g. a 1200×800 asset at
        // dpiScale 1.5 becomes 1800×1200 pixels.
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
        // Clearing the drawable drops the reference to the bitmap while unloaded; onLoad sets it
        // again.
        _image.setImageDrawable(null);
    }

    @Override
    protected View getPannedView() {
        return _image;
    }

    @Override
    protected Point getInitialOffset() {
        return _overlay.initialOffset;
    }
}
