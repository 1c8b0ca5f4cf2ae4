package com.adobe.symposium2017.content.overlays;

import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;

import com.adobe.symposium2017.articlemodel.Overlay;
import com.adobe.symposium2017.articlemodel.ScrollableFrameOverlay;
import com.adobe.symposium2017.collectionview.CollectionContext;
import com.adobe.symposium2017.collectionview.DynamicContentContext;
import com.adobe.symposium2017.signal.SignalFactory;

import javax.inject.Inject;

/**
 * A frame scrolling over content larger than its bounds: the child overlays are placed on a
 * content layer of contentSize (article units times dpiScale), which starts at initialOffset and is
 * dragged within its limits (same scroll contract as ScrollView2D).
 */
public class ScrollableFrameOverlayView extends PanningOverlayView<ScrollableFrameOverlay> {
    @Inject OverlayFactory _overlayFactory;

    private final FrameLayout _contentLayer;

    public ScrollableFrameOverlayView(CollectionContext collectionContext, DynamicContentContext contentContext, ScrollableFrameOverlay overlay,
                                      float dpiScale, SignalFactory signalFactory) {
        super(collectionContext, contentContext, overlay, dpiScale, signalFactory);
        _contentLayer = new FrameLayout(getContext());
        int width = overlay.contentSize != null ? overlay.contentSize.width : (overlay.bounds != null ? overlay.bounds.width() : 0);
        int height = overlay.contentSize != null ? overlay.contentSize.height : (overlay.bounds != null ? overlay.bounds.height() : 0);
        addView(_contentLayer, new LayoutParams(Math.round(width * dpiScale), Math.round(height * dpiScale)));
        for (Overlay child : overlay.children) {
            addChildOverlay(_contentLayer, _overlayFactory.contentForOverlay(collectionContext, contentContext, child, dpiScale, null), dpiScale);
        }
    }

    @Override
    protected View getPannedView() {
        return _contentLayer;
    }

    @Override
    protected Point getInitialOffset() {
        return _overlay.initialOffset;
    }
}
