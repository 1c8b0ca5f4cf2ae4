// Stand-in for the PDF renderer library (native, not available): plain Java, reads the PDF file itself.
package com.adobe.mupdf;

/**
 * A link to a URI outside the document.
 */
public class LinkInfoExternal extends LinkInfo {
    public final String url;

    public LinkInfoExternal(float left, float top, float right, float bottom, String url) {
        super(left, top, right, bottom);
        this.url = url;
    }

    @Override
    public String toString() {
        return "LinkInfoExternal[" + rect + " -> " + url + "]";
    }
}
