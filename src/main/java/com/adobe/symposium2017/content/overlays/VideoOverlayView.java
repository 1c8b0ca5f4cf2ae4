/*
 * Plays a video overlay inline and keeps its play state and position in a shared model. The
 * constructor inflates the player and controls and wires three handlers: toggling play from the
 * controls, going full screen, and following model changes made by other senders. play takes the
 * media focus, and play and pause both update analytics tracking, the model and the play-state
 * listener together. _videoStarted decides whether tracking reports a start or a resume and
 * whether a stop is due. onLoad reopens the video at the model's saved position, so a position
 * saved by pause or goFullscreen survives unloading.
 */
package com.adobe.symposium2017.content.overlays;

import android.content.Intent;
import android.view.View;

import com.adobe.symposium2017.R;
import com.adobe.symposium2017.analytics.OverlayTracker;
import com.adobe.symposium2017.analytics.VideoOverlayTracker;
import com.adobe.symposium2017.articlemodel.OnEventOverlayBinding;
import com.adobe.symposium2017.articlemodel.OverlayAction;
import com.adobe.symposium2017.articlemodel.VideoOverlay;
import com.adobe.symposium2017.collectionview.CollectionContext;
import com.adobe.symposium2017.collectionview.DynamicContentContext;
import com.adobe.symposium2017.collectionview.model.AbstractContentViewModel;
import com.adobe.symposium2017.collectionview.model.VideoOverlayViewModel;
import com.adobe.symposium2017.content.IPlayableContent;
import com.adobe.symposium2017.content.MediaPlaybackManager;
import com.adobe.symposium2017.content.delegates.IPlayable;
import com.adobe.symposium2017.content.overlays.binding.IOverlayActionTarget;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.utils.factories.ViewFactory;

import javax.inject.Inject;

/**
 * Inline video overlay: a CustomVideoView with its controls (when the overlay shows them), whose
 * play state and position live in the shared VideoOverlayViewModel. Playing takes the media focus;
 * the fullscreen button (or an overlay that plays full screen) hands the model to
 * FullscreenVideoActivity, and the inline player follows the model when that activity ends.
 */
public class VideoOverlayView extends AbstractOverlayView<VideoOverlay> implements IPlayableContent, IPlayable, IOverlayActionTarget {
    @Inject ViewFactory _viewFactory;
    @Inject MediaPlaybackManager _mediaManager;

    /**
     * Also handed to the full-screen player through the media manager; its seek time and playing
     * flag carry the state between the two players.
     */
    private final VideoOverlayViewModel _model;
    private final CustomVideoView _videoView;
    private final CustomVideoControls _videoControls;
    private OnPlayStateChangedListener _playStateListener;
    /**
     * True from the first play until stopVideoTracking or the video finishing clears it; it
     * chooses trackVideoStart over trackVideoResume.
     */
    private boolean _videoStarted = false;

    public VideoOverlayView(CollectionContext collectionContext, DynamicContentContext contentContext, VideoOverlayViewModel model,
                            SignalFactory signalFactory) {
        super(collectionContext, contentContext, model.model, model.model.autoStart, model.model.autoStartDelay, signalFactory);
        _model = model;
        _viewFactory.inflateVideoOverlayView(getContext(), this);
        _videoView = (CustomVideoView) findViewById(R.id.videoView);
        _videoControls = (CustomVideoControls) findViewById(R.id.videoControls);
        _videoControls.setCustomVideoView(_videoView);
        _videoControls.setFullscreenState(CustomVideoControls.FullscreenState.NO);
        // With showControls off the controls stay wired but take no space.
        _videoControls.setVisibility(_overlay.showControls ? View.VISIBLE : View.GONE);
        _videoControls.getTogglePlayClickedSignal().add(_togglePlayHandler);
        _videoControls.getFullscreenClickedSignal().add(_fullscreenHandler);
        _videoView.addOnFinishedListener(new CustomVideoView.OnFinishedListener() {
            @Override
            public void onFinishedPlaying() {
                // After the video finishes, the next play counts as a new start and the model goes
                // back to its reset state.
                getVideoTracker().trackVideoStop(_videoView.getProgress());
                _videoStarted = false;
                _model.reset();
                notifyPlayState(PlayState.COMPLETE);
            }
        });
        _model.getIsPlayingChangedSignal().add(_modelChangedHandler);
    }

    @Override
    public OverlayTracker getTracker() {
        return _model.getTracker();
    }

    private VideoOverlayTracker getVideoTracker() {
        // The cast assumes the model's tracker for a video overlay is a VideoOverlayTracker.
        return (VideoOverlayTracker) _model.getTracker();
    }

    @Override
    protected void onLoad() {
        _videoView.setDataUri(_overlay.uri);
        _videoView.prepare();
        // Restores the position that pause or goFullscreen saved in the model.
        _videoView.seekTo(_model.getSeekTime(), true);
    }

    @Override
    protected void onUnload() {
        // Closes the player on unload; onLoad sets the uri and prepares it again.
        _videoView.close();
    }

    @Override
    protected void onDisappear() {
        pause();
        // Leaving the screen both pauses the video and ends the tracked play session.
        stopVideoTracking();
    }

    @Override
    protected void onAutoStart() {
        startTracking(true);
        play();
    }

