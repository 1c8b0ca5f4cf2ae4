package com.adobe.symposium2017.articlemodel;

import android.net.Uri;

/**
 * An HTML page shown in a web view; the single tile of a legacy HTML article.
 */
public class HtmlAsset extends Asset {
    public HtmlAsset(Uri uri, String source, Dimension size) {
        super(uri, source, size);
    }
}
