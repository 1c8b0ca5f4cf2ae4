package com.adobe.symposium2017.image;

import android.graphics.Bitmap;

/**
 * A rendered PDF page (or part of one). It is never reused: the last release recycles it.
 */
public class RefCountedPdfBitmap extends RefCountedBitmap {
    public RefCountedPdfBitmap(Bitmap bitmap, android.graphics.BitmapFactory.Options options) {
        super(bitmap, options, null);
    }
}
