/*
 * Video surface around one MediaPlayer with a small state machine: UNPREPARED, PREPARING,
 * PREPARED, then PLAYING or PAUSED, FINISHED, or ERROR. prepare() creates a player only when there
 * is none and a uri is set. A play() before the player is ready sets _playWhenReady and starts
 * preparing; onPrepared then seeks to the saved position, tells the ready listeners and plays. The
 * holder from the SurfaceHolder callbacks is attached whenever both it and a player exist.
 * unprepare() releases the player but keeps the position, and close() also zeroes it.
 */
package com.adobe.symposium2017.content.overlays;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A video surface driving a MediaPlayer: prepare() opens the data uri, play/pause/seekTo act on it
 * (or are remembered until it is ready), unprepare() frees the player keeping the position and
 * close() frees everything. Listeners hear readiness, progress (every 250 ms while playing),
 * play/pause changes, the end and errors.
 */
public class CustomVideoView extends SurfaceView implements SurfaceHolder.Callback {
    public enum State {
        UNPREPARED,
        PREPARING,
        PREPARED,
        PLAYING,
        PAUSED,
        FINISHED,
        ERROR
    }

    public interface OnPlayStateChangeListener extends com.adobe.symposium2017.content.overlays.OnPlayStateChangeListener {
    }

    public interface OnProgressListener {
        void onProgress(int progress);
    }

    public interface OnReadyListener {
        void onReady();
    }

    public interface OnErrorListener {
        void onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnFinishedListener {
        void onFinishedPlaying();
    }

    /**
     * In ms.
     */
    private static final int PROGRESS_INTERVAL = 250;

    /**
     * Copy-on-write lists let listeners add or remove themselves during dispatch, and addIfAbsent
     * keeps each listener from being registered twice.
     */
    private final CopyOnWriteArrayList<OnPlayStateChangeListener> _playStateListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<OnProgressListener> _progressListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<OnReadyListener> _readyListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<OnErrorListener> _errorListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<OnFinishedListener> _finishedListeners = new CopyOnWriteArrayList<>();

    private Uri _dataUri;
    private MediaPlayer _player;
    private State _state = State.UNPREPARED;
    private boolean _playWhenReady = false;
    /**
     * Position in ms, kept while there is no prepared player and applied in onPrepared.
     */
    private int _position = 0;
    private SurfaceHolder _surfaceHolder;

