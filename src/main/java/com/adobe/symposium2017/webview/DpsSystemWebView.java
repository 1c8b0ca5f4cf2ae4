package com.adobe.symposium2017.webview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.collectionview.CollectionContext;
import com.adobe.symposium2017.collectionview.gesture.DpsGestureDetector;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.web.WebViewUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;

/**
 * The WebView behind every DpsCordovaWebView. It hosts the Cordova engine's clients, the viewer's
 * JavaScript bridges (adobeDPSHTMLNative for Jupiter content, {@link #JS_BRIDGE_NAME} for all
 * content) and the hand-off of touches between the page and the viewer's gesture detector.
 * It stays INVISIBLE until content is loaded into it.
 */
public class DpsSystemWebView extends WebView {

    /**
     * Name of the DpsWebViewJavascriptInterface in the page; the scripts in assets/webview_* use it.
     */
    public static final String JS_BRIDGE_NAME = "adobeDPSViewerBridge";

    /**
     * A scroll counts as ended when no scroll change arrives for this long.
     */
    private static final long SCROLL_END_DELAY_MS = 150;

    @Inject WebViewUtils _webViewUtils;
    @Inject DpsGestureDetector _centralGestureDetector;

    private DpsWebViewContext _dpsWebViewContext = null;
    private DpsSystemWebViewClient _webViewClient = null;
    private IHtmlContract _htmlContract = null;

    private final Handler _mainHandler = new Handler(Looper.getMainLooper());
    private final List<DpsAbstractWebView.ScrollListener> _scrollListeners = new CopyOnWriteArrayList<>();
    private boolean _isScrolling = false;
    private int _scrollStartX = 0;
    private int _scrollStartY = 0;

    /**
     * Touch state, written on the UI thread and read from the JS bridge thread, so guarded by this.
     */
    private GestureTarget _gestureTarget = GestureTarget.UNKNOWN;
    private MotionEvent _latestDownEvent = null;
    private MotionEvent _latestUpEvent = null;
    private float _latestX = 0;
    private float _latestY = 0;

    private final Runnable _scrollEndRunnable = new Runnable() {
        @Override
        public void run() {
            _isScrolling = false;
            int dX = getScrollX() - _scrollStartX;
            int dY = getScrollY() - _scrollStartY;
            DpsAbstractWebView.Direction direction;
            if (dX == 0 && dY == 0) {
                direction = DpsAbstractWebView.Direction.NONE;
            } else if (Math.abs(dX) > Math.abs(dY)) {
                direction = dX > 0 ? DpsAbstractWebView.Direction.RIGHT : DpsAbstractWebView.Direction.LEFT;
            } else {
                direction = dY > 0 ? DpsAbstractWebView.Direction.DOWN : DpsAbstractWebView.Direction.UP;
            }
            for (DpsAbstractWebView.ScrollListener listener : _scrollListeners) {
                listener.onScrollEnd(direction);
            }
        }
    };

    public DpsSystemWebView(Context context) {
        super(context);
        MainApplication.getApplication().getApplicationGraph().inject(this);
        setVisibility(INVISIBLE);
    }

    /**
     * Must be called before the engine is built, since initEngine reads it.
     */
    public void setContext(DpsWebViewContext dpsWebViewContext) {
        _dpsWebViewContext = dpsWebViewContext;
    }

    public DpsWebViewContext getDpsWebViewContext() {
        return _dpsWebViewContext;
    }

    /**
     * Called from the engine's constructor: installs the viewer settings, the Cordova clients and
     * the JavaScript bridges for this view's content.
     */
    void initEngine(DpsSystemWebViewEngine engine) {
        CollectionContext collectionContext = _dpsWebViewContext.getCollectionContext();
        boolean isMigrated = _dpsWebViewContext.isMigrated();

        _webViewUtils.applyViewerConfig(this);
        _webViewClient = new DpsSystemWebViewClient(engine, collectionContext, _dpsWebViewContext.getContentContext(), isMigrated);
        setWebViewClient(_webViewClient);
        setWebChromeClient(new DpsSystemWebChromeClient(engine));

        _htmlContract = isMigrated ? new MigratedHtmlContract(this) : new JupiterHtmlContract(this, collectionContext);
        addJavascriptInterface(new DpsWebViewJavascriptInterface(collectionContext, _dpsWebViewContext.getContentContext(),
                new JavascriptEventToViewerGesture(this), _dpsWebViewContext.getWebViewId()), JS_BRIDGE_NAME);
    }

    @Override
    public DpsSystemWebViewClient getWebViewClient() {
        return _webViewClient;
    }

    /**
     * Applies the current settings of the content (scale to fit, background) and clears the touch
     * state before a load.
     */
    public void preLoadContent() {
        WebSettings settings = getSettings();
        boolean scaleToFit = _dpsWebViewContext.scaleContentToFit();
        settings.setLoadWithOverviewMode(scaleToFit);
        settings.setUseWideViewPort(scaleToFit);
        setBackgroundColor(_dpsWebViewContext.useTransparentBackground() ? Color.TRANSPARENT : Color.WHITE);
        setGestureTarget(GestureTarget.UNKNOWN);
    }

