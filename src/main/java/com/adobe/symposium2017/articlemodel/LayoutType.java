package com.adobe.symposium2017.articlemodel;

/**
 * The direction in which an article's tiles follow each other.
 */
public enum LayoutType {
    HORIZONTAL,
    VERTICAL
}
