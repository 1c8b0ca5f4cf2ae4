/*
 * Lays the cards of a collection on a grid of `_matrix.getWidth()` columns and
 * `_matrix.getHeight()` rows, sizing each cell from the measured width minus lateral margins and
 * gutters. `setAdapter` takes the matrix, collection and any already distilled templates from a
 * `CardAdapter`, and clears the cached layout dimensions. `onMeasure` computes the cell width,
 * then either releases the ready latch at once or queues a background distill of the missing
 * templates; that distill posts back to release the latch. The view also keeps a per-card cache of
 * `HtmlCardWebView`s. The cache is emptied on low-memory and out-of-memory signals, when an insert
 * happens under low memory, and on `unload`.
 */
package com.adobe.symposium2017.browseview.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.analytics.CollectionEvents;
import com.adobe.symposium2017.browseview.BrowseViewLayoutManager;
import com.adobe.symposium2017.browseview.CardAdapter;
import com.adobe.symposium2017.collectionview.DynamicContentContext;
import com.adobe.symposium2017.collectionview.view.DpsRecyclerView;
import com.adobe.symposium2017.content.MemoryManager;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.Card;
import com.adobe.symposium2017.model.CardMatrix;
import com.adobe.symposium2017.model.CardTemplate;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.DistilledCardTemplate;
import com.adobe.symposium2017.model.DynamicContent;
import com.adobe.symposium2017.model.SharedResource;
import com.adobe.symposium2017.model.joins.CollectionElement;
import com.adobe.symposium2017.model.joins.LayoutCardTemplate;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.utils.DeviceUtils;
import com.adobe.symposium2017.utils.SharedResourceUtils;
import com.adobe.symposium2017.utils.UiUtils;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

public class BrowseView extends DpsRecyclerView {

    @Inject BackgroundExecutor _executor;
    @Inject CollectionEvents _collectionEvents;
    @Inject DeviceUtils _deviceUtils;
    @Inject MemoryManager _memoryManager;
    @Inject SharedResourceUtils _sharedResourceUtils;

    /**
     * Null until `setAdapter`; while null, `onMeasure` reports a size of 0 by 0.
     */
    CardMatrix _matrix = null;
    private BrowseViewLayoutManager _layoutManager;
    private CollectionElement _collectionElement = null;

    // in pixels
    private int _lateralMarginPx = -1;
    /**
     * Set only in `onMeasure`, to half of the pixels left over when the width does not split
     * evenly into cells.
     */
    private int _lateralErrorPx = 0;
    /**
     * A value of -1 means "not computed yet". The lazy getters below then resolve it from the
     * collection's layout.
     */
    private int _topMarginPx = -1;
    private int _gutterPx = -1;

    private Collection _collection = null;

    /**
     * Stays 0 until a measure pass with a matrix, and `resetView` returns it to 0. Readiness in
     * `onMeasure` requires it to be above 0.
     */
    private int _cellWidth = 0;
    /**
     * A value of -1 means "not read yet"; `getCellAspectRatio` loads it from the layout on first
     * use.
     */
    private float _cellAspectRatio = -1;

    // distilled templates for this layout, keyed by template index
    private SparseArray<DistilledCardTemplate> _distilledTemplates = new SparseArray<>();

    // cached WebViews of dynamic cards, keyed by card
    private HashMap<Card, HtmlCardWebView> _cachedDynamicBanners = new HashMap<>();
    /**
     * Counted down once per adapter. `resetView` swaps in a new latch after the old one has
     * reached zero, so waiters must fetch it again through `getReadyLatch` after `setAdapter`.
     */
    private CountDownLatch _readyLatch = new CountDownLatch(1);

    /**
     * Whether this view is currently marked as on focus
     */
    private boolean _isOnFocus = false;

    private Context _context;
    private DisplayMetrics _displayMetrics;
    
    /**
     * True only when every layout template already had a distilled version at `setAdapter`, or
     * after the background distill has run.
     */
    private boolean _isDistilled = false;

    // true while a distill task is queued or running; only touched on the view's thread
    private boolean _isDistilling = false;
    
    public BrowseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;

        // Injection must come before the next lines, because `_memoryManager` and the other
        // injected fields are null until then.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _displayMetrics = context.getResources().getDisplayMetrics();
        // The same handler instance is registered on both signals, so `unload` can remove it from
        // each.
        _memoryManager.getLowMemorySignal().add(_clearCacheRunnable);
        _memoryManager.getOutOfMemorySignal().add(_clearCacheRunnable);

