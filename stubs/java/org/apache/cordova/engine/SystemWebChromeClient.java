// Stand-in for Apache Cordova's org.apache.cordova.engine.SystemWebChromeClient (the served AARs need AndroidX).
package org.apache.cordova.engine;

import android.webkit.WebChromeClient;

/**
 * WebChromeClient of a SystemWebViewEngine; subclasses handle console output and dialogs.
 */
public class SystemWebChromeClient extends WebChromeClient {

    protected final SystemWebViewEngine parentEngine;

    public SystemWebChromeClient(SystemWebViewEngine parentEngine) {
        this.parentEngine = parentEngine;
    }
}
