package com.adobe.symposium2017.articlemodel;

import android.net.Uri;

/**
 * A file of an article's content: its local uri, its source href (relative to the content root,
 * the same key as in the manifest's resources) and its declared size.
 */
public abstract class Asset {
    public final Uri uri;
    public final String source;
    public final Dimension size;

    protected Asset(Uri uri, String source, Dimension size) {
        this.uri = uri;
        this.source = source;
        this.size = size;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + source + ", " + size + "]";
    }
}
