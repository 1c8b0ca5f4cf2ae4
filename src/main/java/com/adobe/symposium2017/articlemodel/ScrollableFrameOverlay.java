package com.adobe.symposium2017.articlemodel;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * A frame that scrolls over content larger than its bounds, made of child overlays whose bounds
 * are relative to that content.
 */
public class ScrollableFrameOverlay extends Overlay {
    public final List<Overlay> children = new ArrayList<>();
    /** Size of the scrolled content; null means the bounds' size. */
    public Dimension contentSize = null;
    /** Scroll offset shown first. */
    public Point initialOffset = new Point();

    public ScrollableFrameOverlay(String id) {
        super(id);
    }
}
