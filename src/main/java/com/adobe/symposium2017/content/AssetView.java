/*
 * Displays one asset layer by asking its renderer for a bitmap, taking ownership of the result and
 * stretching it over the view. Each lifecycle transition of its delegate calls updateLoad.
 * updateLoad uses wantsBitmap to decide from the state, content type, zoom and viewport whether to
 * render asynchronously or to unload. The render callback hands bitmaps to postBitmap, which swaps
 * them in under the view's lock and marks the layer ready. setScalingFactor and
 * setViewportWhenScaled keep the renderer's factors and viewport current, and make scalable layers
 * re-render for the new viewport.
 */
package com.adobe.symposium2017.content;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.articlemodel.Asset;
import com.adobe.symposium2017.collectionview.CollectionContext;
import com.adobe.symposium2017.collectionview.controller.WindowLocation;
import com.adobe.symposium2017.content.delegates.ContentLifecycleDelegate;
import com.adobe.symposium2017.content.delegates.IContentLifecycle;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.image.RefCountedBitmap;
import com.adobe.symposium2017.signal.SignalFactory;
import com.google.common.util.concurrent.FutureCallback;

import java.util.concurrent.CancellationException;

import javax.inject.Inject;

/**
 * Shows one asset rendered by its renderer. Its natural size is the rendered region (the asset's
 * size, or a PDF sub-page region) times anchorScale times scalingFactorAdjuster; the bitmap is
 * stretched over the view's bounds. Background layers load from FAR, foreground layers from NEAR,
 * viewport layers (scalable renderers) only IN_VIEW while zoomed in, where they draw the viewport
 * region sharply on top.
 */
public class AssetView extends View implements IContent, IScalableContent {
    /**
     * Receives out-of-memory reports from failed renders; filled by the injection in the
     * constructor, not by a constructor argument.
     */
    @Inject MemoryManager _memoryManager;

    protected final CollectionContext _context;
    protected final Asset _asset;
    protected final AbstractRenderer _renderer;
    protected final LoadPriority.ContentType _contentType;
    /**
     * Pixels per asset unit at zoom 1; together with the adjuster it fixes the natural size.
     */
    protected final float _anchorScale;
    protected final float _scalingFactorAdjuster;
    /**
     * Current view pixels per asset unit: anchorScale * scalingFactorAdjuster * zoom.
     */
    protected float _scalingFactor;
    private final ContentLifecycleDelegate _lifecycleDelegate;
    private final Paint _paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Holds one reference that this view must release; it is guarded by this view's lock because
     * renders deliver on other threads.
     */
    private RefCountedBitmap _bitmap = null;
    /**
     * The viewport the viewport layer's bitmap was rendered for.
     */
    private Rect _bitmapViewport = null;
    /**
     * The latest viewport from the scaling calls, copied so callers can't change it afterwards.
     */
    private Rect _viewport = null;
    /**
     * Current zoom relative to the anchor; only scalable layers look at it, and they need more
     * than 1 to load.
     */
    private float _zoom = 1.f;

