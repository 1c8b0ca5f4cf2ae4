package com.adobe.symposium2017.content.overlays;

import com.adobe.symposium2017.articlemodel.Overlay;
import com.adobe.symposium2017.collectionview.DynamicContentContext;
import com.adobe.symposium2017.content.IContent;

/**
 * Content that presents an overlay.
 */

public interface IOverlayView extends IContent {

    /**
     * Returns the overlay data being presented.
     * @return the presented Overlay
     */
    Overlay getData();

    /**
     * Gets the DynamicContentContext in which the Overlay is presented.
     * @return the DynamicContentContext
     */
    DynamicContentContext getContentContext();
}
