package com.adobe.symposium2017.webview;

import android.view.MotionEvent;

/**
 * Callback interface for events of a web view.
 *
 */
public interface IDpsWebViewCallback
{

    /**
     * Called when the page has finished loading into the
     * {@link android.webkit.WebView}.
     */
    public void onPageFinished();

    /**
     * Called when the scroll position of the {@link android.webkit.WebView} changes.
     */
    public void onScrollChanged(int l, int t, int oldl, int oldt);

    /**
     * Called for a touch event on the {@link android.webkit.WebView}.
     *
     * @param event
     * @return True if the given {@link android.view.MotionEvent} is to be rejected,
     *         return False otherwise.
     */
    public boolean rejectOnTouchEvent(MotionEvent event);
}
