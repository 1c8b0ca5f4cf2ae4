/*
 * Builds a single HTML view for the dynamic content through the content factory, using the URI and
 * legacy flag that ArticleViewUtils derives from the content, then drives that view as the
 * collection moves focus and windows. A ContentReadyHandler watches the view and calls
 * onShowContent or onHideContent, which set whether the article is ready to display. Focus changes
 * focus or unfocus the view and, while it is in focus, follow any pending named anchor. Unloading
 * disables the ready handler, unfocuses the view and sets it OUTSIDE.
 */
package com.adobe.symposium2017.collectionview.controller;

import android.view.View;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.analytics.ArticleEvents;
import com.adobe.symposium2017.analytics.CollectionEvents;
import com.adobe.symposium2017.collectionview.CollectionContext;
import com.adobe.symposium2017.collectionview.DynamicContentContext;
import com.adobe.symposium2017.content.ContentFactory;
import com.adobe.symposium2017.content.ContentReadyHandler;
import com.adobe.symposium2017.content.HtmlAssetView;
import com.adobe.symposium2017.content.IContent;
import com.adobe.symposium2017.content.MemoryManager;
import com.adobe.symposium2017.content.delegates.IContentLifecycle;
import com.adobe.symposium2017.model.DynamicContent;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;

import java.util.Collections;

import javax.inject.Inject;

/**
 * Shows an HTML article (or HTML dynamic content) in one HtmlAssetView, loaded from its local
 * folder. It is ready to display once the web view reports itself ready.
 */
public class HtmlArticleContentViewController extends AbstractArticleContentViewController
        implements ContentReadyHandler.ContentReadyListener {
    @Inject ContentFactory _contentFactory;
    @Inject ArticleViewUtils _articleViewUtils;
    @Inject MemoryManager _memoryManager;
    @Inject ThreadUtils _threadUtils;

    /**
     * Created once in the constructor; every method below works on this one view.
     */
    private final HtmlAssetView _assetView;
    private final ContentReadyHandler _readyHandler;
    /**
     * Stays FAR_RIGHT until setContentLifecycle is called; unloadController reads it for the
     * sub-priority, so an unload before any lifecycle call uses FAR_RIGHT.
     */
    private WindowLocation _location = WindowLocation.FAR_RIGHT;

    HtmlArticleContentViewController(CollectionContext collectionContext, DynamicContentContext dynamicContentContext,
                                     int distanceFromFocusElement, SignalFactory signalFactory,
                                     CollectionEvents collectionEvents, ArticleEvents articleEvents) {
        super(collectionContext, signalFactory);
        // Injection has to come first, since the next lines read _contentFactory and
        // _articleViewUtils.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        final DynamicContent content = dynamicContentContext.getDynamicContent();
        _assetView = _contentFactory.getContentForHtmlUri(collectionContext, dynamicContentContext,
                _articleViewUtils.getDynamicContentHtmlUri(content), _articleViewUtils.isLegacyHtmlArticle(content));
        // The handler watches only this view and is given the PARTIAL ready state.
        _readyHandler = new ContentReadyHandler(this, Collections.<IContent>singletonList(_assetView), this,
                IContentLifecycle.ReadyState.PARTIAL, _threadUtils);
        // Visibility is taken as true only for the focus element (distance 0); focusing also needs
        // _isFragmentAdded, so a controller built before its fragment is added stays unfocused
        // until this is called again.
        setDistanceFromFocusArticle(distanceFromFocusElement, distanceFromFocusElement == 0);
    }

    @Override
    public void onShowContent(Object key) {
        setReadyToDisplay(true);
    }

    @Override
    public void onHideContent(Object key) {
        setReadyToDisplay(false);
    }

    @Override
    boolean addMemoryEstimate(WindowLocation location) {
        // Only the one HTML view is counted, at the lifecycle state of the given location.
        return _memoryManager.addContent(_assetView, location, location.getLifecycleState());
    }

    @Override
    void setDistanceFromFocusArticle(int distanceFromFocusElement, boolean visibleToUser) {
        _visibleToUser = visibleToUser;
        final IContentLifecycle lifecycle = _assetView.getLifecycleDelegate();
        // Both conditions must hold; otherwise a focused view is unfocused, e.g. at distance 1, or
        // at distance 0 before the fragment is added.
        if (distanceFromFocusElement == 0 && _isFragmentAdded) {
            if (!lifecycle.isFocused()) {
                lifecycle.onFocus();
            }
            // A link's anchor that came after this view was built.
            final String anchor = _assetView.getContentContext().getDynamicContent().getAndResetNamedAnchor();
            // Null means no anchor to follow; this check runs on every call while in focus, not
            // only when focus is first gained.
            if (anchor != null) {
                _assetView.navToNamedAnchor(anchor);
            }
        } else if (lifecycle.isFocused()) {
            lifecycle.onUnfocus();
        }
    }

    @Override
    void updateWindowSize(WindowSize maxSize) {
        // An HTML article takes one vertical slice of the window, however long its page is.
        maxSize.consumeVerticalSlice();
    }

    @Override
    void setImmediateVisibility(boolean visibleToUser) {
        _visibleToUser = visibleToUser;
    }

    @Override
    void setContentLifecycle(WindowLocation location, IContentLifecycle.LifecycleState state) {
        _location = location;
        _assetView.getLifecycleDelegate().setLifecycleState(state, location.getSubPriorityWithinWindow(), location);
    }

    @Override
    void onLifecycleUpdateStarting() {
    }

    @Override
    View getView() {
        return _assetView.getView();
    }

    @Override
    public void setContentScaleToDefault() {
        // HTML content keeps the page's own scale.
    }

    @Override
    void unloadController() {
        _readyHandler.setEnabled(false);
        // Unfocuses only a focused view, as setDistanceFromFocusArticle does, so onUnfocus is not
        // called on a view that is not focused.
        if (_assetView.getLifecycleDelegate().isFocused()) {
            _assetView.getLifecycleDelegate().onUnfocus();
        }
        // Uses the location from the last setContentLifecycle call, or FAR_RIGHT if there was
        // none.
        _assetView.getLifecycleDelegate().setLifecycleState(IContentLifecycle.LifecycleState.OUTSIDE,
                _location.getSubPriorityWithinWindow(), _location);
    }
}
