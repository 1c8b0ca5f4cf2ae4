package com.adobe.symposium2017.webview;

/**
 * {@code GestureTarget} is a simple enumeration used to tag an {@link android.view.MotionEvent}
 * with an identifier to indicate the unique gesture target that it originated from.
 * This is used to determine within the {@link android.webkit.WebView} who consumes the JS
 * event.
 *
 */
public enum GestureTarget
{
    /**
     * Target is the {@link android.webkit.WebView} itself.
     */
    WEBVIEW,

    /**
     * Target is the DPS gesture detection.
     */
    CENTRAL,

    /**
     * Target is not yet known.
     */
    UNKNOWN;
}
