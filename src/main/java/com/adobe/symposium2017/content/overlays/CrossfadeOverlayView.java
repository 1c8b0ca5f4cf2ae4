/*
 * Crossfade view that also acts as an overlay view. It passes its thumbnail, full-resolution and
 * viewport ImageOverlayView layers and the fade duration to CrossfadeView, and answers getData and
 * getContentContext with the overlay and context it was built with.
 */
package com.adobe.symposium2017.content.overlays;

import android.app.Activity;

import com.adobe.symposium2017.articlemodel.ImageOverlay;
import com.adobe.symposium2017.articlemodel.Overlay;
import com.adobe.symposium2017.collectionview.DynamicContentContext;
import com.adobe.symposium2017.content.CrossfadeView;
import com.adobe.symposium2017.content.LoadPriority;
import com.adobe.symposium2017.signal.SignalFactory;

/**
 * An image overlay shown as a crossfade of its thumbnail, full image and PDF viewport layers.
 */
public class CrossfadeOverlayView extends CrossfadeView implements IOverlayView {
    private final DynamicContentContext _contentContext;
    private final ImageOverlay _overlay;

    public CrossfadeOverlayView(Activity activity, LoadPriority.ContentType contentType, ImageOverlayView thumbnail, ImageOverlayView hires,
                                ImageOverlayView viewport, SignalFactory signalFactory, DynamicContentContext contentContext,
                                ImageOverlay overlay, int fadeDuration) {
        // The layer order and the fade handling belong to CrossfadeView.
        super(activity, contentType, thumbnail, hires, viewport, signalFactory, fadeDuration);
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