    /**
     * Shows the view and starts loading the URL.
     *
     * @return true, the load is requested
     */
    public boolean loadContent(String url) {
        setVisibility(VISIBLE);
        loadUrl(url);
        return true;
    }

    /**
     * Stops the page, replaces it with a blank one and hides the view again.
     */
    public void unloadContent() {
        stopLoading();
        loadUrl("about:blank");
        setVisibility(INVISIBLE);
        _mainHandler.removeCallbacks(_scrollEndRunnable);
        _isScrolling = false;
    }

    /**
     * Called by the client when the page and the bridge scripts are in.
     */
    public void onPageFinished() {
        _dpsWebViewContext.onPageFinished();
    }

    public void addScrollListener(DpsAbstractWebView.ScrollListener listener) {
        _scrollListeners.add(listener);
    }

    public void removeScrollListener(DpsAbstractWebView.ScrollListener listener) {
        _scrollListeners.remove(listener);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (_dpsWebViewContext != null) {
            _dpsWebViewContext.onScrollChanged(l, t, oldl, oldt);
        }
        if (!_isScrolling) {
            _isScrolling = true;
            _scrollStartX = oldl;
            _scrollStartY = oldt;
        }
        _mainHandler.removeCallbacks(_scrollEndRunnable);
        _mainHandler.postDelayed(_scrollEndRunnable, SCROLL_END_DELAY_MS);
    }

    //---------------------------------------------
    // Touch hand-off

    /**
     * Rejected touches and touches on a view without user interaction go to the views below. While
     * the viewer owns the gesture, touches go to its detector in screen coordinates.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (_dpsWebViewContext == null || !_dpsWebViewContext.userInteractionEnabled() || _dpsWebViewContext.rejectOnTouchEvent(event)) {
            return false;
        }
        synchronized (this) {
            _latestX = event.getRawX();
            _latestY = event.getRawY();
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                _gestureTarget = GestureTarget.UNKNOWN;
                _latestDownEvent = replaceEvent(_latestDownEvent, event);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                _latestUpEvent = replaceEvent(_latestUpEvent, event);
            }
        }
        if (getGestureTarget() == GestureTarget.CENTRAL) {
            MotionEvent copy = MotionEvent.obtain(event);
            copy.setLocation(event.getRawX(), event.getRawY());
            _centralGestureDetector.onTouchEvent(copy);
            copy.recycle();
            return true;
        }
        return super.onTouchEvent(event);
    }

    private static MotionEvent replaceEvent(MotionEvent old, MotionEvent event) {
        if (old != null) {
            old.recycle();
        }
        return MotionEvent.obtain(event);
    }

    /**
     * Passes an event straight to the WebView, past the hand-off logic.
     */
    public boolean consumeTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public synchronized void setGestureTarget(GestureTarget gestureTarget) {
        _gestureTarget = gestureTarget;
    }

    public synchronized GestureTarget getGestureTarget() {
        return _gestureTarget;
    }

    /**
     * @return the last down event, once; the caller recycles it
     */
    public synchronized MotionEvent retrieveLatestDownEventForConsumption() {
        MotionEvent event = _latestDownEvent;
        _latestDownEvent = null;
        return event;
    }

    /**
     * @return the last up or cancel event, once; the caller recycles it
     */
    public synchronized MotionEvent retrieveLatestUpEventForConsumption() {
        MotionEvent event = _latestUpEvent;
        _latestUpEvent = null;
        return event;
    }

    /**
     * Last touch position in screen coordinates.
     */
    public synchronized float getLatestX() {
        return _latestX;
    }

    public synchronized float getLatestY() {
        return _latestY;
    }

    /**
     * The page gives up the current gesture (called from the JS bridge thread): the WebView's
     * gesture is cancelled and the viewer's detector takes over from the down event.
     */
    public void cancelCurrentGestureForWebView() {
        _mainHandler.post(new Runnable() {
            @Override
            public void run() {
                setGestureTarget(GestureTarget.CENTRAL);
                MotionEvent down = retrieveLatestDownEventForConsumption();
                if (down != null) {
                    MotionEvent cancel = MotionEvent.obtain(down);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    consumeTouchEvent(cancel);
                    cancel.recycle();
                    down.setLocation(down.getRawX(), down.getRawY());
                    _centralGestureDetector.onTouchEvent(down);
                    down.recycle();
                }
                DpsLog.d(DpsLogCategory.JS_BRIDGE, "Gesture relinquished by the page");
            }
        });
    }

    public boolean isViewerNavigationEnabled() {
        return _htmlContract == null || _htmlContract.isViewerNavigationEnabled();
    }

    /**
     * @return true if the page is wider than the view, so it can scroll horizontally
     */
    public boolean isOffsetX() {
        return computeHorizontalScrollRange() > computeHorizontalScrollExtent();
    }

    /**
     * @return true if the page is taller than the view, so it can scroll vertically
     */
    public boolean isOffsetY() {
        return computeVerticalScrollRange() > computeVerticalScrollExtent();
    }

    public IDpsWebViewSetting.WebViewType getWebViewType() {
        return _dpsWebViewContext.getWebViewType();
    }
}
