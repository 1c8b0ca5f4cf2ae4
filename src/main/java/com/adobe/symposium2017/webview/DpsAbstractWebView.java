/*
 * Wraps a Cordova-backed web view for one piece of content and drives its loading, visibility and
 * lifecycle. The constructor injects dependencies; postConstructInitialize then creates the web
 * view through the factory, listens for fragment destruction and hides the view behind a
 * visibility blocker. loadContent restores a saved Bundle or loads _uri plus any pending anchor,
 * hooks fragment start and stop to resume and pause the web view, and lifts the blocker.
 * onPageFinished marks the page ready and applies any saved state that was waiting. unloadContent
 * and forceNextReload reset the shared load flags so the next loadContent starts over, and
 * releaseWebView returns the web view to the factory.
 */
package com.adobe.symposium2017.webview;

import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.collectionview.CollectionContext;
import com.adobe.symposium2017.collectionview.DynamicContentContext;
import com.adobe.symposium2017.collectionview.gesture.HasOnDoubleTapListener;
import com.adobe.symposium2017.collectionview.gesture.HasOnGestureListener;
import com.adobe.symposium2017.collectionview.gesture.OnGestureListener;
import com.adobe.symposium2017.collectionview.gesture.VisibilityOverrider;
import com.adobe.symposium2017.content.IContent;
import com.adobe.symposium2017.content.delegates.IContentLifecycle;
import com.adobe.symposium2017.content.delegates.IHtmlLifecycle;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.ContentElement;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.utils.NetworkUtils;
import com.adobe.symposium2017.utils.UriUtils;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

public abstract class DpsAbstractWebView implements HasOnDoubleTapListener, HasOnGestureListener, VisibilityOverrider, IContent, IDpsWebViewCallback, IDpsWebViewSetting {

    @Inject protected SignalFactory _signalFactory;
    @Inject protected BackgroundExecutor _backgroundExecutor;
    @Inject protected NetworkUtils _networkUtils;
    @Inject protected ThreadUtils _threadUtils;
    @Inject protected DpsCordovaWebViewFactory _dpsCordovaWebViewFactory;

    /**
     * Default Gesture Listener. Delegates event handling to its own logic.
     */
    protected DpsWebViewGestureListener _localGestureListener = null;
    /**
     * Must be non-null before postConstructInitialize, loadContent, forceNextReload,
     * unloadContent, onPageFinished or makeVisible runs, since each of them dereferences it
     * without a check.
     */
    protected IContentLifecycle _lifecycleDelegate = null;

    /**
     * Indicates if the page should be scaled to fit the whole content
     */
    protected boolean _scaleContentToFit = true;

    /**
     * Indicates if the WebView should use the parent application's background color
     * as its background.
     */
    protected boolean _useTransparentBackground = false;

    /**
     * Indicates if the WebView should allow the users to interact with it
     */
    protected boolean _userInteractionEnabled = true;

    /**
     * URL to the content the WebView will load
     */
    protected Uri _uri = null;

    /**
     * Fragment to add on the next URL load. loadContent takes it with getAndSet(null), so an
     * anchor applies to one load only. Example: a _uri ending in page.html with the anchor set to
     * sec2 loads page.html#sec2, and the anchor is null afterwards.
     */
    protected AtomicReference<String> _namedAnchor = new AtomicReference<>(null);

    /**
     * Used to restore the page back to a saved state
     */
    private Bundle _savedState = null;

    /**
     * Prevent multiple calls to loadContent()
     */
    protected boolean _hasLoadRequested = false;

    /**
     * Flag that indicates if the content has been successfully loaded; true means that
     * the content has been loaded and respective callbacks have been called so it is safe
     * to restore the current state.
     */
    protected volatile boolean _hasLoadCompleted = false;

    /**
     * Guarantees onAppear is not dispatched more than onDisappear
     */
    protected AtomicBoolean _canDispatchOnAppear = new AtomicBoolean(true);

    /**
     * Null until postConstructInitialize runs and again after releaseWebView; most methods check
     * for null and become no-ops while it is unset.
     */
    protected DpsCordovaWebView _dpsCordovaWebView = null;

