/*
 * Plays an audio overlay's uri through a single MediaPlayer that the first play() creates and
 * prepares asynchronously. A play() that arrives before preparation finishes sets
 * _playWhenPrepared, so onPrepared starts playback instead; pause() clears that flag. The position
 * survives pause and release, and a newly created player seeks back to it once prepared. Each
 * state change goes through setPlayState, which informs the single OnPlayStateChangedListener
 * first and then the signal. The public state methods and onPrepared all synchronize on this
 * instance.
 */
package com.adobe.symposium2017.content.overlays;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.adobe.symposium2017.articlemodel.AudioOverlay;
import com.adobe.symposium2017.content.IPlayableContent;
import com.adobe.symposium2017.content.delegates.IPlayable;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.signal.SignalFactory;

/**
 * The audio of an audio overlay, played by a MediaPlayer that is prepared on the first play and
 * freed by release(). It outlives its view when it plays in the background. State changes go to
 * the IPlayable listener (the media playback manager) and to the play state signal (the views).
 */
public class AudioPlayable implements IPlayableContent, IPlayable {
    private final Context _context;
    private final AudioOverlay _overlay;
    private final String _title;
    private final String _subtext;
    private final SignalFactory.SignalImpl<PlayState> _playStateSignal;
    private MediaPlayer _player = null;
    /**
     * True only from onPrepared until release(); _player is non-null whenever it is true.
     */
    private boolean _prepared = false;
    private boolean _playWhenPrepared = false;
    /**
     * Position in ms to restore after preparing; set by pause and release, and zeroed by reset and
     * completion.
     */
    private int _position = 0;
    private int _duration = 0;
    private PlayState _playState = PlayState.PAUSED;
    private OnPlayStateChangedListener _listener;

    public AudioPlayable(Context context, AudioOverlay overlay, String title, String subtext, SignalFactory signalFactory) {
        // Only the application context is stored, so this object, which can outlive its view, does
        // not keep the view's context.
        _context = context.getApplicationContext();
        _overlay = overlay;
        _title = title;
        _subtext = subtext;
        _playStateSignal = signalFactory.createSignal();
    }

    public AudioOverlay getAudioOverlay() {
        return _overlay;
    }

    public String getDisplayTitle() {
        return _title;
    }

    public String getDisplaySubtext() {
        return _subtext;
    }

    /**
     * In ms; 0 until the audio has been prepared once.
     */
    public long getDuration() {
        return _duration;
    }

    public Signal<PlayState> getPlayStateSignal() {
        return _playStateSignal;
    }

    @Override
    public IPlayable getPlayDelegate() {
        return this;
    }

    @Override
    public synchronized void play() {
        // If prepare fails, _player stays null and _prepared stays false, so this call only sets
        // _playWhenPrepared and the next play() tries to open the audio again.
        if (_player == null) {
            prepare();
        }
        if (_prepared) {
            _player.start();
            setPlayState(PlayState.PLAYING);
        } else {
            _playWhenPrepared = true;
        }
    }

    @Override
    public synchronized void pause() {
        _playWhenPrepared = false;
        // After completion the player is no longer playing, so the position zeroed by onCompletion
        // is not overwritten.
        if (_prepared && _player.isPlaying()) {
            _player.pause();
            _position = _player.getCurrentPosition();
        }
        // Only PLAYING becomes PAUSED, so COMPLETE is kept and pausing twice reports nothing new.
        if (_playState == PlayState.PLAYING) {
            setPlayState(PlayState.PAUSED);
        }
    }

    @Override
    public synchronized void reset() {
        pause();
        _position = 0;
        if (_prepared) {
            // When the player is not yet prepared, the zero position is applied by the seek in
            // onPrepared.
            _player.seekTo(0);
        }
    }

    @Override
    public synchronized void release() {
        if (_player != null) {
            if (_prepared) {
                // Saving the position lets the next play() on a fresh player resume from here.
                _position = _player.getCurrentPosition();
            }
            _player.release();
            _player = null;
            _prepared = false;
            if (_playState == PlayState.PLAYING) {
                setPlayState(PlayState.PAUSED);
            }
        }
    }

    @Override
    public synchronized PlayState getPlayState() {
        return _playState;
    }

    @Override
    public void setOnPlayStateChangedListener(OnPlayStateChangedListener listener) {
        _listener = listener;
    }

    private void prepare() {
        _player = new MediaPlayer();
        _player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        _player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                synchronized (AudioPlayable.this) {
                    _prepared = true;
                    _duration = mp.getDuration();
                    // For example, audio paused at 42000 ms and then released is reopened by
                    // play(), seeks here to 42000 and starts from there.
                    mp.seekTo(_position);
                    if (_playWhenPrepared) {
                        _playWhenPrepared = false;
                        // The lock is reentrant and _prepared is now true, so play() starts the
                        // player directly.
                        play();
                    }
                }
            }
        });
        _player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Zeroing the position makes the next prepare seek to the start.
                _position = 0;
                setPlayState(PlayState.COMPLETE);
            }
        });
        try {
            _player.setDataSource(_context, _overlay.uri);
            _player.prepareAsync();
        } catch (Exception e) {
            DpsLog.e(DpsLogCategory.AUDIO, e, "Cannot open audio %s", _overlay.uri);
            _player.release();
            _player = null;
        }
    }

    private void setPlayState(PlayState state) {
        _playState = state;
        // The listener hears the change before the signal handlers do.
        if (_listener != null) {
            _listener.onPlayStateChange(this, state);
        }
        _playStateSignal.dispatch(state);
    }
}
