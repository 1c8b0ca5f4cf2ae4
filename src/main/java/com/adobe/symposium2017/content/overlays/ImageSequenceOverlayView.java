/*
 * Plays a list of image assets as frames in one ImageView. onLoad decodes every frame on the
 * executor at the view's current size and hands the array to the UI thread. There a generation
 * counter throws away results from a load that onUnload or a later onLoad has superseded. Playback
 * is the self-reposting _nextFrame runnable, guarded by _playing and removed by stop. Horizontal
 * drags scrub, turning pixels into frames and keeping the leftover pixels in _scrubDistance
 * between scroll calls.
 */
package com.adobe.symposium2017.content.overlays;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.adobe.symposium2017.articlemodel.Asset;
import com.adobe.symposium2017.articlemodel.ImageSequenceOverlay;
import com.adobe.symposium2017.collectionview.CollectionContext;
import com.adobe.symposium2017.collectionview.DynamicContentContext;
import com.adobe.symposium2017.collectionview.gesture.HasOnGestureListener;
import com.adobe.symposium2017.collectionview.gesture.OnGestureListener;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.utils.BitmapUtils;

/**
 * An image sequence: its frames are decoded (scaled to the view) when loaded; auto-start plays
 * them at framesPerSecond (once, or looping), a tap plays or stops, and dragging scrubs through
 * them when swiping is enabled.
 */
public class ImageSequenceOverlayView extends AbstractOverlayView<ImageSequenceOverlay> implements HasOnGestureListener {
    private final BitmapUtils _bitmapUtils;
    private final ImageView _image;
    /**
     * Empty until decoding finishes, so every frame step and scrub has to cope with zero frames.
     */
    private Bitmap[] _frames = new Bitmap[0];
    /**
     * Kept across unload, so a reload shows the frame that was on screen.
     */
    private int _frame = 0;
    private boolean _playing = false;
    private int _scrubDistance = 0;
    private int _loadGeneration = 0;

    public ImageSequenceOverlayView(CollectionContext collectionContext, DynamicContentContext contentContext, ImageSequenceOverlay overlay,
                                    BitmapUtils bitmapUtils) {
        super(collectionContext, contentContext, overlay, overlay.autoStart, overlay.autoStartDelay, new SignalFactory());
        _bitmapUtils = bitmapUtils;
        _image = new ImageView(getContext());
        _image.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(_image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onLoad() {
        // Read on the UI thread before the background task starts and passed to the decoder as the
        // target size.
        final int width = getWidth();
        final int height = getHeight();
        final int generation = ++_loadGeneration;
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap[] frames = new Bitmap[_overlay.assets.size()];
                for (int i = 0; i < frames.length; i++) {
                    Asset asset = _overlay.assets.get(i);
                    // An asset without a uri leaves a null frame, which shows as no image.
                    frames[i] = asset.uri == null ? null : _bitmapUtils.decodeSampledFile(asset.uri.getPath(), width, height);
                }
                onUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != _loadGeneration) {
                            return;
                        }
                        _frames = frames;
                        showFrame(_frame);
                    }
                });
            }
        });
    }

    @Override
    protected void onUnload() {
        // Bumping the generation makes a decode still running drop its frames instead of
        // installing them after unload.
        _loadGeneration++;
        stop();
        _image.setImageDrawable(null);
        _frames = new Bitmap[0];
    }

    @Override
    protected void onAutoStart() {
        startTracking(true);
        play();
    }

    @Override
    protected void onDisappear() {
        stop();
    }

    public void play() {
        if (!_playing) {
            _playing = true;
            // Replaying a finished non-looping sequence rewinds: with 10 frames and _frame 9, play
            // starts again from 0.
            if (_frame >= _frames.length - 1 && !_overlay.loop) {
                _frame = 0;
            }
            postDelayed(_nextFrame, frameDelay());
        }
    }

    public void stop() {
        _playing = false;
        removeCallbacks(_nextFrame);
    }

    private long frameDelay() {
        // Milliseconds per frame: 24 fps gives 41 ms, and zero or negative fps falls back to one
        // frame per second.
        return 1000L / Math.max(1, _overlay.framesPerSecond);
    }

    private void showFrame(int frame) {
        if (_frames.length > 0) {
            // Clamped into range, so scrub targets past either end stop at the first or last
            // frame.
            _frame = Math.max(0, Math.min(_frames.length - 1, frame));
            _image.setImageBitmap(_frames[_frame]);
        }
    }

    private final Runnable _nextFrame = new Runnable() {
        @Override
        public void run() {
            if (!_playing) {
                return;
            }
            if (_frame + 1 < _frames.length) {
                showFrame(_frame + 1);
            } else if (_overlay.loop || _frames.length == 0) {
                // Frames still decoding: wait for them.
                showFrame(0);
            } else {
                // Last frame of a non-looping run: stops without reposting and leaves that frame
                // shown.
                _playing = false;
                return;
            }
            postDelayed(this, frameDelay());
        }
    };

    @Override
    protected void onTouchDown() {
        // Resets the leftover scrub pixels so one drag's remainder does not shift the next drag.
        _scrubDistance = 0;
    }

    @Override
    protected boolean onTap() {
        if (_playing) {
            stop();
        } else {
            startTracking(false);
            play();
        }
        return true;
    }

    @Override
    protected OnGestureListener.ScrollDescriptor canScrollOverlay(OnGestureListener.Vector2D proposedDelta) {
        // Returning null claims no scroll when scrubbing is off, when there is nothing to scrub
        // through, or when the drag is purely vertical; otherwise only the horizontal part is
        // claimed.
        if (!_overlay.swipeEnabled || _frames.length < 2 || proposedDelta.x == 0) {
            return null;
        }
        OnGestureListener.ScrollDescriptor descriptor = new OnGestureListener.ScrollDescriptor();
        descriptor.delta = new OnGestureListener.Vector2D(proposedDelta.x, 0);
        return descriptor;
    }

    @Override
    protected OnGestureListener.Vector2D doScrollOverlay(OnGestureListener.Vector2D aim, OnGestureListener.ScrollDescriptor descriptor) {
        // One frame per 1/framesCount of the view width dragged.
        stop();
        // Example: 500 px wide with 10 frames gives a step of 50, so a 120 px drag moves 2 frames
        // and keeps 20 px. Integer division truncates toward zero, so -70 px moves back 1 frame
        // and keeps -20 px. When looping, the double modulo wraps: frame 0 minus 1 of 10 frames
        // gives 9.
        int step = Math.max(1, getWidth() / Math.max(1, _frames.length));
        _scrubDistance += aim.x;
        int frames = _scrubDistance / step;
        _scrubDistance -= frames * step;
        showFrame(_overlay.loop && _frames.length > 0 ? ((_frame + frames) % _frames.length + _frames.length) % _frames.length : _frame + frames);
        return new OnGestureListener.Vector2D(aim.x, 0);
    }
}
