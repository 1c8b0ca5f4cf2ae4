package com.adobe.symposium2017.articlemodel;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * An audio clip with the images of its play and pause controls.
 */
public class AudioOverlay extends Overlay {
    public Uri uri = null;
    public String source = null;
    public final List<Asset> playAssets = new ArrayList<>();
    public final List<Asset> pauseAssets = new ArrayList<>();
    public boolean autoStart = false;
    /** Milliseconds before an automatic start. */
    public int autoStartDelay = 0;
    /** Whether playback goes on in the background when the article is left. */
    public boolean playInBackground = false;

    public AudioOverlay(String id) {
        super(id);
    }
}
