package com.adobe.symposium2017.content.overlays;

/**
 * Hears a video player start or stop playing.
 */
public interface OnPlayStateChangeListener {
    enum Playing {
        YES,
        NO
    }

    void onPlayStateChange(Playing playing);
}
