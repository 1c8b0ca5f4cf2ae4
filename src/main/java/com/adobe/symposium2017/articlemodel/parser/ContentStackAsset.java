package com.adobe.symposium2017.articlemodel.parser;

import com.adobe.symposium2017.articlemodel.Asset;
import com.adobe.symposium2017.model.enums.Orientation;

/**
 * One asset of a legacy folio's content stack, with the orientation it was made for (null for
 * both).
 */
public class ContentStackAsset {
    public final Orientation orientation;
    public final Asset asset;

    public ContentStackAsset(Orientation orientation, Asset asset) {
        this.orientation = orientation;
        this.asset = asset;
    }
}
