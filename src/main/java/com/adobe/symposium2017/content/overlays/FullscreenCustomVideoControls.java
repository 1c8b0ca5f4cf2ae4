package com.adobe.symposium2017.content.overlays;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The video controls of the full-screen player; the activity moves them out of the way of the
 * navigation bar in immersive mode.
 */
public class FullscreenCustomVideoControls extends CustomVideoControls {
    public FullscreenCustomVideoControls(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
