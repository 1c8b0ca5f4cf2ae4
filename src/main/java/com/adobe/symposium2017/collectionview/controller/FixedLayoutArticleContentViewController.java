package com.adobe.symposium2017.collectionview.controller;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.analytics.ArticleEvents;
import com.adobe.symposium2017.analytics.CollectionEvents;
import com.adobe.symposium2017.articlemodel.Dimension;
import com.adobe.symposium2017.articlemodel.LayoutType;
import com.adobe.symposium2017.articlemodel.Overlay;
import com.adobe.symposium2017.articlemodel.PdfAsset;
import com.adobe.symposium2017.chrome.ChromeCustomization;
import com.adobe.symposium2017.collectionview.CollectionContext;
import com.adobe.symposium2017.collectionview.DynamicContentContext;
import com.adobe.symposium2017.collectionview.gesture.HasOnGestureListener;
import com.adobe.symposium2017.collectionview.gesture.OnGestureListener;
import com.adobe.symposium2017.content.ContentFactory;
import com.adobe.symposium2017.content.ContentReadyHandler;
import com.adobe.symposium2017.content.CrossfadeView;
import com.adobe.symposium2017.content.IContent;
import com.adobe.symposium2017.content.IScalableContent;
import com.adobe.symposium2017.content.MemoryManager;
import com.adobe.symposium2017.content.ScrollView2D;
import com.adobe.symposium2017.content.delegates.IContentLifecycle;
import com.adobe.symposium2017.content.overlays.IOverlayView;
import com.adobe.symposium2017.content.overlays.OverlayFactory;
import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.model.ArticleScrollPosition;
import com.adobe.symposium2017.model.Tile;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;
import com.adobe.symposium2017.utils.factories.ViewFactory;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Shows a fixed layout (PDF or raster) article as its pages (tiles) stacked vertically, each page
 * scaled to fit the screen. The reader scrolls through the pages with vertical drags from the
 * central gesture detector and zooms them by pinching in a ScrollView2D (unless the theme turns
 * pinch zoom off); a link to a page of the current article scrolls to that page. The reading
 * position is stored on the collection element as the pages scroll, in article units, and a new
 * layout of the pages restores it. The article is ready once every page has drawn something.
 */
