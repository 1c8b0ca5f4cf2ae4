/*
 * Holds one tile: its index, on-screen bounds, content and thumbnail assets and dimensions, all as
 * final references set once by the constructor, plus an overlays list that starts empty and that
 * callers may add to afterwards.
 */
package com.adobe.symposium2017.model;

import android.graphics.Rect;

import com.adobe.symposium2017.articlemodel.Asset;
import com.adobe.symposium2017.articlemodel.Dimension;
import com.adobe.symposium2017.articlemodel.Overlay;

import java.util.ArrayList;
import java.util.List;

public class Tile {
    public final int index;
    public final Rect bounds;
    public final Asset content, browseThumbnail, scrubberThumbnail;
    public final Dimension dimensions;
    public final List<Overlay> overlays = new ArrayList<>();

    public Tile(int index, Asset content, Dimension dimensions, Rect bounds, Asset browseThumbnail, Asset scrubberThumbnail) {
        this.index = index;
        this.content = content;
        this.dimensions = dimensions;
        this.bounds = bounds;
        this.browseThumbnail = browseThumbnail;
        this.scrubberThumbnail = scrubberThumbnail;
    }
}