    /**
     * Resumes the web view when the fragment starts, except while the activity is being recreated
     * for a configuration change, so a rotation does not resume and pause the page. loadContent
     * adds this handler and unloadContent removes it.
     */
    private final Signal.Handler<Void> _fragmentStartedHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void data) {
            if (!_collectionContext.getActivity().isChangingConfigurations() && _dpsCordovaWebView != null) {
                _dpsCordovaWebView.onResume();
            }
        }
    };

    /**
     * Mirrors the start handler: it pauses the web view when the fragment stops, with the same
     * skip during a configuration change.
     */
    private final Signal.Handler<Void> _fragmentStoppedHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void data) {
            if (!_collectionContext.getActivity().isChangingConfigurations() && _dpsCordovaWebView != null) {
                _dpsCordovaWebView.onPause();
            }
        }
    };

    /**
     * Registered in postConstructInitialize; it frees the web view when the fragment is destroyed,
     * whatever the load state.
     */
    private final Signal.Handler<Void> _fragmentDestroyedHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void data) {
            releaseWebView();
        }
    };

    protected final WebViewType _webViewType;
    protected final CollectionContext _collectionContext;
    protected final DynamicContentContext _contentContext;
    protected final String _id;
    protected final boolean _isMigrated;

    /**
     * Construct a WebView wrapper
     *
     * @param type
     * @param collectionContext
     * @param contentContext
     * @param id
     * @param isMigrated
     */
    public DpsAbstractWebView(WebViewType type, CollectionContext collectionContext,
                              DynamicContentContext contentContext, String id, boolean isMigrated) {

        // Injection comes first so the factory and the other injected fields exist before
        // postConstructInitialize or any load call uses them.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        // Logs a null name when no content context is given; a null contentContext is accepted
        // here, and getContentElement also handles it.
        DpsLog.d(DpsLogCategory.PERFORMANCE, "WebView Initialized: %s", (contentContext != null) ? DpsLog.getName(contentContext.getDynamicContent()) : null);

        _webViewType = type;
        _collectionContext = collectionContext;
        _contentContext = contentContext;
        _id = id;
        _isMigrated = isMigrated;
    }

    /**
     * An external trigger for the DpsAbstractWebView to release all of its resources allocated to its web view.
     * The DpsAbstractWebView is free to return back to its un-initialized state (i.e. Cannot be used until loadContent is reissued)
     */
    public void releaseWebView() {
        // handleDestroy runs before the web view goes back to the factory. The field is then
        // nulled, so a second call does nothing and loadContent returns false until a new web view
        // is created.
        if (_dpsCordovaWebView != null) {
            _dpsCordovaWebView.handleDestroy();
            _dpsCordovaWebViewFactory.releaseWebView(_dpsCordovaWebView);
            _dpsCordovaWebView = null;
        }
    }

    protected void postConstructInitialize() {
        DpsWebViewContext dpsWebViewContext = new DpsWebViewContext(_collectionContext.getActivity(), this);
        dpsWebViewContext.config(
                this,
                this,
                this,
                this,
                this);

        _dpsCordovaWebView = _dpsCordovaWebViewFactory.createDpsCordovaWebView(dpsWebViewContext);

        final RelativeLayout.LayoutParams wvlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        _dpsCordovaWebView.setLayoutParams(wvlp);

        _localGestureListener = new DpsWebViewGestureListener(this);

        // Ties the web view's release to the fragment's destruction, so the web view does not
        // outlive the fragment.
        _collectionContext.getFragment().getDestroyedSignal().add(_fragmentDestroyedHandler);

        // keep the view hidden until the content is loaded
        _lifecycleDelegate.addVisibilityBlocker(this);
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return _localGestureListener;
    }

    @Override
    public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
        return _localGestureListener;
    }

    @Override
    public View getView() {
        return (_dpsCordovaWebView != null) ? _dpsCordovaWebView.getView() : null;
    }

    @Override
    public IContentLifecycle getLifecycleDelegate() {
        return _lifecycleDelegate;
    }

    /**
     * Applies the layer type to the web view.
     *
     * @param layerType
     *              {@link View#LAYER_TYPE_SOFTWARE}
     *              {@link View#LAYER_TYPE_HARDWARE}
     * @return false if there is no web view or the layer type is not supported
     */
    @Override
    public boolean setLayerType(final int layerType) {
        boolean result = true;

        // Only hardware and software layers are accepted. For example, LAYER_TYPE_NONE, or any
        // call made before the web view exists, returns false without touching the view.
        if ((_dpsCordovaWebView != null) && ((layerType == View.LAYER_TYPE_HARDWARE) || (layerType == View.LAYER_TYPE_SOFTWARE))) {
            _dpsCordovaWebView.getView().setLayerType(layerType, null);
        } else {
            result = false;
        }

        return result;
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState) {
        return 0;
    }

    @Override
    public boolean actingVisible() {
        return true;
    }

    public int getVisibility() {
        // consider data is not loaded as hidden
        return (_dpsCordovaWebView != null) ? _dpsCordovaWebView.getView().getVisibility() : View.INVISIBLE;
    }

    public boolean isUserInteractionEnabled() {
        return _userInteractionEnabled;
    }

    public DpsSystemWebViewClient getWebViewClient() {
        return _dpsCordovaWebView != null ? _dpsCordovaWebView.getWebViewClient() : null;
    }

    @SuppressWarnings("unused")
    public void dispatchOnAppear() {
        // This flag alternates with dispatchOnDisappear: appear only passes while the flag is true
        // and flips it to false, so two appears in a row dispatch once. The flag flips even when
        // the view is null, so that appear is used up without being dispatched.
        if (_canDispatchOnAppear.compareAndSet(true, false)) {
            DpsSystemWebView systemWebView = (DpsSystemWebView) getView();
            if (systemWebView != null) {
                getWebViewClient().dispatchOnAppear(systemWebView);
            } else {
                DpsLog.w(DpsLogCategory.CONTENT_LIFECYCLE, "getView() return null in dispatchOnAppear()");
            }
        }
    }

    @SuppressWarnings("unused")
    public void dispatchOnDisappear() {
        // Only passes after an appear has flipped the flag to false; a disappear with no appear
        // before it is ignored.
        if (_canDispatchOnAppear.compareAndSet(false, true)) {
            DpsSystemWebView systemWebView = (DpsSystemWebView) getView();
            if (systemWebView != null) {
                getWebViewClient().dispatchOnDisappear(systemWebView);
            } else {
                DpsLog.w(DpsLogCategory.CONTENT_LIFECYCLE, "getView() return null in dispatchOnDisappear()");
            }
        }
    }

    public void loadUrl(final String url) {
        if (_dpsCordovaWebView != null) {
            _dpsCordovaWebView.loadUrl(url);
        }
    }

    /**
     * Returns false when there is no web view; otherwise returns whether a load has been
     * requested. Example: a first call with a saved Bundle marks the request and restores the
     * Bundle. With no Bundle and a resolvable _uri, the result is whatever the web view's
     * loadContent returns. With an unresolvable _uri the flag stays false, so the next call tries
     * again.
     */
    public boolean loadContent() {
        DpsLog.d(DpsLogCategory.WEBVIEW, "loadContent(). hasLoadRequested=%s for DpsAbstractCordovaWebView: %s", _hasLoadRequested, _uri);
        boolean result;
        if (_dpsCordovaWebView == null) {
            result = false;
        } else {
            if (!_hasLoadRequested) {
                _dpsCordovaWebView.preLoadContent();

                if (_savedState != null) {
                    _hasLoadRequested = true;
                    internalRestoreState();
                } else {
                    if (UriUtils.isResolvableUri(_uri, _networkUtils)) {
                        Uri.Builder builder = _uri.buildUpon();
                        builder.encodedFragment(_namedAnchor.getAndSet(null));
                        String uri = builder.build().toString();
                        DpsLog.d(DpsLogCategory.WEBVIEW, "Now loading URL: %s", uri);
                        _hasLoadRequested = _dpsCordovaWebView.loadContent(uri);
                    }
                }

                _collectionContext.getFragment().getStoppedSignal().add(_fragmentStoppedHandler);
                _collectionContext.getFragment().getStartedSignal().add(_fragmentStartedHandler);
            }
            // Runs on every call that has a web view, even when no load was requested, so the
            // blocker added by postConstructInitialize or unloadContent is lifted either way.
            makeVisible();
            result = _hasLoadRequested;
        }

        return result;
    }

    public void reloadContent() {
        DpsLog.d(DpsLogCategory.WEBVIEW, "reloadContent(). hasLoadRequested=%s for DpsAbstractCordovaWebView: %s", _hasLoadRequested, _uri);
        // Clearing the flags first gets loadContent past its _hasLoadRequested guard, so the same
        // web view loads again.
        forceNextReload();
        loadContent();
    }

    public void forceNextReload() {
        DpsLog.d(DpsLogCategory.WEBVIEW, "forceNextReload(). hasLoadRequested=%s for DpsAbstractCordovaWebView: %s", _hasLoadRequested, _uri);
        // Resets the same flags as unloadContent but leaves the web view's page, the visibility
        // blocker and the fragment handlers alone; the appear flag returns to true, so the next
        // dispatchOnAppear fires.
        _hasLoadRequested = false;
        _hasLoadCompleted = false;
        _savedState = null;
        _canDispatchOnAppear.set(true);

        _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
    }

    public void unloadContent() {
        DpsLog.d(DpsLogCategory.WEBVIEW, "unloadContent(). hasLoadRequested=%s for DpsAbstractCordovaWebView: %s", _hasLoadRequested, _uri);
        if (_dpsCordovaWebView != null) {
            // The blocker is added again only when a web view exists, which keeps the view hidden
            // until the next loadContent.
            _lifecycleDelegate.addVisibilityBlocker(this);
            _dpsCordovaWebView.unloadContent();
        }

        _hasLoadRequested = false;
        _hasLoadCompleted = false;
        _savedState = null;
        _canDispatchOnAppear.set(true);

        _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);

        // Detached so that a fragment stopping or starting no longer pauses or resumes an unloaded
        // web view; loadContent adds them again.
        _collectionContext.getFragment().getStoppedSignal().remove(_fragmentStoppedHandler);
        _collectionContext.getFragment().getStartedSignal().remove(_fragmentStartedHandler);
    }

    public void addScrollListener(ScrollListener scrollListener) {
        if (_dpsCordovaWebView != null) {
            _dpsCordovaWebView.addScrollListener(scrollListener);
        }
    }

    public void removeScrollListener(ScrollListener scrollListener) {
        if (_dpsCordovaWebView != null) {
            _dpsCordovaWebView.removeScrollListener(scrollListener);
        }
    }

    @Override
    public void onPageFinished() {
        // Order matters: the delegate becomes FULL and HTML delegates hear of the finish before
        // _hasLoadCompleted is set, and only then is any waiting saved state applied.
        _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
        if (_lifecycleDelegate instanceof IHtmlLifecycle) {
            ((IHtmlLifecycle) _lifecycleDelegate).onPageFinished();
        }
        // From here on, restoreState applies a Bundle at once instead of holding it.
        _hasLoadCompleted = true;
        internalRestoreState();
    }

    public boolean hasLoadCompleted() {
        return _hasLoadCompleted;
    }

    public void scrollTo(int x, int y) {
        if (_dpsCordovaWebView != null) {
            _dpsCordovaWebView.getView().scrollTo(x, y);
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
    }

    @Override
    public boolean rejectOnTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public CollectionContext getCollectionContext() {
        return _collectionContext;
    }

    @Override
    public DynamicContentContext getContentContext() {
        return _contentContext;
    }

    @Override
    public ContentElement getContentElement() {
        return (_contentContext == null) ? null : _contentContext.getDynamicContent();
    }

    @Override
    public String getWebViewId() {
        return _id;
    }

    @Override
    public WebViewType getWebViewType() {
        return _webViewType;
    }

    @Override
    public boolean isMigrated() {
        return _isMigrated;
    }

    @Override
    public boolean scaleContentToFit() {
        return _scaleContentToFit;
    }

    @Override
    public boolean useTransparentBackground() {
        return _useTransparentBackground;
    }

    @Override
    public boolean userInteractionEnabled() {
        return _userInteractionEnabled;
    }

    void makeVisible() {
        // Lifts the blocker added by postConstructInitialize or unloadContent.
        _lifecycleDelegate.removeVisibilityBlocker(this);
    }

    public static enum Direction {NONE, LEFT, RIGHT, UP, DOWN};

    public interface ScrollListener {
        /**
         * Invoked when a scrolling ends.
         *
         * @param direction
         */
        public void onScrollEnd(Direction direction);
    }

    /**
     * Save the current state of the WebView
     *
     * @param outState
     */
    public void saveState(final Bundle outState) {
        // Does nothing when there is no web view; getView must return a WebView for the cast to
        // succeed.
        final WebView webView = (WebView) getView();
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    /**
     * Given a Bundle object containing the WebView's state,
     * restores it to the state at which it was saved.
     * @see WebView#restoreState(android.os.Bundle)
     *
     * @param inState
     */
    public void restoreState(final Bundle inState) {
        /**
         * Restores the WebView state only if the entire
         * content has been successfully loaded.
         */
        _savedState = inState;
        // Before the page finishes, the Bundle is only stored; onPageFinished applies it later, or
        // loadContent does when it finds a stored Bundle.
        if (_hasLoadCompleted) {
            internalRestoreState();
        }
    }

    /**
     * Internal WebView.restoreState method that can
     * be safely called multiple times.
     *
     * Guarantees this call is executed once on the same
     * WebView.
     */
    private void internalRestoreState() {
        // The Bundle is cleared only after it has been restored onto a live web view. With no view
        // it stays pending for a later call; with a view, repeated calls restore it once.
        if (_savedState != null) {
            final WebView webView = (WebView) getView();
            if (webView != null) {
                webView.restoreState(_savedState);
                _savedState = null;
            }
        }
    }
}
