package com.adobe.symposium2017.articlemodel;

import android.net.Uri;

/**
 * A tappable area that opens a link, with optional up and down state images given by uri and by
 * source href.
 */
public class HyperlinkOverlay extends Overlay {
    public Uri uri = null;
    public boolean requestNavigationConfirmation = false;
    public boolean openInApplication = true;
    public Uri upStateAssetUri = null;
    public String upStateAssetSource = null;
    public Uri downStateAssetUri = null;
    public String downStateAssetSource = null;

    public HyperlinkOverlay(String id) {
        super(id);
    }
}
