package com.adobe.symposium2017.content.overlays;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.analytics.OverlayTracker;
import com.adobe.symposium2017.articlemodel.Asset;
import com.adobe.symposium2017.articlemodel.Overlay;
import com.adobe.symposium2017.collectionview.CollectionContext;
import com.adobe.symposium2017.collectionview.DynamicContentContext;
import com.adobe.symposium2017.collectionview.controller.WindowLocation;
import com.adobe.symposium2017.content.IContent;
import com.adobe.symposium2017.content.delegates.IContentLifecycle;
import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Base of the overlay views that are a FrameLayout: an OverlayLifecycleDelegate (registered with the
 * binding service, auto-start) whose transitions call onLoad (entering NEAR), onAppear (IN_VIEW),
 * onDisappear (leaving IN_VIEW), onUnload (leaving FAR) and onAutoStart (on the UI thread), and an
 * OverlayTracker for the start/stop analytics. Ready (FULL) once loaded. Child overlay views
 * (states, frames) get the same transitions.
 */
public abstract class AbstractOverlayView<T extends Overlay> extends FrameLayout implements IOverlayView {
    @Inject BackgroundExecutor _executor;
    @Inject ThreadUtils _threadUtils;

    protected final CollectionContext _collectionContext;
    protected final DynamicContentContext _contentContext;
    protected final T _overlay;
    protected final OverlayTracker _tracker;
    protected final OverlayLifecycleDelegate _lifecycleDelegate;
    /**
     * Nested overlay views whose lifecycle follows this one.
     */
    protected final List<IContent> _childContent = new ArrayList<>();
    private boolean _started = false;

    protected AbstractOverlayView(CollectionContext collectionContext, DynamicContentContext contentContext, T overlay,
                                  boolean autoStart, int autoStartDelay, SignalFactory signalFactory) {
        super(collectionContext.getActivity());
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _collectionContext = collectionContext;
        _contentContext = contentContext;
        _overlay = overlay;
        _tracker = createTracker();
        if (overlay.contentDescriptionForAutomation != null) {
            setContentDescription(overlay.contentDescriptionForAutomation);
        }
        _lifecycleDelegate = new OverlayLifecycleDelegate(this, collectionContext.getOverlayBindingActionService(), autoStart,
                autoStartDelay, collectionContext, _executor, signalFactory) {
            @Override
            public void onFar(int subPriority, WindowLocation windowLocation) {
                super.onFar(subPriority, windowLocation);
                forward();
            }

            @Override
            public void onNear(int subPriority, WindowLocation windowLocation) {
                super.onNear(subPriority, windowLocation);
                onUiThread(new Runnable() { public void run() { load(); } });
                forward();
            }

            @Override
            public void onInView() {
                onUiThread(new Runnable() { public void run() { load(); onAppear(); } });
                super.onInView();
                forward();
            }

            @Override
            public void onExitInView() {
                super.onExitInView();
                onUiThread(new Runnable() { public void run() { onDisappear(); stopTracking(); } });
                forward();
            }

            @Override
            public void onExitNear() {
                super.onExitNear();
                forward();
            }

            @Override
            public void onExitFar() {
                super.onExitFar();
                onUiThread(new Runnable() { public void run() { onUnload(); setReadyState(ReadyState.NONE); } });
                forward();
            }

            @Override
            public void onFocus() {
                super.onFocus();
                for (IContent child : _childContent) {
                    child.getLifecycleDelegate().onFocus();
                }
            }

            @Override
            public void onUnfocus() {
                super.onUnfocus();
                for (IContent child : _childContent) {
                    child.getLifecycleDelegate().onUnfocus();
                }
            }

            @Override
            public void onAutoStart() {
                onUiThread(new Runnable() { public void run() { AbstractOverlayView.this.onAutoStart(); } });
            }

            private void load() {
                if (getReadyState() == ReadyState.NONE) {
                    onLoad();
                    setReadyState(ReadyState.FULL);
                }
            }

            private void forward() {
                for (IContent child : _childContent) {
                    child.getLifecycleDelegate().setLifecycleState(_state, _subPriority, _windowLocation);
                }
            }
        };
    }

    protected OverlayTracker createTracker() {
        return new OverlayTracker(_overlay, (Article) _contentContext.getDynamicContent(), _collectionContext.getCollectionElement());
    }

    public OverlayTracker getTracker() {
        return _tracker;
    }

    /**
     * Records the overlay's start once per stay in view.
     */
    protected void startTracking(boolean autoPlay) {
        if (!_started) {
            _started = true;
            getTracker().trackStart(autoPlay);
        }
    }

    protected void stopTracking() {
        if (_started) {
            _started = false;
            getTracker().trackStop();
        }
    }

    protected void onLoad() {
    }

    protected void onAppear() {
    }

    protected void onDisappear() {
    }

    protected void onUnload() {
    }

    protected void onAutoStart() {
    }

    protected void onUiThread(Runnable runnable) {
        _threadUtils.runOnUiThread(runnable);
    }

    /**
     * Decodes a raster asset in the background and shows it in the image view.
     */
    protected void loadImage(final Asset asset, final ImageView target) {
        if (asset == null || asset.uri == null) {
            return;
        }
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(asset.uri.getPath());
                onUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (_lifecycleDelegate.getReadyState() != IContentLifecycle.ReadyState.NONE) {
                            target.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    @Override
    public Overlay getData() {
        return _overlay;
    }

    @Override
    public DynamicContentContext getContentContext() {
        return _contentContext;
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
        int estimate = 0;
        if (lifecycleState.ordinal() >= IContentLifecycle.LifecycleState.NEAR.ordinal() && _overlay.bounds != null) {
            estimate = _overlay.bounds.width() * _overlay.bounds.height() * 4;
        }
        for (IContent child : _childContent) {
            estimate += child.getMemoryEstimate(lifecycleState);
        }
        return estimate;
    }

    /**
     * Adds a nested overlay view at its bounds (relative to this overlay) scaled by dpiScale.
     */
    protected void addChildOverlay(FrameLayout parent, IOverlayView child, float dpiScale) {
        if (child == null) {
            return;
        }
        Overlay data = child.getData();
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (data.bounds != null) {
            params = new LayoutParams(Math.round(data.bounds.width() * dpiScale), Math.round(data.bounds.height() * dpiScale));
            params.leftMargin = Math.round(data.bounds.left * dpiScale);
            params.topMargin = Math.round(data.bounds.top * dpiScale);
        }
        parent.addView(child.getView(), params);
        _childContent.add(child);
        child.getLifecycleDelegate().setLifecycleState(_lifecycleDelegate.getLifecycleState(), 0, null);
    }

    /**
     * Article units to pixels, from the laid out width against the overlay's bounds.
     */
    protected float getDpiScale() {
        if (_overlay.bounds != null && _overlay.bounds.width() > 0 && getWidth() > 0) {
            return (float) getWidth() / _overlay.bounds.width();
        }
        return getResources().getDisplayMetrics().density;
    }
}
