/*
 * Shows one HTML article in a web view and keeps its scroll position in the collection element of
 * its content context. The constructor stores the URI, anchor and display flags, builds a
 * lifecycle delegate from the injected factory, and restores the saved position unless a named
 * anchor was given. As the user scrolls, onScrollChanged writes the offset back, divided by the
 * current scale factor. scrollToLastSavedPosition applies it, first turning a percentage position
 * into pixels. Touch gestures that start near the left edge are rejected while the drawer is
 * shown, so the drawer can take them.
 */
package com.adobe.symposium2017.content;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.adobe.symposium2017.chrome.ChromeCustomization;
import com.adobe.symposium2017.collectionview.CollectionContext;
import com.adobe.symposium2017.collectionview.DynamicContentContext;
import com.adobe.symposium2017.collectionview.controller.NavigationController;
import com.adobe.symposium2017.collectionview.view.CollectionDrawerLayout;
import com.adobe.symposium2017.content.delegates.ContentLifecycleDelegateFactory;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.ArticleScrollPosition;
import com.adobe.symposium2017.model.ScrollPosition;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.utils.concurrent.CalledFromWrongThreadException;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;
import com.adobe.symposium2017.webview.DpsAbstractWebView;
import com.adobe.symposium2017.webview.IDpsWebViewSetting;

import javax.inject.Inject;

@SuppressLint("SetJavaScriptEnabled")
public class HtmlAssetView extends DpsAbstractWebView {

    /**
     * The constructor reads the factory and the thread helper directly, so both must already be
     * set before it reaches the lifecycle delegate creation.
     */
    @Inject	ContentLifecycleDelegateFactory _contentLifecycleDelegateFactory;
    @Inject ThreadUtils _threadUtils;
    @Inject	ChromeCustomization _chromeCustomization;
    /**
     * Set only on ACTION_DOWN and then returned for every later event of the same gesture.
     */
    private boolean _forceRejectGesture = false;

    private final LoadPriority.ContentType _contentType;

    /**
     * A null URI throws IllegalArgumentException before any state is set.
     */
    public HtmlAssetView(CollectionContext collectionContext, DynamicContentContext contentContext, Uri uri, LoadPriority.ContentType contentType, String namedAnchor, SignalFactory signalFactory, boolean isMigrated) {
        super(IDpsWebViewSetting.WebViewType.ARTICLE, collectionContext, contentContext, "HTMLArticle", isMigrated);

        if(uri == null) {
            throw new IllegalArgumentException("Uri is null");
        }

        _contentType = contentType;
        _namedAnchor.set(namedAnchor);
        _uri = uri;
        _scaleContentToFit = true;
        _useTransparentBackground = false;   // Article views have an opaque background
        _userInteractionEnabled = true;

        _lifecycleDelegate = _contentLifecycleDelegateFactory.createHtmlAssetLifecycleDelegate(this,_contentType, signalFactory, _threadUtils);

        // Called only after the URI, anchor, flags and lifecycle delegate are assigned above.
        postConstructInitialize();

        // Set the content description to the content title
        getView().setContentDescription(_contentContext.getDynamicContent().getTitle());

        // This is a new navigation lets use the saved position.
        if(_namedAnchor.get() == null) {
            // With an anchor, the anchor decides the position, so the saved offset is not applied.
            scrollToLastSavedPosition();
        }
    }

