package com.adobe.symposium2017.content.overlays;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.analytics.VideoOverlayTracker;
import com.adobe.symposium2017.articlemodel.VideoOverlay;
import com.adobe.symposium2017.collectionview.model.AbstractContentViewModel;
import com.adobe.symposium2017.collectionview.model.VideoOverlayViewModel;
import com.adobe.symposium2017.content.MediaPlaybackManager;
import com.adobe.symposium2017.content.delegates.IPlayable;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.utils.DeviceUtils;
import com.adobe.symposium2017.utils.DpsActivity;
import com.adobe.symposium2017.utils.factories.ViewFactory;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Full-screen player for the view model the media manager marks as fullscreen. It closes on the
 * fullscreen button, at the end of the video, on error, or when playback stops elsewhere.
 */
public class FullscreenVideoActivity extends DpsActivity
        implements CustomVideoView.OnErrorListener,
                CustomVideoView.OnFinishedListener,
                CustomVideoView.OnReadyListener
{
    private CustomVideoView _videoView = null;
    private FullscreenCustomVideoControls _videoControls = null;
    private boolean _isFirstTimeBeingReady = true;
    private boolean _needsAnalyticsStartEvent = false;
    /**
     * Set by onFinishedPlaying when the activity is not resumed. onResume clears it with
     * compareAndSet, so the deferred finish() runs only once.
     */
    private final AtomicBoolean _finishOnResume = new AtomicBoolean(false);
    private VideoOverlayViewModel _videoViewModel;
    private VideoOverlayTracker _tracker;
    /**
     * Null means the device has not been asked yet. The answer is then cached for the life of the
     * activity.
     */
    private Boolean _immersiveModeEnabled = null;

    @Inject MediaPlaybackManager _mediaManager;
    @Inject ViewFactory _viewFactory;
    @Inject DeviceUtils _deviceUtils;

    private Signal.Handler<Void> _fullscreenButtonClickedHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void data) {
            finish();
        }
    };

    private final Signal.Handler<Object> _isPlayingChangedHandler = new Signal.Handler<Object>() {
        @Override
        public void onDispatch(Object sender) {
            // Any change that leaves the view model not playing closes the player and this
            // activity.
            if (sender != _videoView && !_videoViewModel.isPlaying()) {
                _videoView.close();
                finish();
            }
        }
    };

    private final Signal.Handler<IPlayable.PlayState> _togglePlayButtonClickedHandler = new Signal.Handler<IPlayable.PlayState>() {
        @Override
        public void onDispatch(IPlayable.PlayState playNextState) {
            if (playNextState == IPlayable.PlayState.PLAYING) {
                //if no start event has been fired, do it now
                if (_needsAnalyticsStartEvent) {
                    // Cleared first so the start events fire at most once per onStart. Later
                    // toggles only send resume.
                    _needsAnalyticsStartEvent = false;
                    _tracker.trackStart(false);
                    _tracker.trackVideoStart(_videoView.getDuration(), _videoView.getProgress());
                }

                _tracker.trackVideoResume(_videoView.getProgress());
                _videoView.play();
            } else if (playNextState == IPlayable.PlayState.PAUSED) {
                _tracker.trackVideoPause(_videoView.getProgress());
                _videoView.pause();
            } else {
                // Not a valid state. Might be COMPLETE, but we should not get that.
                throw new IllegalArgumentException("Unexpected play state: " + playNextState);
            }
        }
    };

    private final Signal.Handler<Void> _deviceFlippedHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void data) {
            adjustVideoControlsPositionInImmersiveMode();
        }
    };

    /**
     * The application graph injects fields here, so they are set before onCreate.
     */
    public FullscreenVideoActivity() {
        // Inject dependencies from the application object graph
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Because the video model isn't passed in through intents, we will look for the
        // current fullscreen video view model in the media manager.
        _videoViewModel = _mediaManager.getFullscreenVideoOverlay();
        // The media manager must hold the fullscreen overlay before this activity starts. There is
        // no intent fallback.
        if (_videoViewModel == null) {
            throw new IllegalStateException("View model did not contain the video overlay");
        }

        _tracker = (VideoOverlayTracker) _videoViewModel.getTracker();
        _videoViewModel.getIsPlayingChangedSignal().add(_isPlayingChangedHandler);
        VideoOverlay videoOverlay = _videoViewModel.model;
        ViewGroup root = _viewFactory.createFullscreenVideoView(this);
        setContentView(root);

        // Set video url on CustomVideoView instance
        _videoView = (CustomVideoView) root.findViewById(R.id.videoView);
        _videoView.setDataUri(videoOverlay.uri);
        _videoView.addOnReadyListener(this);
        _videoView.addOnFinishedListener(this);
        _videoView.addOnErrorListener(this);

        // Click video to hide/show control bar
        _videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Controls are only toggled when the overlay allows pausing
                if (_videoViewModel.model.allowPause) {
                    toggleControlVisibility();
                }
            }
        });

        // Initialize video controls
        _videoControls = (FullscreenCustomVideoControls) root.findViewById(R.id.videoControls);

        _videoControls.setCustomVideoView(_videoView);
        // Controls start hidden. Only a tap on the video shows them, and only when the overlay
        // allows pausing.
        _videoControls.setVisibility(View.INVISIBLE);
        _videoControls.setFullscreenState(CustomVideoControls.FullscreenState.YES);
        _videoControls.getFullscreenClickedSignal().add(_fullscreenButtonClickedHandler);
        _videoControls.getTogglePlayClickedSignal().add(_togglePlayButtonClickedHandler);

        // Reset the seek time if the video has been completed
        if (_videoViewModel.getSeekTime() == _videoViewModel.getFinishedSeekTime()) {
            _videoViewModel.reset();
        }

        getDeviceFlippedSignal().add(_deviceFlippedHandler);
    }

    @Override
    public void onReady() {
        // Adjust the controls position on immersive mode only
        adjustVideoControlsPositionInImmersiveMode();

        // Seek to the correct position if view model specifies one
        int _seekTime = _videoViewModel.getSeekTime();
        // onReady can run more than once, because onStop unprepares and onStart prepares again.
        // Each time it seeks back to the seek time that onStop stored.
        _videoView.seekTo(_seekTime, true);
        _videoControls.setSeekBarProgress(_seekTime);

        // Dispatch a resumed event based on amount played vs amount offset
        // Do not resume if the video has already played if playInContext is false
        if (_videoViewModel.isPlaying()
                || (!_videoViewModel.model.playInContext && _isFirstTimeBeingReady)) {

            // Initialize analytics, resuming if required
            _needsAnalyticsStartEvent = false;

            // Without in-context playback, this is the video's first start. With it, playback
            // continues from the inline player, so it counts as a resume.
            if (!_videoViewModel.model.playInContext) {
                _tracker.trackVideoStart(_videoView.getDuration(), _videoView.getProgress());
            } else {
                _tracker.trackVideoResume(_videoView.getProgress());
            }

            _videoView.play();
        }

        // From now on, an overlay with playInContext false only resumes if the view model still
        // reports playing. It no longer starts again by itself.
        _isFirstTimeBeingReady = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustVideoControlsPositionInImmersiveMode();
    }

    @Override
    public void onFinishedPlaying() {
        // Video is at the end, ensure we are reset in linear mode
        _tracker.trackVideoStop(_videoView.getProgress());
        _tracker.trackStop();
        // This end position is what onCreate compares against to decide on a reset.
        _videoViewModel.setFinishedSeekTime(_videoView.getProgress());
        _videoViewModel.reset();

        // Finish the activity now if the activity is resumed. Otherwise, finish it in onResume so
        // we don't get a "Performing stop of activity that is not resumed" exception
        if (isActivityResumed()) {
            finish();
        } else {
            _finishOnResume.set(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // If we're starting the activity and we resume later, we need to fire a resume event.
        _needsAnalyticsStartEvent = true;

        // Prepare the custom video view
        _videoView.prepare();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (_finishOnResume.compareAndSet(true, false)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // When the activity is finishing, we want to update the view models. When it is not
        // finishing, we want to continue playing the video if the view model still has it.
        if (isFinishing()) {
            // Re-sends the playing state and seek time that onStop saved without dispatch, this
            // time with DispatchChange.YES, so listeners see the final state only when the
            // activity is really closing.
            _videoViewModel.setPlaying(_videoViewModel.isPlaying(), _videoView, AbstractContentViewModel.DispatchChange.YES);
            _videoViewModel.setSeekTime(_videoViewModel.getSeekTime(), _videoView, AbstractContentViewModel.DispatchChange.YES);

            if (!_videoViewModel.model.playInContext) {
                _tracker.trackVideoStop(_videoView.getProgress());
                _tracker.trackStop();
            }
        }

        // Any time the activity is destroyed, we need to release any and all resources used by the
        // CustomVideoView.
        _videoView.close();

        _videoViewModel.getIsPlayingChangedSignal().remove(_isPlayingChangedHandler);
    }

    @Override
    public void finish() {
        super.finish();

        // Disable exit animation so it doesn't appear clunky
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Rebuilds the activity so onCreate reads the media manager's current fullscreen overlay
        // again. The intent itself is not read.
        recreate();
    }

    @Override
    public void onError(MediaPlayer mp, int what, int extra) {
        // Errors take the same path as a normal finish, so tracking stops and the view model is
        // reset.
        DpsLog.e(DpsLogCategory.VIDEO, "An error occured while rendering fullscreen video (what=%d, extra=%d).", what, extra);

        // Same resolution for an error in the fullscreen player as when it completes without error.
        onFinishedPlaying();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The event is dispatched first. Then the hide timer is held while a finger is down on
        // visible controls and restarted when it lifts.
        boolean result = super.dispatchTouchEvent(ev);

        // Stop timer if interacting with video controls
        if(_videoControls.getVisibility() == View.VISIBLE){
            if (ev.getAction() == MotionEvent.ACTION_DOWN){
                _videoControls.setHideTimerEnabled(false);
            }
            else if (ev.getAction() == MotionEvent.ACTION_UP){
                _videoControls.setHideTimerEnabled(true);
            }
        }

        return result;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // If the custom video view is prepared, we need to sync the view model it is based upon.
        if (_videoView.isPrepared()) {
            // DispatchChange.NO keeps stop from firing view model signals. A finishing stop
            // dispatches them later in onDestroy.
            _videoViewModel.setSeekTime(_videoView.getProgress(), _videoView, AbstractContentViewModel.DispatchChange.NO);

            // If we are stopping for a reason other than a configuration change or
            // finishing, we want to set the is playing state to false. This ensures multiple
            // fullscreen videos are not attempted after we stop what is being currently
            // fullscreen.
            if (isChangingConfigurations() || isFinishing()) {
                _videoViewModel.setPlaying(_videoView.getState() == CustomVideoView.State.PLAYING, _videoView, AbstractContentViewModel.DispatchChange.NO);
            } else {
                _videoViewModel.setPlaying(false, _videoView, AbstractContentViewModel.DispatchChange.NO);
            }
        }

        // Respond to stop event based on the current state of the CustomVideoView
        if (_videoView.getState() == CustomVideoView.State.PLAYING) {

            _tracker.trackVideoPause(_videoView.getProgress());
            _videoView.pause();
        }

        // The activity is stopping, so when it resumes again it will be from the beginning.
        _videoView.unprepare();

        // Pipe activity lifecycle events to analytics to determine if app has been closed
        if(!isChangingConfigurations() && !isFinishing()) {
            // Stop is tracked only when leaving for another reason, such as the background.
            // Configuration changes and finishing are handled elsewhere.
            _tracker.trackVideoStop(_videoView.getProgress());
            _tracker.trackStop();
        }
    }

    private void toggleControlVisibility() {

        _tracker.trackStart(false);

        if(_videoControls.getVisibility() == View.VISIBLE){
            // The timer is turned off before hiding and turned on only after showing, so it never
            // runs while the controls are hidden.
            _videoControls.setHideTimerEnabled(false);
            _videoControls.setVisibility(View.INVISIBLE);
        }
        else{
            _videoControls.setVisibility(View.VISIBLE);
            _videoControls.setHideTimerEnabled(true);
        }
    }

    /**
     * getRealSize needs API 17. The code reaches it only when immersive mode is enabled.
     */
    @SuppressLint("NewApi")
    private void adjustVideoControlsPositionInImmersiveMode() {
        if (isImmersiveModeEnabled()) {
            Point screenSize = new Point();
            getWindowManager().getDefaultDisplay().getRealSize(screenSize);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    _videoControls.getHeight());

            // This pins the controls to the bottom of the full screen. For example, screen height
            // 1920 with controls 120 gives 1800, and a 144 bottom navigation bar makes it 1656.
            params.topMargin = screenSize.y - _videoControls.getHeight();

            // Any other bar position leaves the margins at zero.
            switch (_deviceUtils.getSoftNavigationBarPosition(this)) {
                case BOTTOM:
                    params.topMargin -= _deviceUtils.getSoftNavigationBarHeightInActivity(this);
                    break;
                case RIGHT:
                    params.leftMargin = 0;
                    params.rightMargin = _deviceUtils.getSoftNavigationBarWidthInActivity(this);
                    break;
                case LEFT:
                    params.leftMargin = _deviceUtils.getSoftNavigationBarWidthInActivity(this);
                    params.rightMargin = 0;
                    break;
            }

            _videoControls.setLayoutParams(params);
        }
    }

    private boolean isImmersiveModeEnabled() {
        if (_immersiveModeEnabled == null) {
            _immersiveModeEnabled = _deviceUtils.isImmersiveModeEnabled(this);
        }

        return _immersiveModeEnabled;
    }
}
