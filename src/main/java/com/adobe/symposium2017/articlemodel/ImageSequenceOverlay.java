package com.adobe.symposium2017.articlemodel;

import java.util.ArrayList;
import java.util.List;

/**
 * A sequence of images played as an animation or stepped through by swiping.
 */
public class ImageSequenceOverlay extends Overlay {
    public final List<Asset> assets = new ArrayList<>();
    public boolean autoStart = false;
    /** Milliseconds before an automatic start. */
    public int autoStartDelay = 0;
    public int framesPerSecond = 10;
    public boolean loop = false;
    public boolean swipeEnabled = true;

    public ImageSequenceOverlay(String id) {
        super(id);
    }
}
