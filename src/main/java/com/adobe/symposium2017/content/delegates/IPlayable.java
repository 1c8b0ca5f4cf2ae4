package com.adobe.symposium2017.content.delegates;

import com.adobe.symposium2017.content.IPlayableContent;

/**
 * Playback control of playable content (audio, video).
 */
public interface IPlayable {
    enum PlayState {
        PLAYING,
        PAUSED,
        COMPLETE
    }

    interface OnPlayStateChangedListener {
        void onPlayStateChange(IPlayableContent source, PlayState playState);
    }

    void play();
    void pause();

    /**
     * Pauses and rewinds to the start.
     */
    void reset();

    /**
     * Frees the player; the next play prepares it again.
     */
    void release();

    PlayState getPlayState();

    /**
     * A single listener; null removes it.
     */
    void setOnPlayStateChangedListener(OnPlayStateChangedListener listener);
}