    @SuppressLint("NewApi")
    public void navToNamedAnchor(final String anchor) {

        // Any other thread gets a CalledFromWrongThreadException.
        if(!_threadUtils.isMainThread()) {
            throw new CalledFromWrongThreadException("Must be called on main/ui thread");
        }

        // Escape the anchor so it stays inside the JavaScript string literal
        String escapedAnchor = anchor == null ? null : anchor.replace("\\", "\\\\").replace("\"", "\\\"");
        // For example, the anchor a"b becomes a\"b inside the quotes; a null anchor concatenates
        // as the text null.
        String js ="window.location.hash=\"" + escapedAnchor + "\";";

        // Before KitKat the script runs as a javascript: URL; from KitKat on, the raw anchor is
        // stored and the content is reloaded instead.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            loadUrl("javascript:" + js);
        } else {
            // From KitKat on, store the anchor and reload the content to reach it
            _namedAnchor.set(anchor);
            reloadContent();
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {

        // Saves only on real movement, after a load was requested, and while both the content
        // context and the inner web view exist.
        if((l != oldl || t != oldt) && _hasLoadRequested && (_contentContext != null) && (_dpsCordovaWebView != null)) {

            // Stores an unscaled offset: t=600 at scale factor 2.0 saves 300, paired with the
            // initial scale factor.
            float pixelOffset = t / getWebViewClient().getScaleFactor();
            ScrollPosition scrollPosition = new ArticleScrollPosition((int)pixelOffset, getWebViewClient().getInitialScaleFactor());

            _contentContext
                            .getCollectionElement()
                            .setScrollPosition(scrollPosition, new NavigationController.ScrollDescriptor(this, false), false);

            DpsLog.d(DpsLogCategory.WEBVIEW, "onScrollChanged(%s), scrollPosition saved (%s)", t, scrollPosition);
        }
    }

    @Override
    public boolean rejectOnTouchEvent(MotionEvent event) {

        // Reject gestures which start at the left hand side of the screen if the drawer is enabled, so that the collection drawer is able to intercept them.
        boolean _isDrawerDisabled = _chromeCustomization.shouldHideDrawer();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            // Rejected only when the drawer is shown and the touch starts left of the swipe-open
            // threshold.
            if (!_isDrawerDisabled && event.getRawX() < CollectionDrawerLayout.SWIPE_OPEN_THRESHOLD) {
                _forceRejectGesture = true;
            } else {
                _forceRejectGesture = false;
            }
        }

        return _forceRejectGesture;
    }

    public void scrollToLastSavedPosition() {

        // The cast assumes the collection element holds an ArticleScrollPosition; a null position
        // does nothing.
        ArticleScrollPosition scrollPosition = (ArticleScrollPosition)_contentContext
                .getCollectionElement()
                .getScrollPosition();

        if(scrollPosition != null) {

            if(scrollPosition.isPercentage()) {

                WebView webView = (WebView) getView();
                // The page height arrives asynchronously, so the percentage is converted inside
                // the callback.
                webView.evaluateJavascript("document.body.scrollHeight", new ValueCallback<String>() {

                    @Override
                    public void onReceiveValue(String s) {

                        DpsLog.d(DpsLogCategory.WEBVIEW, "scrollHeight=%s for %s", s, _contentContext.getDynamicContent().getName());

                        Integer scrollHeight = Integer.parseInt(s);

                        if (scrollHeight > 0) {

                            // The fraction is stored as a percentage: 25 with a height of 4000
                            // gives 0.25 and an offset of 1000.
                            double fractionOffset = scrollPosition.getFractionOffset() / 100.0;
                            int unscaledOffset = (int)Math.round(scrollHeight * fractionOffset);

                            // The converted pixel position replaces the percentage one, paired
                            // with the current scale factor.
                            ArticleScrollPosition newScrollPosition = new ArticleScrollPosition(unscaledOffset, getWebViewClient().getScaleFactor());

                            _contentContext
                                .getCollectionElement()
                                .setScrollPosition(newScrollPosition, new NavigationController.ScrollDescriptor(HtmlAssetView.this, false), false);

                            // Re-enters this method so the newly stored pixel position is applied;
                            // a height of zero or less stores nothing and does not scroll.
                            scrollToLastSavedPosition();
                        }
                    }
                });
            }
            else {

                int pixelOffset = scrollPosition.getPixelOffset();
                float scaleFactor = scrollPosition.getScaleFactor();

                // A NaN scale factor is treated as 1.0, leaving the offset unchanged.
                if (Float.isNaN(scaleFactor)) {
                    scaleFactor = 1.0f;
                }

                // Reverses the division in onScrollChanged: 300 at scale 2.0 scrolls to 600, with
                // the fraction truncated.
                int scaledPixelOffset = (int)(pixelOffset * scaleFactor);

                DpsLog.d(DpsLogCategory.WEBVIEW, "scrollTo(%s) scaleFactor=%s, pixelOffset=%s", scaledPixelOffset, scaleFactor, pixelOffset);
                scrollTo(0, scaledPixelOffset);
            }
        }
    }
}
