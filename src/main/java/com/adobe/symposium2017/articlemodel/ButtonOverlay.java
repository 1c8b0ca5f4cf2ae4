package com.adobe.symposium2017.articlemodel;

import java.util.ArrayList;
import java.util.List;

/**
 * A button with state images and the actions its events start.
 */
public class ButtonOverlay extends Overlay {
    public final List<OnEventOverlayBinding> bindings = new ArrayList<>();
    public Asset normalAsset = null;
    public Asset downAsset = null;
    public Asset selectedAsset = null;

    public ButtonOverlay(String id) {
        super(id);
    }
}
