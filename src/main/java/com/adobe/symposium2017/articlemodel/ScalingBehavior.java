package com.adobe.symposium2017.articlemodel;

/**
 * How rendered content is scaled into its window: not at all, to fit inside, or to fill it.
 */
public enum ScalingBehavior {
    NONE,
    FIT,
    FILL
}
