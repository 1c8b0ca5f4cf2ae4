package com.adobe.symposium2017.articlemodel;

import android.net.Uri;

/**
 * A web page shown inside the article, local (file uri under the content root) or remote.
 */
public class WebviewOverlay extends Overlay {
    public Uri uri = null;
    public boolean scaleContentToFit = false;
    public boolean useTransparentBackground = false;
    public boolean userInteractionEnabled = true;
    public boolean autoStart = true;
    /** Milliseconds before an automatic start. */
    public int autoStartDelay = 0;

    public WebviewOverlay(String id) {
        super(id);
    }
}
