package com.adobe.symposium2017.webview;

/**
 * {@code JavascriptEventHandler} receives JavaScript related events
 * reported from a web view.
 *
 */
public interface JavascriptEventHandler
{

    /**
     * Handle the Javascript event originating from a {@link android.webkit.WebView}.
     */
    public void onJSEvent(String eventType, int scrollX, int scrollY, int dX, int dY, boolean consumed);

    /**
     * Javascript side calls this to determine if it can scroll in that dimension.
     */
    public boolean canScroll(int scrollX,
                             int scrollY,
                             int dX,
                             int dY);

}
