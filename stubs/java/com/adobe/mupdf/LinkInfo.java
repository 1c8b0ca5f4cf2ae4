// Stand-in for the PDF renderer library (native, not available): plain Java, reads the PDF file itself.
package com.adobe.mupdf;

import android.graphics.RectF;

/**
 * A link annotation of a page: its rectangle in page units (top-left origin) and, once the viewer
 * has scaled it, the same area in view pixels.
 */
public abstract class LinkInfo {
    public final RectF rect;
    public RectF scaledRect;

    public LinkInfo(float left, float top, float right, float bottom) {
        rect = new RectF(left, top, right, bottom);
    }
}
