package com.adobe.symposium2017.articlemodel;

/**
 * Where content narrower than its window is placed horizontally.
 */
public enum HorizontalJustification {
    LEFT,
    CENTER,
    RIGHT
}
