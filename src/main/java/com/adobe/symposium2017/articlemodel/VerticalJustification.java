package com.adobe.symposium2017.articlemodel;

/**
 * Where content shorter than its window is placed vertically.
 */
public enum VerticalJustification {
    TOP,
    CENTER,
    BOTTOM
}
