/*
 * Shows a play/pause image for an audio overlay and toggles its audio on taps and overlay actions.
 * The constructor reuses the media manager's background AudioPlayable when it belongs to this same
 * overlay; otherwise it creates a new one. It then subscribes to that playable's play state
 * signal, so each state change reloads the image on the UI thread. play() registers the playable
 * with the manager, either as background audio or as the fragment's focus content, before starting
 * it. Auto start, taps and the PLAY, PAUSE and TOGGLE_PLAY_PAUSE actions all end in play(),
 * pause() or toggle().
 */
package com.adobe.symposium2017.content.overlays;

import android.widget.ImageView;

import com.adobe.symposium2017.articlemodel.Asset;
import com.adobe.symposium2017.articlemodel.AudioOverlay;
import com.adobe.symposium2017.articlemodel.OnEventOverlayBinding;
import com.adobe.symposium2017.articlemodel.OverlayAction;
import com.adobe.symposium2017.collectionview.CollectionContext;
import com.adobe.symposium2017.collectionview.DynamicContentContext;
import com.adobe.symposium2017.collectionview.gesture.HasOnGestureListener;
import com.adobe.symposium2017.content.MediaPlaybackManager;
import com.adobe.symposium2017.content.delegates.IPlayable;
import com.adobe.symposium2017.content.overlays.binding.IOverlayActionTarget;
import com.adobe.symposium2017.image.BitmapFactory;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.utils.BitmapUtils;
import com.adobe.symposium2017.utils.MediaUtils;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;

import java.util.List;

/**
 * Audio overlay: a play/pause image (its play image while paused, its pause image while playing)
 * that toggles the audio on a tap. Foreground audio takes the media focus and stops when the
 * overlay leaves the screen; background audio is handed to the media playback manager, which keeps
 * it playing with its notification.
 */
public class AudioOverlayView extends AbstractOverlayView<AudioOverlay> implements IOverlayActionTarget, HasOnGestureListener {
    private final MediaPlaybackManager _mediaManager;
    private final AudioPlayable _playable;
    private final ImageView _image;

    public AudioOverlayView(CollectionContext collectionContext, DynamicContentContext contentContext, AudioOverlay overlay,
                            BackgroundExecutor executor, ThreadUtils threadUtils, MediaUtils mediaUtils, MediaPlaybackManager mediaManager,
                            BitmapFactory bitmapFactory, BitmapUtils bitmapUtils, SignalFactory signalFactory) {
        super(collectionContext, contentContext, overlay, overlay.autoStart, overlay.autoStartDelay, signalFactory);
        _mediaManager = mediaManager;
        // The match below compares overlays by reference, so reuse only happens for the very same
        // AudioOverlay instance.
        AudioPlayable background = mediaManager.getBackgroundAudioPlayable();
        // The audio already playing in the background from this overlay stays the same one.
        _playable = background != null && background.getAudioOverlay() == overlay ? background
                : new AudioPlayable(getContext(), overlay, contentContext.getDynamicContent().getTitle(),
                        overlay.uri == null ? overlay.id : overlay.uri.getLastPathSegment(), signalFactory);
        _image = new ImageView(getContext());
        _image.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(_image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // A reused playable may already be playing; onLoad picks up its current state through
        // updateImage, and later changes arrive through this handler.
        _playable.getPlayStateSignal().add(_playStateHandler);
    }

    // Signals hold their handlers weakly: the view keeps its own.
    private final Signal.Handler<IPlayable.PlayState> _playStateHandler = new Signal.Handler<IPlayable.PlayState>() {
        @Override
        public void onDispatch(IPlayable.PlayState data) {
            // Dispatch happens on whatever thread changed the playable, including MediaPlayer
            // callbacks, while the ImageView must only be touched on the UI thread.
            onUiThread(new Runnable() {
                @Override
                public void run() {
                    updateImage();
                }
            });
        }
    };

    @Override
    protected void onLoad() {
        updateImage();
    }

    @Override
    protected void onUnload() {
        // Only the drawable is dropped; onLoad reloads it from the playable's current state.
        _image.setImageDrawable(null);
    }

    @Override
    protected void onDisappear() {
        // Background audio keeps playing after the overlay leaves the screen, because the media
        // manager owns it from then on.
        if (!_overlay.playInBackground) {
            _playable.pause();
        }
    }

    @Override
    protected void onAutoStart() {
        // Auto start passes true to startTracking, while taps and actions pass false.
        startTracking(true);
        play();
    }

    private void updateImage() {
        // PLAYING shows the pause assets; PAUSED and COMPLETE show the play assets. Only the first
        // asset is used, and an empty list leaves the current image unchanged.
        List<Asset> assets = _playable.getPlayState() == IPlayable.PlayState.PLAYING ? _overlay.pauseAssets : _overlay.playAssets;
        if (!assets.isEmpty()) {
            loadImage(assets.get(0), _image);
        }
    }

    public void play() {
        // The manager gets the playable before it starts, so the manager already holds it when
        // play() reports PLAYING to the listener and the signal.
        if (_overlay.playInBackground) {
            _mediaManager.setBackgroundAudioPlayable(_playable);
        } else {
            _mediaManager.setFocusContent(_playable, _collectionContext.getFragment());
        }
        _playable.play();
    }

    public void pause() {
        _playable.pause();
    }

    public void toggle() {
        // Any state other than PLAYING, COMPLETE included, leads to play(), so a finished clip
        // starts again.
        if (_playable.getPlayState() == IPlayable.PlayState.PLAYING) {
            pause();
        } else {
            startTracking(false);
            play();
        }
    }

    @Override
    public boolean performClick() {
        super.performClick();
        toggle();
        // A click always counts as handled.
        return true;
    }

    @Override
    public void executeAction(final OverlayAction action, final ExecutionDelegate delegate, OnEventOverlayBinding.Type event) {
        // Actions may arrive off the UI thread. delegate.done() runs after every action, including
        // unknown types, which are ignored, so the caller is never left waiting.
        onUiThread(new Runnable() {
            @Override
            public void run() {
                if (action.type == OverlayAction.Type.PLAY) {
                    startTracking(false);
                    play();
                } else if (action.type == OverlayAction.Type.PAUSE) {
                    pause();
                } else if (action.type == OverlayAction.Type.TOGGLE_PLAY_PAUSE) {
                    toggle();
                }
                delegate.done();
            }
        });
    }

    @Override
    protected boolean onTap() {
        // Taps go through performClick, so accessibility clicks and taps share one path.
        return performClick();
    }
}
