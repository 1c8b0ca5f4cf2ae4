/*
 * Decides how taps on a DpsAbstractWebView are handled. onDown claims the gesture when the view
 * exists and is either hidden or accepting user interaction. onSingleTapConfirmed loads content
 * into a hidden view and, for web overlays, records the click. allowScroll passes scroll deltas
 * through unchanged.
 */
package com.adobe.symposium2017.webview;

import android.view.MotionEvent;
import android.view.View;

import com.adobe.symposium2017.analytics.AnalyticsTracker;
import com.adobe.symposium2017.articlemodel.WebviewOverlay;
import com.adobe.symposium2017.collectionview.gesture.OnGestureListener;
import com.adobe.symposium2017.content.overlays.web.WebOverlayView;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.utils.UriUtils;

/**
 * Gesture listener for DPS web views. A single tap on a web view that is not yet
 * visible loads its content and tracks the click for web overlays.
 */
public class DpsWebViewGestureListener extends OnGestureListener.SimpleOnGestureListener {

    private final DpsAbstractWebView _dpsWebView;

    public DpsWebViewGestureListener(DpsAbstractWebView dpsWebView) {
        _dpsWebView = dpsWebView;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        boolean result = false;
        if (_dpsWebView.getView() != null) {
            // A hidden view claims the gesture even when user interaction is disabled, so a tap
            // can still load it.
            if (_dpsWebView.getVisibility() != View.VISIBLE) {
                result = true;
            } else if (_dpsWebView.isUserInteractionEnabled()) {
                result = true;
            }
        }

        return result;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        boolean consumed = false;

        if (_dpsWebView.getView() != null && _dpsWebView.getVisibility() != View.VISIBLE) {
            // Tracking requires both a successful load and a WebOverlayView. Only http and file
            // URIs are tracked, and any tap on a hidden view is consumed even when loading fails.
            if (_dpsWebView.loadContent() && _dpsWebView instanceof WebOverlayView) {
                WebviewOverlay webOverlay = ((WebOverlayView) _dpsWebView).getArticleOverlay();
                if (UriUtils.isHttpUri(webOverlay.uri) || UriUtils.isFileUri(webOverlay.uri)) {
                    ((WebOverlayView) _dpsWebView).getTracker().trackUrlClick(webOverlay.uri.toString(), AnalyticsTracker.UrlDestination.IN_WEB_VIEWER);
                }
            }
            consumed = true;
        }

        return consumed;
    }

    @Override
    public Vector2D allowScroll(Vector2D scrollDelta) {
        DpsLog.d(DpsLogCategory.WEBVIEW, "WebOverlayView allowScroll [%d, %d]", scrollDelta.x, scrollDelta.y);
        // The delta is returned unchanged, so scrolling is never limited.
        return scrollDelta;
    }
}
