package com.adobe.symposium2017.collectionview.gesture;

import android.content.Context;
import android.view.ScaleGestureDetector;

/**
 * Scale detector of the central gesture detector; it hands pinches to the DpsGestureListener.
 * Quick scale (double tap and drag) is off, since double taps belong to the content.
 */
public class DpsScaleGestureDetector extends ScaleGestureDetector {
    public DpsScaleGestureDetector(Context context, DpsGestureListener listener) {
        super(context, listener);
        setQuickScaleEnabled(false);
    }
}
