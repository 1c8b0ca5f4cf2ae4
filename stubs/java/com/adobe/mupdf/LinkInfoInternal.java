// Stand-in for the PDF renderer library (native, not available): plain Java, reads the PDF file itself.
package com.adobe.mupdf;

/**
 * A link to a page (zero-based) of the same document.
 */
public class LinkInfoInternal extends LinkInfo {
    public final int pageNumber;

    public LinkInfoInternal(float left, float top, float right, float bottom, int pageNumber) {
        super(left, top, right, bottom);
        this.pageNumber = pageNumber;
    }

    @Override
    public String toString() {
        return "LinkInfoInternal[" + rect + " -> " + pageNumber + "]";
    }
}