public class FixedLayoutArticleContentViewController extends AbstractArticleContentViewController
        implements ContentReadyHandler.ContentReadyListener {
    @Inject ContentFactory _contentFactory;
    @Inject MemoryManager _memoryManager;
    @Inject ThreadUtils _threadUtils;
    @Inject OverlayFactory _overlayFactory;
    @Inject ViewFactory _viewFactory;
    @Inject ChromeCustomization _chromeCustomization;
    @Inject ArticleViewUtils _articleViewUtils;

    private final DynamicContentContext _contentContext;
    private final Article _article;
    private final List<Tile> _tiles;
    private final List<CrossfadeView> _pages = new ArrayList<>();
    /** The tile of each page, by page index. */
    private final List<Tile> _pageTiles = new ArrayList<>();
    /** The overlay views above the pages, and the index of the page each one is on. */
    private final List<IOverlayView> _overlays = new ArrayList<>();
    private final List<Integer> _overlayPages = new ArrayList<>();
    private final PageStackView _pageStack;
    /** Holds the page stack to zoom it; null when pinch zoom is off. */
    private final ScrollView2D _zoomView;
    /** Each page's scale (pixels per tile unit) and the top of its slot, from the last layout. */
    private float[] _scales = new float[0];
    private int[] _slotTops = new int[0];
    private final ContentReadyHandler _readyHandler;
    /** True: each page fits the screen; false: each page takes the full width. */
    private final boolean _fitToScreen;
    private Dimension _pageDimension = null;
    private WindowLocation _location = WindowLocation.FAR_RIGHT;

    FixedLayoutArticleContentViewController(CollectionContext collectionContext, DynamicContentContext dynamicContentContext,
                                            int distanceFromFocusElement, boolean visibleToUser, SignalFactory signalFactory,
                                            CollectionEvents collectionEvents, ArticleEvents articleEvents) {
        this(collectionContext, dynamicContentContext, distanceFromFocusElement, visibleToUser, signalFactory, true);
    }

    FixedLayoutArticleContentViewController(CollectionContext collectionContext, DynamicContentContext dynamicContentContext,
                                            int distanceFromFocusElement, boolean visibleToUser, SignalFactory signalFactory,
                                            boolean fitToScreen) {
        super(collectionContext, signalFactory);
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _contentContext = dynamicContentContext;
        _fitToScreen = fitToScreen;
        final Article article = (Article) dynamicContentContext.getDynamicContent();
        _article = article;
        _tiles = article.getTiles() != null ? article.getTiles() : new ArrayList<Tile>();
        _pageStack = new PageStackView(collectionContext.getActivity());
        final List<IContent> contents = new ArrayList<>();
        for (Tile tile : _tiles) {
            final CrossfadeView page = _contentFactory.contentForTile(collectionContext, article, tile, 1f);
            if (page != null) {
                _pages.add(page);
                _pageTiles.add(tile);
                contents.add(page);
                _pageStack.addView(page.getView());
                for (Overlay overlay : tile.overlays) {
                    final IOverlayView view = _overlayFactory.contentForOverlay(collectionContext, dynamicContentContext, overlay, 1f, null);
                    if (view != null) {
                        _overlays.add(view);
                        _overlayPages.add(_pages.size() - 1);
                    }
                }
            }
        }
        for (IOverlayView overlay : _overlays) {
            _pageStack.addView(overlay.getView());
        }
        final boolean pdf = !_tiles.isEmpty() && _tiles.get(0).content instanceof PdfAsset;
        if (_chromeCustomization.shouldEnablePinchZoom(pdf ? ChromeCustomization.PinchZoomArticleType.PDF
                : ChromeCustomization.PinchZoomArticleType.RASTER)) {
            _zoomView = _viewFactory.createScrollView(collectionContext.getActivity());
            _zoomView.addView(_pageStack);
        } else {
            _zoomView = null;
        }
        collectionContext.getNavigationController().getPageSignal().add(_pageHandler);
        _readyHandler = new ContentReadyHandler(this, contents, this, IContentLifecycle.ReadyState.PARTIAL, _threadUtils);
        _visibleToUser = visibleToUser;
        setDistanceFromFocusArticle(distanceFromFocusElement, visibleToUser);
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
    public void setMaxDimensions(Dimension maxDimensions, int viewableElementIndex) {
        super.setMaxDimensions(maxDimensions, viewableElementIndex);
        if (maxDimensions != null && !maxDimensions.equals(_pageDimension)) {
            _pageDimension = maxDimensions;
            layoutPages();
        }
    }

    /**
     * Scales every page to the page size and stacks them; an article entered from its end starts
     * at its last page, one entered from its start at its first, any other at its stored reading
     * position.
     */
    private void layoutPages() {
        int top = 0;
        final FrameLayout.LayoutParams[] pageParams = new FrameLayout.LayoutParams[_pages.size()];
        final float[] scales = new float[_pages.size()];
        final int[] slotTops = new int[_pages.size()];
        for (int i = 0; i < _pages.size(); i++) {
            final Tile tile = _pageTiles.get(i);
            final float tileWidth = Math.max(1, tile.dimensions.width);
            final float tileHeight = Math.max(1, tile.dimensions.height);
            float scale = _pageDimension.width / tileWidth;
            if (_fitToScreen) {
                scale = Math.min(scale, _pageDimension.height / tileHeight);
            }
            final int width = Math.round(tileWidth * scale);
            final int height = Math.round(tileHeight * scale);
            final int slot = _fitToScreen ? _pageDimension.height : height;
            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            params.leftMargin = (_pageDimension.width - width) / 2;
            params.topMargin = top + (slot - height) / 2;
            _pages.get(i).getView().setLayoutParams(params);
            pageParams[i] = params;
            scales[i] = scale;
            slotTops[i] = top;
            _pages.get(i).setScalingFactor(scale, scale, new Rect(0, 0, width, height), false);
            top += slot;
        }
        for (int i = 0; i < _overlays.size(); i++) {
            // Overlay bounds are in article units within the page's tile.
            final int page = _overlayPages.get(i);
            final Rect bounds = _overlays.get(i).getData().bounds;
            final Rect tile = _pageTiles.get(page).bounds;
            final float scale = scales[page];
            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Math.round(bounds.width() * scale), Math.round(bounds.height() * scale));
            params.leftMargin = pageParams[page].leftMargin + Math.round((bounds.left - tile.left) * scale);
            params.topMargin = pageParams[page].topMargin + Math.round((bounds.top - tile.top) * scale);
            _overlays.get(i).getView().setLayoutParams(params);
        }
        _scales = scales;
        _slotTops = slotTops;
        _pageStack.setContentHeight(top);
        final NavigationController.ArticleBoundary boundary =
                _collectionContext.getNavigationController().consumeArticlePosition(_contentContext.getCollectionElement());
        final int scroll;
        if (boundary == NavigationController.ArticleBoundary.LAST) {
            scroll = _pageStack.maxScroll();
        } else if (boundary == NavigationController.ArticleBoundary.FIRST) {
            scroll = 0;
        } else {
            final int offset = _articleViewUtils.calculateArticleOffset(_contentContext.getCollectionElement(), _article, 0);
            scroll = Math.min(_pageStack.maxScroll(), scrollForArticleOffset(offset));
        }
        _pageStack.scrollTo(0, scroll);
        // A scroll that stays where it was reports no change: the position is stored here too.
        storeScrollPosition(scroll);
    }

    /** Where the tile starts along the article's axis, in article units. */
    private int tileStart(Tile tile) {
        return _article.getLayoutPolicy() == LayoutType.HORIZONTAL ? tile.bounds.left : tile.bounds.top;
    }

    /** The tile's length along the article's axis, in article units. */
    private int tileLength(Tile tile) {
        return Math.max(1, _article.getLayoutPolicy() == LayoutType.HORIZONTAL ? tile.bounds.width() : tile.bounds.height());
    }

    /** The height of a page's slot in the stack, from the last layout. */
    private int slotHeight(int page) {
        return (page + 1 < _slotTops.length ? _slotTops[page + 1] : _pageStack._contentHeight) - _slotTops[page];
    }

    /**
     * Stores the reading position for a scroll of the page stack: the same fraction into its page's
     * tile as into the page's slot, in article units (the units of the tile bounds).
     */
    private void storeScrollPosition(int scrollY) {
        if (_slotTops.length == 0) {
            return;
        }
        int page = 0;
        while (page + 1 < _slotTops.length && _slotTops[page + 1] <= scrollY) {
            page++;
        }
        final Tile tile = _pageTiles.get(page);
        final double fraction = (scrollY - _slotTops[page]) / (double) slotHeight(page);
        final int offset = tileStart(tile) + (int) Math.round(fraction * tileLength(tile));
        _contentContext.getCollectionElement().setScrollPosition(new ArticleScrollPosition(offset, _scales[page]),
                new NavigationController.ScrollDescriptor(this, false), false);
    }

    /** The scroll of the page stack for a reading position in article units. */
    private int scrollForArticleOffset(int offset) {
        if (_slotTops.length == 0) {
            return 0;
        }
        int page = 0;
        while (page + 1 < _slotTops.length && tileStart(_pageTiles.get(page + 1)) <= offset) {
            page++;
        }
        final Tile tile = _pageTiles.get(page);
        final double fraction = Math.min(1, (offset - tileStart(tile)) / (double) tileLength(tile));
        return _slotTops[page] + (int) Math.round(fraction * slotHeight(page));
    }

    @Override
    boolean addMemoryEstimate(WindowLocation location) {
        boolean fits = true;
        for (CrossfadeView page : _pages) {
            fits &= _memoryManager.addContent(page, location, location.getLifecycleState());
        }
        return fits;
    }

    @Override
    void setDistanceFromFocusArticle(int distanceFromFocusElement, boolean visibleToUser) {
        _visibleToUser = visibleToUser;
        for (IContent page : contents()) {
            final IContentLifecycle lifecycle = page.getLifecycleDelegate();
            if (distanceFromFocusElement == 0 && _isFragmentAdded) {
                if (!lifecycle.isFocused()) {
                    lifecycle.onFocus();
                }
            } else if (lifecycle.isFocused()) {
                lifecycle.onUnfocus();
            }
        }
    }

    @Override
    void updateWindowSize(WindowSize maxSize) {
        for (int i = 0; i < Math.max(1, _pages.size()); i++) {
            maxSize.consumeVerticalSlice();
        }
    }

    @Override
    void setImmediateVisibility(boolean visibleToUser) {
        _visibleToUser = visibleToUser;
    }

    @Override
    void setContentLifecycle(WindowLocation location, IContentLifecycle.LifecycleState state) {
        _location = location;
        for (IContent page : contents()) {
            page.getLifecycleDelegate().setLifecycleState(state, location.getSubPriorityWithinWindow(), location);
        }
    }

    /** The pages and the overlays on them. */
    private List<IContent> contents() {
        final List<IContent> contents = new ArrayList<IContent>(_pages);
        contents.addAll(_overlays);
        return contents;
    }

    @Override
    void onLifecycleUpdateStarting() {
    }

    @Override
    View getView() {
        return _zoomView != null ? _zoomView : _pageStack;
    }

    @Override
    public void setContentScaleToDefault() {
        if (_zoomView != null) {
            _zoomView.setZoom(1.f, 0, 0);
        }
        if (_pageDimension != null) {
            layoutPages();
        }
    }

    @Override
    void unloadController() {
        _readyHandler.setEnabled(false);
        _collectionContext.getNavigationController().getPageSignal().remove(_pageHandler);
        setDistanceFromFocusArticle(Integer.MAX_VALUE, false);
        for (IContent page : contents()) {
            page.getLifecycleDelegate().setLifecycleState(IContentLifecycle.LifecycleState.OUTSIDE,
                    _location.getSubPriorityWithinWindow(), _location);
        }
    }

    /**
     * Scrolls to the page (tile index) a link asked for, when this article is the one in focus.
     */
    private final Signal.Handler<Integer> _pageHandler = new Signal.Handler<Integer>() {
        @Override
        public void onDispatch(Integer page) {
            final int index = page >= 0 && page < _tiles.size() ? _pageTiles.indexOf(_tiles.get(page)) : -1;
            if (index >= 0 && index < _slotTops.length
                    && _contentContext.getCollectionElement().equals(_collectionContext.getCollectionElementInFocus())) {
                _pageStack.scrollTo(0, Math.min(_pageStack.maxScroll(), _slotTops[index]));
            }
        }
    };

    /**
     * The pages, stacked; scrolls vertically through the central gesture detector. As the content
     * of the ScrollView2D it hands each page its scale times the zoom and the part of it in view.
     */
    private class PageStackView extends FrameLayout implements HasOnGestureListener, IScalableContent {
        private int _contentHeight = 0;

        PageStackView(Context context) {
            super(context);
        }

        void setContentHeight(int contentHeight) {
            _contentHeight = contentHeight;
        }

        int maxScroll() {
            return Math.max(0, _contentHeight - getHeight());
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            if (t != oldt) {
                storeScrollPosition(t);
            }
        }

        private final OnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
            @Override
            public ScrollDescriptor canScroll(Vector2D proposedDelta) {
                if (maxScroll() == 0 || Math.abs(proposedDelta.y) < Math.abs(proposedDelta.x)) {
                    return null;
                }
                return new ScrollDescriptor();
            }

            @Override
            public Vector2D doScroll(Vector2D delta, Vector2D scroll, ScrollDescriptor descriptor) {
                final int newY = Math.max(0, Math.min(maxScroll(), getScrollY() + delta.y));
                final int consumed = newY - getScrollY();
                scrollTo(0, newY);
                return new Vector2D(0, consumed);
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }
        };

        @Override
        public OnGestureListener getOnGestureListener() {
            return _gestureListener;
        }

        @Override
        public void setScalingFactor(float anchorScalingFactor, float currentScalingFactor, Rect viewport, boolean forceReload) {
            final float zoom = currentScalingFactor / anchorScalingFactor;
            for (int i = 0; i < Math.min(_pages.size(), _scales.length); i++) {
                final View page = _pages.get(i).getView();
                final Rect visible = new Rect(viewport);
                visible.offset(getScrollX() - page.getLeft(), getScrollY() - page.getTop());
                if (!visible.intersect(0, 0, page.getWidth(), page.getHeight())) {
                    visible.setEmpty();
                }
                _pages.get(i).setScalingFactor(_scales[i], _scales[i] * zoom, visible, forceReload);
            }
        }

        @Override
        public void setViewportWhenScaled(Rect viewport, boolean stickToViewportMax) {
        }
    }
}