        DpsLog.v(DpsLogCategory.BROWSE_VIEW, "BrowseView(%x)", hashCode());
    }

    @Override
    protected boolean canScrollVertically() {
        // Requires `setLayoutManager` to have been called first, since `_layoutManager` starts
        // null.
        return _layoutManager.canScrollVertically();
    }

    @Override
    protected void trackScroll() {
        _collectionEvents.trackScroll(_collectionElement);
    }

    public CountDownLatch getReadyLatch() {
        return _readyLatch;
    }

    @Override
    public void setLayoutManager(final RecyclerView.LayoutManager layout) {
        super.setLayoutManager(layout);

        // Only a `BrowseViewLayoutManager` is accepted here; any other layout manager fails this
        // cast.
        _layoutManager = (BrowseViewLayoutManager)layout;
    }

    @Override
    public void setAdapter(final RecyclerView.Adapter adapter) {
        // The adapter must be a `CardAdapter`; the matrix, collection element and collection all
        // come from it.
        _matrix = ((CardAdapter) adapter).getCardMatrix();
        _collectionElement = ((CardAdapter) adapter).getCollectionElement();
        _collection = ((CardAdapter) adapter).getCollection();
        // Starts out assuming every template is distilled; any template without a distilled
        // version turns this back to false.
        _isDistilled = true;

        for (LayoutCardTemplate layoutTemplate: _collection.getLayout().getCardTemplates()) {
            CardTemplate template = layoutTemplate.getCardTemplate();

            // use the already distilled template if there is one
            if(template.hasDistilled(_matrix,  _deviceUtils.getUsableScreenDimensions(_context))) {
                _distilledTemplates.put(template.getIndex(), template.getDistilled(_matrix,  _deviceUtils.getUsableScreenDimensions(_context)));

            // otherwise use a default template until it is distilled
            }else {
                _isDistilled = false;
                // This blank placeholder is handed to the adapter below. The distill task later
                // receives this same instance through `_distilledTemplates.get(index)`.
                _distilledTemplates.put(template.getIndex(), new DistilledCardTemplate());
            }
        }

        ((CardAdapter) adapter).setDistilledTemplates(_distilledTemplates);
        // Cached dimensions are cleared before `super.setAdapter`, so the next measure pass
        // recomputes them from the new collection.
        resetView();

        super.setAdapter(adapter);
    }

    public void setIsOnFocus(final boolean isOnFocus) {
        _isOnFocus = isOnFocus;
    }

    public boolean getIsOnFocus() {
        return _isOnFocus;
    }

    /**
     * Get layout lateral margin.
     */
    public int getLateralMarginPx() {
        // Depends on the measured width, so it is meaningful only after a measure pass. The value
        // is then cached until `resetView`.
        return getLateralMarginPx(getMeasuredWidth());
    }

    /**
     * Get layout margin from top of BrowseView.
     */
    public int getTopMarginPx() {
        return getTopMarginPx(getMeasuredHeight());
    }

    /**
     * Get layout gutter.
     */
    public int getGutterPx() {
        return getGutterPx(getMeasuredWidth());
    }

    /**
     * Computed at most once per adapter: only `resetView` restores the -1 sentinel. The view width
     * is the reference size given to the conversion. While no collection is set, this returns -1.
     */
    private int getLateralMarginPx(final int viewWidth) {
        if ((_collection != null) && (_lateralMarginPx == -1)) {
            _lateralMarginPx = UiUtils.dimensionalStringToPx(_collection.getLayout().getLateralMargin(), 0, viewWidth, _displayMetrics);
        }

        return _lateralMarginPx;
    }

    /**
     * Unlike the margin and gutter, the public getter measures this against the view's height.
     */
    private int getTopMarginPx(final int viewHeight) {
        if ((_collection != null) && (_topMarginPx == -1)) {
            _topMarginPx = UiUtils.dimensionalStringToPx(_collection.getLayout().getTopMargin(), 0, viewHeight, _displayMetrics);
        }

        return _topMarginPx;
    }

    private int getGutterPx(final int viewWidth) {
        if ((_collection != null) && (_gutterPx == -1)) {
            _gutterPx = UiUtils.dimensionalStringToPx(_collection.getLayout().getGutter(), 0, viewWidth, _displayMetrics);
        }

        return _gutterPx;
    }
    
    /**
     * Get the calculated card width.
     */
    public int getCellWidth() {
        return _cellWidth;
    }

    /**
     * Get the calculated card aspect ratio.
     */
    public float getCellAspectRatio() {
        // If the layout itself reports -1, the sentinel stays in place and the layout is read
        // again on every call.
        if ((_collection != null) && (_cellAspectRatio == -1)) {
            _cellAspectRatio = _collection.getLayout().getCellAspectRatio();
        }

        return _cellAspectRatio;
    }

    /**
     * Get the calculated card height.
     */
    public int getCellHeight() {
        // Example: a cell width of 300 with a ratio of 1.5 gives 200; the cast truncates. Before
        // the first measure, the cell width is 0, so this returns 0.
        return (int) ((float) _cellWidth / getCellAspectRatio());
    }

    private void resetView() {
        // A latch that has reached zero cannot be reused, so it is replaced. An unreleased latch
        // is kept, so threads already waiting on it are still released.
        if (_readyLatch.getCount() == 0) {
            // recreate readyLatch so the view can become ready again
            _readyLatch = new CountDownLatch(1);
        }
        // Restoring the -1 sentinels makes the lazy getters reload these values from the next
        // collection.
        _lateralMarginPx = -1;
        _topMarginPx = -1;
        _gutterPx = -1;
        _cellWidth = 0;
        _cellAspectRatio = -1;
    }

    // touch events are not intercepted here, they are left to the cards
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return false;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        int deadSpace;
        int error;
        int desiredHeight;
        // width of one card when the width is unspecified
        final int testCardSize = 100;

        // Returning before the spec is read leaves `_cellWidth` at 0, so the latch is not touched.
        if (null == _matrix) {
            // BrowseView has been built without an adapter
            setMeasuredDimension(width, height);
            return;
        }

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // In unspecified mode, each column is given a nominal 100 px.
        switch (widthMode) {
            case MeasureSpec.EXACTLY:
            case MeasureSpec.AT_MOST:
                width = widthSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                // The BrowseView does not need to be scaled, so we just set the size.
                width = testCardSize * _matrix.getWidth();
                break;
        }
        // Dead space is twice the lateral margin plus one gutter between each pair of columns.
        // Example: margin 40, gutter 20 and 4 columns give 80 + 60 = 140.
        deadSpace = calculateDeadSpace(widthSize);
        // This branch runs when dead space leaves less than one pixel per column, which would
        // give a cell width of 0 or less. Margins and gutters are then forced to 0,
        // so the recomputed dead space is 0.
        if (deadSpace > (width - _matrix.getWidth())) {
            // dead space was too big so we can't properly draw a margin or display the number of columns
            _lateralMarginPx = 0;
            // Setting these to 0 rather than -1 keeps the lazy getters from reloading them until
            // `resetView`, so the recomputed dead space is 0.
            _gutterPx = 0;
            deadSpace = calculateDeadSpace(widthSize);
            DpsLog.w(DpsLogCategory.BROWSE_VIEW, "Layout's gutter and margin are too big. Ignoring them to make viewer usable");

            // This only logs; measuring continues, and the cell width may come out as 0.
            if (widthSize < _matrix.getWidth()) {
                DpsLog.e(DpsLogCategory.BROWSE_VIEW, "Number of columns is larger than the device's width size.");
            }
        }
        // The guard avoids dividing by zero for a matrix with no columns; `_cellWidth` then keeps
        // its previous value. Example: (1083 - 140) / 4 = 235.
        if (_matrix.getWidth() > 0) {
            _cellWidth = (width - deadSpace) / _matrix.getWidth();
        }

        // This is the remainder lost to integer division. Example: 1083 - (235 * 4 + 140) = 3.
        error = width - ((_cellWidth * _matrix.getWidth()) + deadSpace);
        if (error != 0) {
            // With a lateral margin, the width is kept and half the remainder goes to the margins
            // (3 gives 1 px). Without one, the width shrinks by the remainder so the cells fill it
            // exactly.
            if (getLateralMarginPx() > 0) {
                DpsLog.d(DpsLogCategory.BROWSE_VIEW, "Adjusting margins by %dpx", error);
                _lateralErrorPx = error / 2;
            } else {
                DpsLog.d(DpsLogCategory.BROWSE_VIEW, "Adjusting BrowseView width by %dpx", error);
                width -= error;
            }
        }

        // The height is the top margin plus one gutter and one cell height per row. Example: 30 +
        // 2 * 20 + 2 * 200 = 470 for two rows.
        desiredHeight = getTopMarginPx(widthSize) + (getGutterPx(widthSize) * _matrix.getHeight()) + (getCellHeight() * _matrix.getHeight());

        switch (heightMode) {
            case MeasureSpec.AT_MOST:
                // The wanted height is capped at the parent's limit; exact mode ignores it
                // entirely.
                height = Math.min(desiredHeight, heightSize);
                break;
            case MeasureSpec.EXACTLY:
                height = heightSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                // The BrowseView does not need to be scaled, so we just set the size.
                height = desiredHeight;
                break;
        }

        // A measure pass that yields no usable cell width never signals readiness. Once the latch
        // is released, later passes skip this block.
        if(_readyLatch.getCount() > 0 && _cellWidth > 0) {
            // if all our templates are already distilled we are ready
            if(_isDistilled) {
                _readyLatch.countDown();

            // distill all templates in a background thread
            }else if(!_isDistilling) {
                // The flag stops repeated measure passes from queuing a second distill while the
                // first is pending; `_invalidateAndReady` clears it.
                _isDistilling = true;
                _executor.execute(_distillTemplatesRunnable);
            }
        }

        setMeasuredDimension(width, height);
    }

    /**
     * Runs on the view's thread through `post`, which is the same thread that sets `_isDistilling`
     * in `onMeasure`.
     */
    private final Runnable _invalidateAndReady = new Runnable() {
        @Override
        public void run() {
            _isDistilling = false;
            _readyLatch.countDown();
        }
    };

    //distill all templates such that they can be reused
    private final Runnable _distillTemplatesRunnable = new Runnable() {
        @Override
        public void run() {
            // Fills each placeholder from `setAdapter` with the current cell size, margin, gutter
            // and column count. It reads the same lazily cached values that `onMeasure` just
            // computed.
            for (LayoutCardTemplate layoutTemplate: _collection.getLayout().getCardTemplates()) {
                layoutTemplate.getCardTemplate().distill(_distilledTemplates.get(layoutTemplate.getCardTemplate().getIndex()), getCellWidth(), getCellHeight(), getLateralMarginPx(getMeasuredWidth()), getGutterPx(getMeasuredWidth()), _matrix.getWidth(), _displayMetrics, _matrix, _deviceUtils.getUsableScreenDimensions(_context));
            }

            _isDistilled = true;
            // Posting back hands the latch release and the flag reset to the view's thread.
            post(_invalidateAndReady);
        }
    };

    /**
     * Uses the cached margin and gutter, so values forced to 0 in `onMeasure` yield 0 here.
     */
    private int calculateDeadSpace(int viewWidth) {
        return (getLateralMarginPx(viewWidth) * 2) + (getGutterPx(viewWidth) * (_matrix.getWidth() - 1));
    }

    public Collection getCollection() {
        return _collection;
    }

    /**
     * Returns null on a miss or a stale entry. Stale entries are removed, so a later
     * `addCachedWebview` for the card starts fresh.
     */
    public HtmlCardWebView getCachedWebview(Card card, List<SharedResource> latestSharedResources) {
        HtmlCardWebView webView = _cachedDynamicBanners.get(card);
        if(webView == null) return null;

        if(!isUpToDate(webView, card, latestSharedResources)) {
            DpsLog.d(DpsLogCategory.BROWSE_VIEW, "Cached WebView is not up to date. Discarding cached version.");
            _cachedDynamicBanners.remove(card);
            webView = null;
        }

        return webView;
    }

    /**
     * Is a cached WebView up to date with the current content state
     */
    boolean isUpToDate(HtmlCardWebView webView, Card card, List<SharedResource> latestSharedResources) {
        DynamicContentContext contentContext = webView.getContentContext();
        // The context's shared resources are copied out of their map into a list, the form
        // `isUpToDate` compares.
        final List<SharedResource> contextSharedResources = new ArrayList<>(contentContext.getSharedResources().values());

        // The card's content element must be a `DynamicContent` for this cast.
        return _sharedResourceUtils.isUpToDate((DynamicContent)card.getContentElement(),
                                               latestSharedResources,
                                               contentContext.getDynamicContent(),
                                               contextSharedResources);
    }

    public void addCachedWebview(Card key, HtmlCardWebView htmlCardWebView) {
        // Under low memory, the new `WebView` is not stored and every existing entry is dropped as
        // well.
        if(_memoryManager.isLowMemory()) {
            clearCache();
            return;
        }

        DpsLog.v(DpsLogCategory.BROWSE_VIEW, "BrowseView(%x).addCachedWebView(%x)", hashCode(),  htmlCardWebView.hashCode());
        _cachedDynamicBanners.put(key, htmlCardWebView);
    }

    public void unload() {
        // Both signal handlers are removed before teardown, so the memory manager no longer calls
        // back into this view.
        _memoryManager.getLowMemorySignal().remove(_clearCacheRunnable);
        _memoryManager.getOutOfMemorySignal().remove(_clearCacheRunnable);

        // Destroying the adapter is skipped when none was ever set.
        CardAdapter adapter = (CardAdapter)getAdapter();
        if(adapter != null) {
            adapter.destroyAdapter();
        }

        clearCache();
    }

    /**
     * A single instance serves both signals; `unload` must remove this exact object from each of
     * them.
     */
    private final Signal.Handler<Void> _clearCacheRunnable = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void data) {
            clearCache();
        }
    };

    private void clearCache() {
        DpsLog.v(DpsLogCategory.BROWSE_VIEW, "BrowseView(%x).clearCache", hashCode());

        if (!_cachedDynamicBanners.isEmpty()) {
            _cachedDynamicBanners.clear();
        }
    }
}