    /**
     * Plays inline, or full screen when the overlay says so.
     */
    @Override
    public void play() {
        // Such overlays never play inline: play always opens the full-screen player, already
        // playing.
        if (_overlay.playFullscreen) {
            goFullscreen(true);
            return;
        }
        // Takes the media focus for this overlay in its fragment; goFullscreen gives it up by
        // passing null.
        _mediaManager.setFocusContent(this, _collectionContext.getFragment());
        if (!_videoStarted) {
            _videoStarted = true;
            getVideoTracker().trackVideoStart(_videoView.getDuration(), _videoView.getProgress());
        } else {
            getVideoTracker().trackVideoResume(_videoView.getProgress());
        }
        _videoView.play();
        // DispatchChange.NO with this view as sender; _modelChangedHandler also ignores changes
        // sent by this view.
        _model.setPlaying(true, this, AbstractContentViewModel.DispatchChange.NO);
        notifyPlayState(PlayState.PLAYING);
    }

    @Override
    public void pause() {
        // Only a playing video reports a pause, but the position, the model flag and the PAUSED
        // notice are updated on every call.
        if (_videoView.isPlaying()) {
            getVideoTracker().trackVideoPause(_videoView.getProgress());
            _videoView.pause();
        }
        _model.setSeekTime(_videoView.getProgress(), _videoView, AbstractContentViewModel.DispatchChange.NO);
        _model.setPlaying(false, this, AbstractContentViewModel.DispatchChange.NO);
        notifyPlayState(PlayState.PAUSED);
    }

    @Override
    public void reset() {
        // pause runs first so tracking records the pause position before the seek to 0.
        pause();
        _videoView.seekTo(0, true);
        _model.reset();
        stopVideoTracking();
    }

    @Override
    public void release() {
        _videoView.unprepare();
    }

    @Override
    public PlayState getPlayState() {
        // Not playing counts as PAUSED unless the view reports FINISHED, which maps to COMPLETE.
        return _videoView.isPlaying() ? PlayState.PLAYING : (_videoView.getState() == CustomVideoView.State.FINISHED ? PlayState.COMPLETE : PlayState.PAUSED);
    }

    @Override
    public void setOnPlayStateChangedListener(OnPlayStateChangedListener listener) {
        _playStateListener = listener;
    }

    @Override
    public IPlayable getPlayDelegate() {
        return this;
    }

    private void notifyPlayState(PlayState state) {
        if (_playStateListener != null) {
            _playStateListener.onPlayStateChange(this, state);
        }
    }

    private void stopVideoTracking() {
        if (_videoStarted) {
            _videoStarted = false;
            getVideoTracker().trackVideoStop(_videoView.getProgress());
        }
    }

    /**
     * Hands the model (position and whether to play) to the full-screen player. The media focus
     * goes first: when this video holds it, giving it up pauses this video, which marks the model
     * not playing, so the model is set after.
     */
    public void goFullscreen(boolean playing) {
        _mediaManager.setFocusContent(null, _collectionContext.getFragment());
        // Saves the position before pausing so the model holds the inline position when it is
        // handed over.
        _model.setSeekTime(_videoView.getProgress(), _videoView, AbstractContentViewModel.DispatchChange.NO);
        _videoView.pause();
        _model.setPlaying(playing, this, AbstractContentViewModel.DispatchChange.NO);
        _mediaManager.setFullscreenVideoOverlay(_model);
        Intent intent = new Intent(getContext(), FullscreenVideoActivity.class);
        getContext().startActivity(intent);
    }

    /**
     * The full-screen player ended: take over its position and play state.
     */
    // Signals hold their handlers weakly: the view keeps its own.
    private final Signal.Handler<PlayState> _togglePlayHandler = new Signal.Handler<PlayState>() {
        @Override
        public void onDispatch(PlayState state) {
            // The controls dispatch the state they want: PLAYING starts playback with tracking,
            // and any other state pauses.
            if (state == PlayState.PLAYING) {
                startTracking(false);
                play();
            } else {
                pause();
            }
        }
    };

    private final Signal.Handler<Void> _fullscreenHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void data) {
            // Passes the current playing state so the hand-over keeps the video either playing or
            // paused.
            goFullscreen(_videoView.isPlaying());
        }
    };

    private final Signal.Handler<Object> _modelChangedHandler = new Signal.Handler<Object>() {
        @Override
        public void onDispatch(Object sender) {
            // Changes this view made itself are already applied.
            if (sender == VideoOverlayView.this) {
                return;
            }
            onUiThread(new Runnable() {
                @Override
                public void run() {
                    _videoView.seekTo(_model.getSeekTime(), true);
                    // A full-screen-only overlay is not resumed here, since play would open the
                    // full-screen player again.
                    if (_model.isPlaying() && !_overlay.playFullscreen) {
                        play();
                    }
                }
            });
        }
    };

    @Override
    public void executeAction(final OverlayAction action, final ExecutionDelegate delegate, OnEventOverlayBinding.Type event) {
        onUiThread(new Runnable() {
            @Override
            public void run() {
                // PLAY, or TOGGLE_PLAY_PAUSE while paused, starts playback with tracking. PAUSE,
                // or the toggle while playing, pauses. Other action types only report done.
                if (action.type == OverlayAction.Type.PLAY || (action.type == OverlayAction.Type.TOGGLE_PLAY_PAUSE && !_videoView.isPlaying())) {
                    startTracking(false);
                    play();
                } else if (action.type == OverlayAction.Type.PAUSE || action.type == OverlayAction.Type.TOGGLE_PLAY_PAUSE) {
                    pause();
                }
                delegate.done();
            }
        });
    }
}
