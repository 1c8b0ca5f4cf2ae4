package com.adobe.symposium2017.collectionview.controller;

/**
 * Counts how many vertical slices (pages) the controllers of a lifecycle pass take up. Each entity
 * consumes at least one slice; a multi-page article consumes one per page.
 */
public class WindowSize {
    private int _verticalSlices = 0;

    public void consumeVerticalSlice() {
        _verticalSlices++;
    }

    public void reset() {
        _verticalSlices = 0;
    }
}
