package com.adobe.symposium2017.articlemodel;

import android.net.Uri;

import com.adobe.mupdf.LinkInfo;

/**
 * One page of a PDF file.
 */
public class PdfAsset extends Asset {
    /** Zero-based index of the page within the file. */
    public final int pageIndex;

    /**
     * The page's link annotations in page coordinates, or null while unknown; set by whoever
     * opens the document.
     */
    public volatile LinkInfo[] hyperLinks = null;

    public PdfAsset(Uri uri, String source, Dimension size, int pageIndex) {
        super(uri, source, size);
        this.pageIndex = pageIndex;
    }
}
