package com.adobe.symposium2017.content.overlays;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.analytics.OverlayTracker;
import com.adobe.symposium2017.articlemodel.Asset;
import com.adobe.symposium2017.articlemodel.Overlay;
import com.adobe.symposium2017.collectionview.CollectionContext;
import com.adobe.symposium2017.collectionview.DynamicContentContext;
import com.adobe.symposium2017.collectionview.controller.WindowLocation;
import com.adobe.symposium2017.collectionview.gesture.OnGestureListener;
import com.adobe.symposium2017.content.ContentGroupView;
import com.adobe.symposium2017.content.IContent;
import com.adobe.symposium2017.content.delegates.IContentLifecycle;
import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;

import java.util.List;

import javax.inject.Inject;

/**
 * Base of the overlay views that are a FrameLayout: an OverlayLifecycleDelegate (registered with the
 * binding service, auto-start) whose transitions call onLoad (entering NEAR), onAppear (IN_VIEW),
 * onDisappear (leaving IN_VIEW), onUnload (leaving FAR) and onAutoStart (on the UI thread), and an
 * OverlayTracker for the start/stop analytics. Ready (FULL) once loaded. Child overlay views
 * (states, frames) get the same transitions. The overlays that implement HasOnGestureListener get
 * the central gestures through the onTouch*, onTap, onFlingOverlay and *ScrollOverlay hooks.
 */
public abstract class AbstractOverlayView<T extends Overlay> extends ContentGroupView implements IOverlayView {
    @Inject BackgroundExecutor _executor;
    @Inject ThreadUtils _threadUtils;

    protected final CollectionContext _collectionContext;
    protected final DynamicContentContext _contentContext;
    protected final T _overlay;
    protected final OverlayTracker _tracker;
    protected final OverlayLifecycleDelegate _lifecycleDelegate;
    /**
     * Nested overlay views whose lifecycle follows this one (the lifecycle delegate's children).
     */
    protected final List<IContent> _childContent;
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
            public void onNear(int subPriority, WindowLocation windowLocation) {
                super.onNear(subPriority, windowLocation);
                onUiThread(new Runnable() { public void run() { load(); } });
            }

            @Override
            public void onInView() {
                onUiThread(new Runnable() { public void run() { load(); onAppear(); } });
                super.onInView();
            }

            @Override
            public void onExitInView() {
                super.onExitInView();
                onUiThread(new Runnable() { public void run() { onDisappear(); stopTracking(); } });
            }

            @Override
            public void onExitFar() {
                super.onExitFar();
                onUiThread(new Runnable() { public void run() { onUnload(); setReadyState(ReadyState.NONE); } });
            }

            @Override
            public void onAutoStart() {
                onUiThread(new Runnable() { public void run() { if (_state == LifecycleState.IN_VIEW) { AbstractOverlayView.this.onAutoStart(); } } });
            }

            private void load() {
                if (getReadyState() == ReadyState.NONE) {
                    onLoad();
                    setReadyState(ReadyState.FULL);
                }
            }
        };
        _childContent = _lifecycleDelegate.getChildren();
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

    /**
     * The central gesture listener (used by the overlays that implement HasOnGestureListener): it
     * claims each down, so the overlay gets the gesture, and hands it to the hooks below.
     */
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }

    protected void onTouchDown() {
    }

    /**
     * The finger went up or the gesture went to another view.
     */
    protected void onTouchEnd() {
    }

    /**
     * @return true when the tap was handled
     */
    protected boolean onTap() {
        return false;
    }

    /**
     * @return true when the fling was handled
     */
    protected boolean onFlingOverlay(float velocityX) {
        return false;
    }

    /**
     * @return the part of the proposed delta this overlay scrolls, or null for none
     */
    protected OnGestureListener.ScrollDescriptor canScrollOverlay(OnGestureListener.Vector2D proposedDelta) {
        return null;
    }

    /**
     * @return what was scrolled
     */
    protected OnGestureListener.Vector2D doScrollOverlay(OnGestureListener.Vector2D aim, OnGestureListener.ScrollDescriptor descriptor) {
        return null;
    }

    private final OnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            onTouchDown();
            return true;
        }

        @Override
        public void onCancel() {
            onTouchEnd();
        }

        @Override
        public boolean onUp(MotionEvent ev) {
            onTouchEnd();
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return onTap();
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return onFlingOverlay(velocityX);
        }

        @Override
        public ScrollDescriptor canScroll(Vector2D proposedDelta) {
            return canScrollOverlay(proposedDelta);
        }

        @Override
        public Vector2D doScroll(Vector2D aim, Vector2D scroll, ScrollDescriptor descriptor) {
            return doScrollOverlay(aim, descriptor);
        }
    };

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
    public OverlayLifecycleDelegate getLifecycleDelegate() {
        return _lifecycleDelegate;
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState) {
        int estimate = 0;
        if (lifecycleState.ordinal() >= IContentLifecycle.LifecycleState.NEAR.ordinal() && _overlay.bounds != null) {
            estimate = _overlay.bounds.width() * _overlay.bounds.height() * 4;
        }
        return estimate + super.getMemoryEstimate(lifecycleState);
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