    /**
     * The runnable re-posts itself only while PLAYING, so the loop ends by itself after a pause,
     * finish or error.
     */
    private final Runnable _progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (_state == State.PLAYING) {
                int progress = getProgress();
                for (OnProgressListener listener : _progressListeners) {
                    listener.onProgress(progress);
                }
                postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public CustomVideoView(Context context) {
        this(context, null);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setDataUri(Uri uri) {
        _dataUri = uri;
    }

    public State getState() {
        return _state;
    }

    public boolean isPrepared() {
        // PREPARED, PLAYING, PAUSED and FINISHED count as prepared.
        return _player != null && _state != State.PREPARING && _state != State.UNPREPARED && _state != State.ERROR;
    }

    public boolean isPlaying() {
        return _state == State.PLAYING;
    }

    public void prepare() {
        // After an error the failed player is kept, so this call does nothing until unprepare() or
        // close() clears it.
        if (_player != null || _dataUri == null) {
            return;
        }
        _player = new MediaPlayer();
        _state = State.PREPARING;
        _player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                _state = State.PREPARED;
                // A zero position needs no seek.
                if (_position > 0) {
                    mp.seekTo(_position);
                }
                for (OnReadyListener listener : _readyListeners) {
                    listener.onReady();
                }
                // play() clears _playWhenReady once it starts.
                if (_playWhenReady) {
                    play();
                }
            }
        });
        _player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The end becomes the position; for example, a 60000 ms video reports 60000.
                _position = mp.getDuration();
                setState(State.FINISHED);
                for (OnFinishedListener listener : _finishedListeners) {
                    listener.onFinishedPlaying();
                }
            }
        });
        _player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                DpsLog.e(DpsLogCategory.VIDEO, "Video error %d/%d for %s", what, extra, _dataUri);
                setState(State.ERROR);
                for (OnErrorListener listener : _errorListeners) {
                    listener.onError(mp, what, extra);
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call
                // onCompletion.
                return true;
            }
        });
        try {
            _player.setDataSource(getContext(), _dataUri);
            if (_surfaceHolder != null) {
                _player.setDisplay(_surfaceHolder);
            }
            _player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            DpsLog.e(DpsLogCategory.VIDEO, e, "Cannot open video %s", _dataUri);
            setState(State.ERROR);
            for (OnErrorListener listener : _errorListeners) {
                listener.onError(_player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    public void play() {
        if (isPrepared()) {
            _playWhenReady = false;
            _player.start();
            setState(State.PLAYING);
            // Removing before posting keeps repeated play() calls from running two progress loops.
            removeCallbacks(_progressRunnable);
            post(_progressRunnable);
        } else {
            _playWhenReady = true;
            prepare();
        }
    }

    public void pause() {
        _playWhenReady = false;
        // A pause while preparing only cancels the pending play.
        if (_state == State.PLAYING) {
            _player.pause();
            _position = _player.getCurrentPosition();
            setState(State.PAUSED);
        }
    }

    /**
     * @param notifyListeners also report the new position to the progress listeners
     */
    public void seekTo(int position, boolean notifyListeners) {
        // The position is stored even before preparation; for example, seekTo(5000, false) on an
        // unready view makes onPrepared seek to 5000.
        _position = position;
        if (isPrepared()) {
            _player.seekTo(position);
        }
        if (notifyListeners) {
            for (OnProgressListener listener : _progressListeners) {
                listener.onProgress(position);
            }
        }
    }

    public int getProgress() {
        return isPrepared() ? _player.getCurrentPosition() : _position;
    }

    public int getDuration() {
        // 0 until the player is prepared.
        return isPrepared() ? _player.getDuration() : 0;
    }

    /**
     * Frees the player, keeping the position for the next prepare().
     */
    public void unprepare() {
        if (_player != null) {
            if (isPrepared()) {
                _position = _player.getCurrentPosition();
            }
            _player.release();
            _player = null;
        }
        _playWhenReady = false;
        // Stops the progress loop, since the player is gone.
        removeCallbacks(_progressRunnable);
        setState(State.UNPREPARED);
    }

    public void close() {
        unprepare();
        // Zeroing the position makes the next prepare() start from the beginning.
        _position = 0;
    }

    private void setState(State state) {
        boolean wasPlaying = _state == State.PLAYING;
        _state = state;
        // Only changes into or out of PLAYING are reported: PAUSED to PLAYING reports YES, PLAYING
        // to FINISHED reports NO, and PREPARED to UNPREPARED reports nothing.
        if (wasPlaying != (state == State.PLAYING)) {
            OnPlayStateChangeListener.Playing playing = state == State.PLAYING ? OnPlayStateChangeListener.Playing.YES : OnPlayStateChangeListener.Playing.NO;
            for (OnPlayStateChangeListener listener : _playStateListeners) {
                listener.onPlayStateChange(playing);
            }
        }
    }

    public void addOnPlayStateChangeListener(OnPlayStateChangeListener l) { _playStateListeners.addIfAbsent(l); }
    public void removeOnPlayStateChangeListener(OnPlayStateChangeListener l) { _playStateListeners.remove(l); }
    public void addOnProgressListener(OnProgressListener l) { _progressListeners.addIfAbsent(l); }
    public void removeOnProgressListener(OnProgressListener l) { _progressListeners.remove(l); }
    public void addOnReadyListener(OnReadyListener l) { _readyListeners.addIfAbsent(l); }
    public void removeOnReadyListener(OnReadyListener l) { _readyListeners.remove(l); }
    public void addOnErrorListener(OnErrorListener l) { _errorListeners.addIfAbsent(l); }
    public void addOnFinishedListener(OnFinishedListener l) { _finishedListeners.addIfAbsent(l); }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The holder is kept so that a player created later gets it in prepare().
        _surfaceHolder = holder;
        if (_player != null) {
            _player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The player is detached from the destroyed surface and reattached in surfaceCreated.
        _surfaceHolder = null;
        if (_player != null) {
            _player.setDisplay(null);
        }
    }
}
