package com.adobe.symposium2017.articlemodel;

import android.net.Uri;

/**
 * A bitmap image (JPEG, PNG...) decoded from its file.
 */
public class RasterAsset extends Asset {
    public RasterAsset(Uri uri, String source, Dimension size) {
        super(uri, source, size);
    }
}
