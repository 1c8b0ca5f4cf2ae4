/*
 * Tracks one foreground playable and one background audio playable. When a new one takes over, the
 * other is stopped: pause, then release. The foreground playable is tied to a fragment, and the
 * fragment's stopped signal pauses and releases it. The background playable's play state is
 * mirrored into a RemoteControlClient and a background audio service through a listener. As a
 * broadcast receiver, it pauses audio when output becomes noisy and turns media-button presses
 * into service actions for the background audio.
 */
package com.adobe.symposium2017.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.view.KeyEvent;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.articlemodel.AudioOverlay;
import com.adobe.symposium2017.collectionview.CollectionFragment;
import com.adobe.symposium2017.collectionview.model.VideoOverlayViewModel;
import com.adobe.symposium2017.content.delegates.IPlayable;
import com.adobe.symposium2017.content.overlays.AudioPlayable;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.utils.MediaUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class MediaPlaybackManager extends BroadcastReceiver {
    /**
     * Null when the constructor found no application instance.
     */
    @Inject MediaUtils _mediaUtils;

    /**
     * Read and written only through the synchronized accessors below.
     */
    private VideoOverlayViewModel _fullscreenVideoOverlay = null;

    // Playables shared between articles. Change these through setFocusContent and
    // setBackgroundAudioPlayable so the other playables are stopped as needed.
    private IPlayableContent _foregroundPlayable = null;
    /**
     * Static, so every instance of this class reads and replaces the same background playable.
     */
    private static AudioPlayable _backgroundAudioPlayable = null;
    /**
     * Registered while a background playable is set; unregistered and nulled when it is cleared to
     * null.
     */
    private RemoteControlClient _backgroundAudioRemoteControlClient = null;

    /**
     * The fragment whose stopped signal currently holds the paused handler; there is at most one.
     */
    private CollectionFragment _fragment = null;

	/**
	 * A configuration change leaves playback running. Otherwise the focus content is paused and
	 * released, but the reference is kept unless the activity is finishing, so a merely stopped
	 * activity keeps its focus content.
	 */
	private final Signal.Handler<Void> _fragmentPausedHandler = new Signal.Handler<Void>() {
		@Override
		public void onDispatch(Void data) {
			if (_fragment.getActivity() != null) {
				if ((!_fragment.getActivity().isChangingConfigurations()) && (_foregroundPlayable != null)) {
					_foregroundPlayable.getPlayDelegate().pause();
					_foregroundPlayable.getPlayDelegate().release();

					// Clear the focus content once the activity is finishing.
					if (_fragment.getActivity().isFinishing()) {
						_foregroundPlayable = null;
					}
				}
			}
		}
	};

    @Inject
    public MediaPlaybackManager() {

        // Inject only when an application instance is available.
        if (MainApplication.getApplication() != null) {
            MainApplication.getApplication().getApplicationGraph().inject(this);
        }
    }

    public synchronized void setFullscreenVideoOverlay(VideoOverlayViewModel fullscreenVideoOverlay) {
        _fullscreenVideoOverlay = fullscreenVideoOverlay;
    }

    public synchronized VideoOverlayViewModel getFullscreenVideoOverlay() {
        return _fullscreenVideoOverlay;
    }

    /**
     * Does nothing when the playable is unchanged. Otherwise the current foreground playable is
     * always stopped and cleared. Background audio is stopped only when the new playable is
     * non-null, so passing null leaves it playing. The signal handler moves only when the fragment
     * differs; it is removed from the old fragment before being added to the new one.
     */
    public void setFocusContent(IPlayableContent playable, CollectionFragment fragment) {
        if (_foregroundPlayable != playable) {
            // If new content takes the focus, all audio is stopped. Otherwise,
            // leave the background audio playing.
            stopPlayables(playable != null, true);
			_foregroundPlayable = playable;

			if(_fragment != fragment) {
				if(_fragment != null) {

					//Unbind signal handler from previous fragment
					_fragment.getStoppedSignal().remove(_fragmentPausedHandler);
				}

				_fragment = fragment;
				if(fragment != null) {

					//Bind signal handler to current fragment
					_fragment.getStoppedSignal().add(_fragmentPausedHandler);
				}
			}
		}
    }

    public void setBackgroundAudioPlayable(AudioPlayable playable) {
        if (_backgroundAudioPlayable != playable) {
            // The previous background playable is always stopped; the foreground one is stopped
            // and cleared only when a non-null playable replaces it.
            stopPlayables(true, playable != null);
            if (_backgroundAudioPlayable != null) {
                // Detach the listener from the previous playable.
                _backgroundAudioPlayable.getPlayDelegate().setOnPlayStateChangedListener(null);
            }

            _backgroundAudioPlayable = playable;

            if (_backgroundAudioPlayable != null) {
                // Overwrite the previous listener
                _backgroundAudioPlayable.getPlayDelegate().setOnPlayStateChangedListener(_backgroundAudioPlayStateListener);
                // Invoked once right away so the service and remote control client reflect the new
                // playable's current state.
                _backgroundAudioPlayStateListener.onPlayStateChange(_backgroundAudioPlayable, _backgroundAudioPlayable.getPlayDelegate().getPlayState());
            }
        }

        // Runs even when the playable was unchanged, so a repeat call registers again and
        // refreshes the metadata.
        if (_backgroundAudioPlayable != null) {
            _backgroundAudioRemoteControlClient = _mediaUtils.registerRemoteControlClient(this);

            String title = _backgroundAudioPlayable.getDisplaySubtext();

            // Passing true starts from empty metadata. The display subtext fills author, artist
            // and album, and the display title fills the title.
            RemoteControlClient.MetadataEditor metadata = _backgroundAudioRemoteControlClient.editMetadata(true);
            metadata.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, _backgroundAudioPlayable.getDisplayTitle());
            metadata.putString(MediaMetadataRetriever.METADATA_KEY_AUTHOR, title);
            metadata.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, title);
            metadata.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, title);
            metadata.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, _backgroundAudioPlayable.getDuration());
            metadata.apply();

            // Report the current play state to the remote control client.
            _backgroundAudioRemoteControlClient.setPlaybackState(_backgroundAudioPlayable.getPlayDelegate().getPlayState() == IPlayable.PlayState.PLAYING ? RemoteControlClient.PLAYSTATE_PLAYING : RemoteControlClient.PLAYSTATE_PAUSED);
        } else if (_backgroundAudioRemoteControlClient != null) {
            // Unregister the remote control client
            _mediaUtils.unregisterRemoteControlClient(_backgroundAudioRemoteControlClient);
            _backgroundAudioRemoteControlClient = null;
        }
    }

    /**
     * Pause comes before release. Only the foreground reference is cleared; the background
     * playable stays assigned after being stopped.
     */
    private void stopPlayables(boolean stopBackground, boolean stopForeground) {
        if (_backgroundAudioPlayable != null && stopBackground) {
            _backgroundAudioPlayable.getPlayDelegate().pause();
            _backgroundAudioPlayable.getPlayDelegate().release();
        }
        if (_foregroundPlayable != null && stopForeground) {
            _foregroundPlayable.getPlayDelegate().pause();
            _foregroundPlayable.getPlayDelegate().release();

            _foregroundPlayable = null;
        }
    }

    public IPlayableContent getFocusContent() {
        return _foregroundPlayable;
    }

    public AudioPlayable getBackgroundAudioPlayable() {
        return _backgroundAudioPlayable;
    }

    /**
     * Resets rather than pauses, then releases and clears the foreground playable; background
     * audio is untouched.
     */
    public void onFocusEntityChanged() {
        if (_foregroundPlayable != null) {
            _foregroundPlayable.getPlayDelegate().reset();
            _foregroundPlayable.getPlayDelegate().release();
            _foregroundPlayable = null;
        }
    }

    private final IPlayable.OnPlayStateChangedListener _backgroundAudioPlayStateListener = new IPlayable.OnPlayStateChangedListener() {
        @Override
        public void onPlayStateChange(IPlayableContent source, IPlayable.PlayState playState) {
            // Compares by identity, so only the current background playable refreshes the
            // notification and the remote playback state; any state other than PLAYING is reported
            // as paused.
            if (_backgroundAudioPlayable == source) {
                _mediaUtils.startBackgroundAudioService(_backgroundAudioPlayable, "UPDATE_BACKGROUND_AUDIO_NOTIFICATION");
                if (_backgroundAudioRemoteControlClient != null) {
                    _backgroundAudioRemoteControlClient.setPlaybackState(playState == IPlayable.PlayState.PLAYING ? RemoteControlClient.PLAYSTATE_PLAYING : RemoteControlClient.PLAYSTATE_PAUSED);
                }
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        // Read for every broadcast but dereferenced only in the media-button branch.
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intentAction)) {
            // Foreground content is paused only when it is audio, while background audio is paused
            // whenever it exists.
            if (_foregroundPlayable instanceof AudioPlayable) {
                IPlayable playable = _foregroundPlayable.getPlayDelegate();
                AudioOverlay overlay = ((AudioPlayable)_foregroundPlayable).getAudioOverlay();
                DpsLog.d(DpsLogCategory.AUDIO, "Received ACTION_AUDIO_BECOMING_NOISY event. Audio output may have changed. Pausing foreground audio. %s", overlay.id);
                playable.pause();
            }
            if (_backgroundAudioPlayable != null) {
                DpsLog.d(DpsLogCategory.AUDIO, "Received ACTION_AUDIO_BECOMING_NOISY event. Audio output may have changed. Pausing background audio. %s", _backgroundAudioPlayable.getAudioOverlay().id);
                _backgroundAudioPlayable.getPlayDelegate().pause();
            }
        } else if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
            String action = null;
            if (_backgroundAudioPlayable != null) {
                // Acts only on key release and only with a background playable; keys other than
                // the five listed leave the action null, and nothing is sent.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        case KeyEvent.KEYCODE_HEADSETHOOK:
                            action = "TOGGLE_BACKGROUND_AUDIO";
                            break;
                        case KeyEvent.KEYCODE_MEDIA_STOP:
                            action = "STOP_BACKGROUND_AUDIO";
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            action = "PLAY_BACKGROUND_AUDIO";
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            action = "PAUSE_BACKGROUND_AUDIO";
                            break;
                    }
                    if (action != null) {
                        _mediaUtils.startBackgroundAudioService(_backgroundAudioPlayable, action);
                    }
                }
            }
        }
    }
}
