package com.adobe.symposium2017.articlemodel;

import android.net.Uri;

/**
 * A video: a local file (source is its href) or a remote stream (source is null).
 */
public class VideoOverlay extends Overlay {
    public Uri uri = null;
    public String source = null;
    public boolean autoStart = false;
    /** Milliseconds before an automatic start. */
    public int autoStartDelay = 0;
    public boolean showControls = true;
    /** Whether playback starts in full screen. */
    public boolean playFullscreen = false;
    /** Whether a tap pauses and resumes playback. */
    public boolean allowPause = true;
    /** Whether the video plays again inline after it played in full screen. */
    public boolean playInContext = true;

    public VideoOverlay(String id) {
        super(id);
    }
}
