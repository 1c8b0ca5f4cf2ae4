package com.adobe.symposium2017.webview;

/**
 * This interface contains the relevant callback methods for displayed
 * HTML pages.
 */
public interface IHtmlContract
{
    /**
     * Tells whether viewer navigation due to touches taken on the page
     * is enabled.
     */
    public boolean isViewerNavigationEnabled();
}
