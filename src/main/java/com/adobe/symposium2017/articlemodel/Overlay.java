package com.adobe.symposium2017.articlemodel;

import android.graphics.Rect;

/**
 * An interactive element laid over an article's content. Bounds are in article coordinates for a
 * top-level overlay and relative to the parent for the child of a state or a scrollable frame.
 * Overlays compare by identity, so they can key maps of per-overlay state.
 */
public abstract class Overlay {
    public final String id;
    public Rect bounds = null;
    /** Accessibility text for the overlay's view, or null. */
    public String contentDescriptionForAutomation = null;

    protected Overlay(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + ", " + bounds + "]";
    }
}
