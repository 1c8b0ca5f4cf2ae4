package com.adobe.symposium2017.articlemodel;

import android.net.Uri;

/**
 * Opens a link, in the app or in the device's browser, optionally after asking the reader.
 */
public class OpenLinkAction extends BaseOverlayAction {
    public final Uri uri;
    public final boolean requestConfirmation;
    public final boolean openInApp;

    public OpenLinkAction(Uri uri, boolean requestConfirmation, boolean openInApp) {
        this.uri = uri;
        this.requestConfirmation = requestConfirmation;
        this.openInApp = openInApp;
    }
}
