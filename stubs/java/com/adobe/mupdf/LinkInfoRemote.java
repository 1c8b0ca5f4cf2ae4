// Stand-in for the PDF renderer library (native, not available): plain Java, reads the PDF file itself.
package com.adobe.mupdf;

/**
 * A link to a page of another PDF file.
 */
public class LinkInfoRemote extends LinkInfo {
    public final String fileSpec;
    public final int pageNumber;
    public final boolean newWindow;

    public LinkInfoRemote(float left, float top, float right, float bottom, String fileSpec, int pageNumber, boolean newWindow) {
        super(left, top, right, bottom);
        this.fileSpec = fileSpec;
        this.pageNumber = pageNumber;
        this.newWindow = newWindow;
    }

    @Override
    public String toString() {
        return "LinkInfoRemote[" + rect + " -> " + fileSpec + "#" + pageNumber + "]";
    }
}
