package com.adobe.symposium2017.articlemodel;

/**
 * A still image, with an optional low-resolution thumbnail shown while it loads.
 */
public class ImageOverlay extends Overlay {
    public Asset asset = null;
    public Asset thumbnail = null;

    public ImageOverlay(String id) {
        super(id);
    }
}
