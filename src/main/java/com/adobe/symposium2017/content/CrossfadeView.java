/*
 * Combines up to three optional asset layers of one item into one view: background, foreground and
 * viewport, added in that order so each later layer draws above the earlier ones. The group's
 * delegate lists the layers as children so its lifecycle reaches them. Each layer's ready signal
 * calls updateReadyState, which sets the group's ready state and fades the foreground in or hides
 * it. Scaling calls go to every layer, viewport changes only to the viewport layer, and the view
 * takes its size from the foreground, or the background when there is none.
 */
package com.adobe.symposium2017.content;

import android.content.Context;
import android.graphics.Rect;

import com.adobe.symposium2017.content.delegates.ContentLifecycleDelegate;
import com.adobe.symposium2017.content.delegates.IContentLifecycle;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.signal.SignalFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Stacks up to three layers of one piece of content: a low-resolution background, the foreground,
 * and a viewport layer that sharpens the visible part when zoomed in. The foreground fades in over
 * the background once it is rendered. Lifecycle changes go to every layer; the ready state is
 * PARTIAL once the background is ready and FULL once the foreground is.
 */
public class CrossfadeView extends ContentGroupView implements IScalableContent {
    /**
     * Milliseconds.
     */
    private static final int DEFAULT_FADE_DURATION = 300;

    protected final AssetView _background;
    protected final AssetView _foreground;
    protected final AssetView _viewport;
    /**
     * Only the layers that are not null, in order background, foreground, viewport.
     */
    private final List<AssetView> _layers = new ArrayList<>();
    private final int _fadeDuration;
    private final ContentLifecycleDelegate _lifecycleDelegate;

    /**
     * @param fadeDuration the fade-in time of the foreground in ms; negative for the default
     */
    public CrossfadeView(Context context, LoadPriority.ContentType contentType, AssetView background, AssetView foreground,
                         AssetView viewport, SignalFactory signalFactory, int fadeDuration) {
        super(context);
        _background = background;
        _foreground = foreground;
        _viewport = viewport;
        // A negative value gives 300 ms; 0 is kept and makes the foreground appear without a fade.
        _fadeDuration = fadeDuration < 0 ? DEFAULT_FADE_DURATION : fadeDuration;
        _lifecycleDelegate = new ContentLifecycleDelegate(this, contentType, signalFactory);
        for (AssetView layer : new AssetView[]{background, foreground, viewport}) {
            if (layer != null) {
                _layers.add(layer);
                // Being children of the delegate is how the layers receive this group's lifecycle
                // changes.
                _lifecycleDelegate.getChildren().add(layer);
                addView(layer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                // The same handler is used for every layer, so any layer's ready change makes the
                // whole state be worked out again.
                layer.getLifecycleDelegate().addReadyToDisplayHandler(_layerReadyHandler);
            }
        }
        if (_foreground != null) {
            // Hidden until ready, so the background or empty space shows until the foreground has
            // a bitmap.
            _foreground.setAlpha(0.f);
        }
    }

    @Override
    public ContentLifecycleDelegate getLifecycleDelegate() {
        return _lifecycleDelegate;
    }

    @Override
    public void setScalingFactor(float sx, float sy, Rect viewport, boolean forceReload) {
        for (AssetView layer : _layers) {
            layer.setScalingFactor(sx, sy, viewport, forceReload);
        }
    }

    @Override
    public void setViewportWhenScaled(Rect viewport, boolean stickToViewportMax) {
        if (_viewport != null) {
            _viewport.setViewportWhenScaled(viewport, stickToViewportMax);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The viewport layer never decides the size; it only draws into part of the area.
        AssetView sizing = _foreground != null ? _foreground : _background;
        if (sizing != null) {
            int width = resolveSize(sizing.getNaturalWidth(), widthMeasureSpec);
            int height = resolveSize(sizing.getNaturalHeight(), heightMeasureSpec);
            // The resolved size is passed on as EXACTLY, so the MATCH_PARENT layers get exactly
            // this size.
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Recomputes the ready state from the layers and fades the foreground in or out with it.
     */
    private void updateReadyState() {
        // Only FULL counts; the viewport layer is not consulted, since it always reports FULL.
        boolean foregroundReady = _foreground != null && _foreground.getLifecycleDelegate().getReadyState() == IContentLifecycle.ReadyState.FULL;
        boolean backgroundReady = _background != null && _background.getLifecycleDelegate().getReadyState() == IContentLifecycle.ReadyState.FULL;
        if (foregroundReady) {
            _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
        } else if (backgroundReady) {
            _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.PARTIAL);
        } else {
            _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
        }
        if (_foreground != null) {
            final boolean show = foregroundReady;
            // Posted so the animation runs on the view's thread, whichever thread raised the ready
            // change.
            post(new Runnable() {
                @Override
                public void run() {
                    if (show) {
                        _foreground.animate().alpha(1.f).setDuration(_fadeDuration).start();
                    } else {
                        // Cancelling first stops a running fade-in from bringing the alpha back up
                        // after it is reset.
                        _foreground.animate().cancel();
                        _foreground.setAlpha(0.f);
                    }
                }
            });
        }
    }

    private final Signal.Handler<IContent> _layerReadyHandler = new Signal.Handler<IContent>() {
        @Override
        public void onDispatch(IContent data) {
            updateReadyState();
        }
    };
}
