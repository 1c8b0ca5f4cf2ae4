/*
 * Builds an overlay with a play/pause button, a fullscreen button and a seek bar that it binds to
 * a CustomVideoView. It listens to that view: ready events size the seek bar, progress events move
 * the seek bar, and play-state events swap the button icon. Button clicks do not change playback
 * directly. They dispatch signals that other code subscribes to, and only seek-bar drags act on
 * the video itself. Each interaction restarts a 4-second timer that hides the overlay. Until
 * setCustomVideoView is called, the play button and seek bar do nothing.
 */
package com.adobe.symposium2017.content.overlays;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.content.delegates.IPlayable;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.utils.factories.ViewFactory;

import javax.inject.Inject;

/**
 * This is a class to help with video controls.
 */
public class CustomVideoControls
		extends	FrameLayout
		implements	SeekBar.OnSeekBarChangeListener,
		CustomVideoView.OnPlayStateChangeListener,
		CustomVideoView.OnProgressListener,
		CustomVideoView.OnReadyListener {
	/**
	 * Filled by the graph injection in the constructor, which must run before either factory is
	 * used.
	 */
	@Inject
	SignalFactory _signalFactory;

    @Inject
    ViewFactory _viewFactory;

	// Subviews
	private final ImageView _togglePlayButton;
	private final ImageView _fullscreenButton;
	private final SeekBar   _seekBar;

	// Fields
	protected CustomVideoView _videoView;

	/**
	 * Kept so onReady can apply the progress again after setting the max. A setProgress call made
	 * before ready is clamped to the seek bar's current max, for example 30000 becomes 100 under
	 * the default max.
	 */
	private int _seekToWhenReady = 0;
	/**
	 * Lets onStopTrackingTouch resume playback only if the video was playing when the drag began.
	 */
	private boolean _wasPlaying;

	private Runnable _hideControlsRunnable = new Runnable() {

		@Override
		public void run() {
			// INVISIBLE hides the controls but keeps their layout space.
			setVisibility(View.INVISIBLE);
		}
	};

	/// Events
	private final SignalFactory.SignalImpl<IPlayable.PlayState> _togglePlayClickedSignal;
	private final SignalFactory.SignalImpl<Void>                _fullscreenClickedSignal;

	//region Enums
	public enum FullscreenState {
		YES,
		NO
	}
	//endregion

	//region Constructors
	public CustomVideoControls(Context context, AttributeSet attrs) {
		super(context, attrs);

		MainApplication.getApplication().getApplicationGraph().inject(this);

		_togglePlayClickedSignal = _signalFactory.createSignal();
		_fullscreenClickedSignal = _signalFactory.createSignal();

		// Inflation must come before the findViewById lookups below, or they would find nothing.
		_viewFactory.inflateVideoControls(getContext(), this);

		// Set up toggle play/pause button
		_togglePlayButton = (ImageView) dpsFindViewById(R.id.buttonTogglePlay);
		_togglePlayButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no video view attached, a click does nothing and does not restart the hide
				// timer.
				if(null != _videoView) {
					// Dispatches the state being asked for, which is the opposite of the current
					// one. The icon changes only later, in onPlayStateChange.
					if(_videoView.isPlaying()) {
						_togglePlayClickedSignal.dispatch(IPlayable.PlayState.PAUSED);
					}
					else {
						_togglePlayClickedSignal.dispatch(IPlayable.PlayState.PLAYING);
					}

					setHideTimerEnabled(true);
				}
			}
		});

		// fullscreen button
		_fullscreenButton = (ImageView) dpsFindViewById(R.id.buttonFullscreen);
		_fullscreenButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Void signals carry no payload, so null is the only value that can be sent.
				_fullscreenClickedSignal.dispatch(null);

				setHideTimerEnabled(true);
			}
		});

		// Seek bar
		_seekBar = (SeekBar) dpsFindViewById(R.id.seekBar);
		_seekBar.setOnSeekBarChangeListener(this);
	}
	//endregion

	//region Public Methods
	public void setCustomVideoView(CustomVideoView videoView) {
		// Detaches from the previous view so that it no longer drives this seek bar or button.
		if(null != _videoView) {
			_videoView.removeOnReadyListener(this);
			_videoView.removeOnProgressListener(this);
			_videoView.removeOnPlayStateChangeListener(this);
		}

		_videoView = videoView;

		_videoView.addOnReadyListener(this);
		_videoView.addOnProgressListener(this);
		_videoView.addOnPlayStateChangeListener(this);
	}

	public int getSeekBarProgress() {
		return _seekBar.getProgress();
	}

	public void setSeekBarProgress(final int progress) {
		// Also stored for onReady, which resets the max and then applies this value again.
		_seekToWhenReady = progress;
		_seekBar.setProgress(progress);
	}

	public void setHideTimerEnabled(final boolean enable) {
		// While the overlay is not visible, calls do nothing, including the cancel.
		if(VISIBLE == getVisibility()) {
			if(enable) {
				// Removing the callback first means repeated interactions restart the 4000 ms
				// countdown instead of queuing several hides.
				removeCallbacks(_hideControlsRunnable);
				postDelayed(_hideControlsRunnable, 4 * 1000);
			}
			else {
				removeCallbacks(_hideControlsRunnable);
			}
		}
	}
	//endregion

	//region Package Methods
	void setFullscreenState(final FullscreenState state) {
		if(null == state) {
			throw new IllegalArgumentException("State must be non-null!");
		}

		if(FullscreenState.YES == state) {
			_fullscreenButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_video_collapse));
		}
		else {
			_fullscreenButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_video_expand));
		}
	}
	//endregion

	//region Event Handlers
	Signal<IPlayable.PlayState> getTogglePlayClickedSignal() {
		return _togglePlayClickedSignal;
	}

	Signal<Void> getFullscreenClickedSignal() {
		return _fullscreenClickedSignal;
	}

	public View dpsFindViewById(int id) {
		return findViewById(id);
	}
	//endregion

	//region CustomVideoView.OnReadyListener Handlers
	@Override
	public void onReady() {
		if(null != _videoView) {
			// With the duration as the max, seek-bar progress and seekTo use the same units as the
			// video position.
			_seekBar.setMax(_videoView.getDuration());
			_seekBar.setProgress(_seekToWhenReady);
		}
	}
	//endregion

	//region CustomVideoView.OnProgressListener Handlers
	@Override
	public void onProgress(final int progress) {
		_seekBar.setProgress(progress);
	}
	//endregion

	//region CustomVideoView.OnPlayStateChangeListener Handlers
	@Override
	public void onPlayStateChange(final OnPlayStateChangeListener.Playing playing) {
		Resources resources = getResources();
		if(OnPlayStateChangeListener.Playing.YES == playing) {
			_togglePlayButton.setImageDrawable(resources.getDrawable(R.drawable.ic_media_pause));
		}
		else {
			_togglePlayButton.setImageDrawable(resources.getDrawable(R.drawable.ic_media_play));
		}
	}
	//endregion

	//region SeekBar.OnSeekBarChangeListener Event Handlers
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The fromUser check keeps onProgress and setSeekBarProgress updates, which also reach
		// this method, from seeking the video back to itself.
		if(null != _videoView && fromUser) {
			_videoView.seekTo(_seekBar.getProgress(), true);

			setHideTimerEnabled(true);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if(null != _videoView) {
			if(_videoView.getState() == CustomVideoView.State.PLAYING) {
				_wasPlaying = true;
			}

			// Pauses during a drag whatever the state, so the progress callbacks do not move the
			// thumb while the user holds it.
			_videoView.pause();
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if(null != _videoView) {
			if(_wasPlaying) {
				_videoView.play();
			}
			// Reset so that a later drag started while paused does not resume playback.
			_wasPlaying = false;
		}
	}
	//endregion
}
