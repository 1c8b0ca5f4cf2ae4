package com.adobe.symposium2017.content.overlays;

import com.adobe.symposium2017.articlemodel.Asset;
import com.adobe.symposium2017.articlemodel.ImageOverlay;
import com.adobe.symposium2017.articlemodel.Overlay;
import com.adobe.symposium2017.collectionview.CollectionContext;
import com.adobe.symposium2017.collectionview.DynamicContentContext;
import com.adobe.symposium2017.content.AbstractRenderer;
import com.adobe.symposium2017.content.AssetView;
import com.adobe.symposium2017.content.LoadPriority;
import com.adobe.symposium2017.signal.SignalFactory;

/**
 * One layer (thumbnail, full image or PDF viewport) of an image overlay: an AssetView at the
 * overlay's dpi scale, sized from the overlay's bounds. Bitmaps follow the lifecycle windows, so
 * shouldCache (kept by the factory's callers) needs nothing more here.
 */
public class ImageOverlayView extends AssetView implements IOverlayView {
    private final DynamicContentContext _contentContext;
    private final ImageOverlay _overlay;

    public ImageOverlayView(CollectionContext collectionContext, DynamicContentContext contentContext, ImageOverlay overlay, Asset asset,
                            AbstractRenderer renderer, LoadPriority.ContentType contentType, float dpiScale, SignalFactory signalFactory,
                            boolean shouldCache) {
        super(collectionContext, asset, renderer, contentType, dpiScale,
                overlay.bounds != null && asset.size != null && asset.size.width > 0 ? (float) overlay.bounds.width() / asset.size.width : 1.f,
                signalFactory);
        _contentContext = contentContext;
        _overlay = overlay;
    }

    @Override
    public Overlay getData() {
        return _overlay;
    }

    @Override
    public DynamicContentContext getContentContext() {
        return _contentContext;
    }
}
