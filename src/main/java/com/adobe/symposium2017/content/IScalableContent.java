/*
 * Content that takes x and y scale factors and is fitted to a viewport rectangle.
 */
package com.adobe.symposium2017.content;

import android.graphics.Rect;

public interface IScalableContent {
    void setScalingFactor(float sx, float sy, Rect viewport, boolean forceReload);
    void setViewportWhenScaled(final Rect viewport, final boolean stickToViewportMax);
}
