package com.adobe.symposium2017.articlemodel;

import android.graphics.Point;

/**
 * An image larger than its bounds that the reader pans across.
 */
public class ImagePanOverlay extends Overlay {
    public Asset asset = null;
    /** Offset of the image shown first. */
    public Point initialOffset = new Point();

    public ImagePanOverlay(String id) {
        super(id);
    }
}
