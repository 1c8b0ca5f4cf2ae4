/*
 * Decides from touch events reported by page JavaScript whether the web view or the central
 * gesture detector owns the current gesture. When the page does not use a gesture, it replays that
 * gesture into the detector. The web view holds the shared state: the gesture target, the latest
 * down and up events, and the latest coordinates that this class reads back. Work touching the
 * detector or stored events is posted to the main looper. Nothing happens unless the web view
 * reports viewer navigation enabled.
 */
package com.adobe.symposium2017.webview;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.collectionview.gesture.DpsGestureDetector;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;

import javax.inject.Inject;

/**
 * {@link JavascriptEventHandler} that translates JavaScript touch events
 * into viewer gestures.
 *
 */
public class JavascriptEventToViewerGesture implements JavascriptEventHandler
{

    @Inject
    DpsGestureDetector _centralGestureDetector;

    private final DpsSystemWebView      _webView;

    /**
     * Constructs a new instance.
     */
    public JavascriptEventToViewerGesture(DpsSystemWebView webView)
    {
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _webView = webView;
    }

    @Override
    public void onJSEvent(String eventType, int scrollX, int scrollY, int dX, int dY, final boolean consumed)
    {
        // With viewer navigation off, every event is ignored and the gesture target stays as it
        // is.
        if (_webView.isViewerNavigationEnabled())
        {
            if ("touchstart".equals(eventType))
            {
                DpsLog.d(DpsLogCategory.JS_BRIDGE, "Handling touchstart.");
                //Nothing to do here. Left in for simpler logging when debugging.
            }

            if ("touchmove".equals(eventType)) {
                DpsLog.d(DpsLogCategory.JS_BRIDGE, "Handling touchmove. consumed? %s", consumed);

                // A move the script consumed, or one the web view can scroll itself, claims the
                // gesture for the web view. Once the target is WEBVIEW, the hand-off below is
                // skipped because it requires UNKNOWN.
                if (consumed || canScroll(scrollX, scrollY, dX, dY)) {
                    DpsLog.d(DpsLogCategory.WEBVIEW, "Setting target to WEBVIEW based on touchmove event from JS.");
                    _webView.setGestureTarget(GestureTarget.WEBVIEW);
                }

                if (!consumed && _webView.getGestureTarget() == GestureTarget.UNKNOWN) {
                    // The hand-off runs later on the main thread. If the detector is no longer
                    // handling the pointer by then, only a log line is written.
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            MotionEvent event = _webView.retrieveLatestDownEventForConsumption();
                            // Only hand the gesture over if the central gesture detector is handling the pointer.
                            if (_centralGestureDetector.isDpsHandlingPointer()) {
                                DpsLog.d(DpsLogCategory.JS_BRIDGE, "Sending move to central");
                                _webView.setGestureTarget(GestureTarget.CENTRAL);
                                if (event != null) {
                                    // The stored down event is moved to its raw screen coordinates
                                    // before the detector sees it, and is recycled afterwards.
                                    event.setLocation(event.getRawX(), event.getRawY());
                                    DpsLog.d(DpsLogCategory.JS_BRIDGE, "Now sending MotionEvent[%d] w/ action=%d. [%f, %f], RAW: [%f, %f]", event.hashCode(), event.getAction(), event.getX(), event.getY(), event.getRawX(), event.getRawY());
                                    _centralGestureDetector.onTouchEvent(event);
                                    event.recycle();
                                }
                                // A synthetic move at the web view's latest coordinates, with zero
                                // down and event times and no meta state, continues the gesture in
                                // the detector after the replayed down.
                                event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, _webView.getLatestX(), _webView.getLatestY(), 0);
                                DpsLog.d(DpsLogCategory.JS_BRIDGE, "Now sending MotionEvent[%d] w/ action=%d. [%f, %f], RAW: [%f, %f]", event.hashCode(), event.getAction(), event.getX(), event.getY(), event.getRawX(), event.getRawY());
                                _centralGestureDetector.onTouchEvent(event);
                                // A cancel copy of the move goes to the web view so it stops
                                // handling a gesture now owned by CENTRAL. Both events are
                                // recycled after use.
                                MotionEvent cancel = MotionEvent.obtain(event);
                                cancel.setAction(MotionEvent.ACTION_CANCEL);
                                _webView.consumeTouchEvent(cancel);
                                cancel.recycle();
                                event.recycle();
                            } else {
                                DpsLog.d(DpsLogCategory.JS_BRIDGE, "WAS going to send move to central, but am too late.");
                            }
                        }
                    });
                }
            }
            else if ("touchend".equals(eventType) || "touchcancel".equals(eventType) || "touchleave".equals(eventType))
            {
                DpsLog.d(DpsLogCategory.JS_BRIDGE, "Handling touchend so resetting. consumed? %s", consumed);

                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the page consumed the gesture or the web view owned it, the detector
                        // gets the stored up event turned into a cancel, so its tracking ends with
                        // a cancel rather than a release.
                        if (consumed || _webView.getGestureTarget() == GestureTarget.WEBVIEW) {
                            MotionEvent event = _webView.retrieveLatestUpEventForConsumption();
                            if (event != null) {
                                event.setAction(MotionEvent.ACTION_CANCEL);
                                DpsLog.d(DpsLogCategory.JS_BRIDGE, "Now sending MotionEvent[%d] w/ action=%d. [%f, %f], RAW: [%f, %f]", event.hashCode(), event.getAction(), event.getX(), event.getY(), event.getRawX(), event.getRawY());
                                _centralGestureDetector.onTouchEvent(event);
                                event.recycle();
                            }
                        } else {
                            // Otherwise a further main-thread post replays the stored down and
                            // then up events, each moved to raw coordinates and recycled, so the
                            // detector sees a full press and release. A missing event is skipped.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    MotionEvent event = _webView.retrieveLatestDownEventForConsumption();
                                    if (event != null) {
                                        event.setLocation(event.getRawX(), event.getRawY());
                                        _centralGestureDetector.onTouchEvent(event);
                                        event.recycle();
                                    }

                                    event = _webView.retrieveLatestUpEventForConsumption();
                                    if (event != null) {
                                        event.setLocation(event.getRawX(), event.getRawY());
                                        _centralGestureDetector.onTouchEvent(event);
                                        event.recycle();
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Determines whether the web view itself should scroll for the given movement.
     * @param deltaX x movement.
     * @param deltaY y movement.
     * @return true if the webview can scroll in that direction.
     */
    @Override
    public boolean canScroll (int scrollX,
                              int scrollY,
                              int deltaX,
                              int deltaY)
    {
        // Slope is the integer quotient deltaY/deltaX made absolute. deltaX=4, deltaY=2 gives 0
        // (horizontal), and deltaX=2, deltaY=3 gives 1 (vertical). deltaX=0 gives
        // Integer.MAX_VALUE, which always counts as vertical.
        double slope = deltaX != 0 ? Math.abs(deltaY / deltaX) : Integer.MAX_VALUE;
        boolean canscroll;

        // Horizontal moves need an x offset, scrollX>0 and positive deltaX; vertical ones need a y
        // offset, scrollY>0 and positive deltaY. For example, isOffsetY true, scrollY=100,
        // deltaX=1, deltaY=5 gives slope 5 and returns true here.
        if ((slope < 1 && _webView.isOffsetX() && scrollX > 0 && deltaX > 0)
                || (slope >= 1 && _webView.isOffsetY() && scrollY > 0 && deltaY > 0))
        {
            // The web view has a scroll offset in the direction of movement.
            canscroll = true;
        }
        else
        {
            // Permit scroll of touched web view when origin is a web article
            // and action is a vertical swipe.
            canscroll = _webView.getWebViewType() == IDpsWebViewSetting.WebViewType.ARTICLE && Math.abs(deltaY) > Math.abs(deltaX);
        }
        // A move failing both offset tests, such as deltaX=0, deltaY=5 at scrollY=0, still returns
        // true for an ARTICLE web view, since 5 > 0.
        return canscroll;
    }
}
