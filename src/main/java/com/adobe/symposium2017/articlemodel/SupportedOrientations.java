package com.adobe.symposium2017.articlemodel;

/**
 * The device orientations that content may be shown in.
 */
public enum SupportedOrientations {
    LANDSCAPE_ONLY,
    PORTRAIT_ONLY,
    BOTH
}