    public AssetView(CollectionContext context, Asset asset, AbstractRenderer renderer, LoadPriority.ContentType contentType,
                     float anchorScale, float scalingFactorAdjuster, SignalFactory signalFactory) {
        super(context.getActivity());
        // Injects the fields of the runtime class, so subclasses have theirs right after super().
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _context = context;
        _asset = asset;
        _renderer = renderer;
        _contentType = contentType;
        _anchorScale = anchorScale;
        _scalingFactorAdjuster = scalingFactorAdjuster;
        _scalingFactor = anchorScale * scalingFactorAdjuster;
        // At construction the anchor and current factors are equal, so a scalable renderer has
        // nothing to draw yet.
        _renderer.setScalingFactor(_scalingFactor, _scalingFactor);
        // Each override lets the base delegate move to its new state first, so updateLoad reads
        // the state just entered.
        _lifecycleDelegate = new ContentLifecycleDelegate(this, contentType, signalFactory) {
            @Override
            public void onFar(int subPriority, WindowLocation windowLocation) {
                super.onFar(subPriority, windowLocation);
                updateLoad();
            }

            @Override
            public void onNear(int subPriority, WindowLocation windowLocation) {
                super.onNear(subPriority, windowLocation);
                updateLoad();
            }

            @Override
            public void onInView() {
                super.onInView();
                updateLoad();
            }

            @Override
            public void onExitInView() {
                super.onExitInView();
                updateLoad();
            }

            @Override
            public void onExitNear() {
                super.onExitNear();
                updateLoad();
            }

            @Override
            public void onExitFar() {
                super.onExitFar();
                updateLoad();
            }
        };
        if (_renderer.isViewportScalable()) {
            // Nothing to show until zoomed in, so the layer never holds its group back.
            _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean setLayerType(int layerType) {
        setLayerType(layerType, null);
        return true;
    }

    @Override
    public IContentLifecycle getLifecycleDelegate() {
        return _lifecycleDelegate;
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState) {
        // Four bytes per ARGB pixel at the natural size: 500x400 gives 800000. Scalable layers
        // report 0 because their bitmap only exists while zoomed.
        return wantsBitmap(lifecycleState) && !_renderer.isViewportScalable() ? getNaturalWidth() * getNaturalHeight() * 4 : 0;
    }

    @Override
    public void setScalingFactor(float anchorScalingFactor, float currentScalingFactor, Rect viewport, boolean forceReload) {
        // For anchor 1 and current 2.5 the zoom is 2.5. A zero or negative anchor falls back to 1
        // instead of dividing by it.
        _zoom = anchorScalingFactor > 0 ? currentScalingFactor / anchorScalingFactor : 1.f;
        // Pixels per asset unit: the factors scale the anchor scale (ScrollView2D passes 1 and its zoom).
        _scalingFactor = _anchorScale * _scalingFactorAdjuster * currentScalingFactor;
        // The renderer gets pixel factors, not bare zoom levels, so each is multiplied by the
        // layer's own anchor scale and adjuster.
        _renderer.setScalingFactor(_anchorScale * _scalingFactorAdjuster * anchorScalingFactor, _scalingFactor);
        // A null viewport keeps the previous one on both this view and the renderer.
        if (viewport != null) {
            _viewport = new Rect(viewport);
            _renderer.setViewport(_viewport);
        }
        // Only a scalable layer reloads; the other layers keep their anchor-scale bitmap at any
        // zoom.
        if (_renderer.isViewportScalable() && forceReload) {
            reload();
        }
    }

    @Override
    public void setViewportWhenScaled(Rect viewport, boolean stickToViewportMax) {
        // Unlike setScalingFactor, a null here clears the viewport, which makes a scalable layer
        // unload on its next updateLoad.
        _viewport = viewport == null ? null : new Rect(viewport);
        _renderer.setViewport(_viewport);
        if (_renderer.isViewportScalable()) {
            reload();
        }
    }

    /**
     * Width of the rendered region at the anchor scale.
     */
    public int getNaturalWidth() {
        // For an asset 1024 wide, anchorScale 0.5 and adjuster 1.5, this gives 768.
        return Math.round(regionSize().width() * _anchorScale * _scalingFactorAdjuster);
    }

    public int getNaturalHeight() {
        return Math.round(regionSize().height() * _anchorScale * _scalingFactorAdjuster);
    }

    /**
     * PDF layers may show only part of a page, so their renderer provides the region. An asset
     * without a size gives an empty rect and a natural size of 0.
     */
    private Rect regionSize() {
        if (_renderer instanceof PdfAssetRenderer) {
            return ((PdfAssetRenderer) _renderer).getSubPageRegion();
        }
        return _asset.size == null ? new Rect() : new Rect(0, 0, _asset.size.width, _asset.size.height);
    }

    /**
     * Takes the new bitmap (this view now owns its reference), drops the old one and redraws.
     */
    protected synchronized void postBitmap(RefCountedBitmap bitmap) {
        // A render can finish after the layer has left the range where it keeps a bitmap; such a
        // result is released at once instead of being kept.
        if (!wantsBitmap(_lifecycleDelegate.getLifecycleState())) {
            bitmap.release();
            return;
        }
        RefCountedBitmap old = _bitmap;
        _bitmap = bitmap;
        // Stores the viewport the renderer holds now, which updateLoad later compares against to
        // decide whether a re-render is needed.
        _bitmapViewport = _renderer.isViewportScalable() ? _renderer.getViewport() : null;
        // Not releasing a bitmap identical to the new one keeps the reference just taken alive.
        if (old != null && old != bitmap) {
            old.release();
        }
        postInvalidate();
        _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Prefers the natural size, within the limits the parent sets.
        setMeasuredDimension(resolveSize(getNaturalWidth(), widthMeasureSpec), resolveSize(getNaturalHeight(), heightMeasureSpec));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // A reference released elsewhere is skipped rather than drawn.
        if (_bitmap != null && !_bitmap.isReleased()) {
            Bitmap bitmap = _bitmap.getBitmap();
            if (_bitmapViewport != null) {
                // A viewport bitmap is drawn only over the viewport rect, on top of the layers
                // below.
                canvas.drawBitmap(bitmap, null, _bitmapViewport, _paint);
            } else {
                canvas.drawBitmap(bitmap, null, new Rect(0, 0, getWidth(), getHeight()), _paint);
            }
        }
    }

    /**
     * Whether this layer keeps a bitmap in the given state.
     */
    private boolean wantsBitmap(IContentLifecycle.LifecycleState state) {
        IContentLifecycle.LifecycleState needed;
        if (_renderer.isViewportScalable()) {
            // Scalable layers only load while in view, zoomed past 1 and with a known viewport,
            // which also keeps the equals call in updateLoad off null.
            return state == IContentLifecycle.LifecycleState.IN_VIEW && _zoom > 1.f && _viewport != null;
        } else if (_contentType == LoadPriority.ContentType.TILE_BACKGROUND || _contentType == LoadPriority.ContentType.OVERLAY_BACKGROUND) {
            needed = IContentLifecycle.LifecycleState.FAR;
        } else {
            needed = IContentLifecycle.LifecycleState.NEAR;
        }
        // Compares by declaration order: any state declared at or after the needed one counts.
        return state.ordinal() >= needed.ordinal();
    }

    private void reload() {
        // The pending render is cancelled first; its callback then gets a CancellationException
        // and ignores it, so only the new viewport's result arrives.
        _renderer.cancel();
        updateLoad();
    }

    private void updateLoad() {
        IContentLifecycle.LifecycleState state = _lifecycleDelegate.getLifecycleState();
        if (wantsBitmap(state)) {
            // The priority is refreshed on every transition, even when the bitmap already held is
            // kept.
            _renderer.setLoadPriority(_lifecycleDelegate.getLoadPriority());
            synchronized (this) {
                // Skips rendering when a bitmap is already held, except for a scalable layer whose
                // bitmap was rendered for a different viewport.
                if (_bitmap != null && !(_renderer.isViewportScalable() && !_viewport.equals(_bitmapViewport))) {
                    return;
                }
            }
            _renderer.renderAsync(_renderCallback);
        } else {
            unload();
        }
    }

    /**
     * Cancels any render and frees the bitmap.
     */
    public void unload() {
        // Cancels before unloading so a render in flight can't post a bitmap afterwards; a late
        // one would also be released by postBitmap's state check.
        _renderer.cancel();
        _renderer.unload();
        synchronized (this) {
            if (_bitmap != null) {
                _bitmap.release();
                _bitmap = null;
                _bitmapViewport = null;
                postInvalidate();
            }
        }
        // Scalable layers stay FULL even when empty so they never hold back a group's ready state.
        if (!_renderer.isViewportScalable()) {
            _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
        }
    }

    private final FutureCallback<RefCountedBitmap> _renderCallback = new FutureCallback<RefCountedBitmap>() {
        @Override
        public void onSuccess(RefCountedBitmap bitmap) {
            // A null result means the renderer had nothing to draw, for example a scalable PDF
            // layer that is not zoomed in; the current bitmap is left as it is.
            if (bitmap != null) {
                postBitmap(bitmap);
            }
        }

        @Override
        public void onFailure(Throwable t) {
            if (t instanceof CancellationException) {
                return;
            }
            // Errors thrown by the render can arrive wrapped, so the cause is checked when there
            // is one.
            Throwable cause = t.getCause() != null ? t.getCause() : t;
            if (cause instanceof OutOfMemoryError) {
                // Out of memory is reported with the layer's current state instead of being
                // logged.
                _memoryManager.onOutOfMemory(AssetView.this, _lifecycleDelegate.getLifecycleState());
            } else {
                DpsLog.e(DpsLogCategory.RENDERER, t, "Render failed: %s", _renderer);
            }
        }
    };

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + _contentType + ", " + _renderer + "]";
    }
}
