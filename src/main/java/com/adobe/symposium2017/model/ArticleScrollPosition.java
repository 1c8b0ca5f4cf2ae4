package com.adobe.symposium2017.model;

/**
 * Reading position inside an article: either a pixel offset at a scale factor, or (to be turned
 * into pixels once the article is laid out) a tile index with a fraction or percentage offset.
 */
public class ArticleScrollPosition extends ScrollPosition {

    private static final long serialVersionUID = 1L;

    /**
     * FORCE_RECALCULATE_PIXELOFFSET: the pixel offset must be derived from the index and fraction.
     */
    public enum ScrollPositionOptions {
        NONE,
        FORCE_RECALCULATE_PIXELOFFSET
    }

    private final int _pixelOffset;
    private final float _scaleFactor;
    private final int _focusIndex;
    private final double _fractionOffset;
    private final boolean _isPercentage;
    private final ScrollPositionOptions _options;

    public ArticleScrollPosition(int pixelOffset, float scaleFactor) {
        _pixelOffset = pixelOffset;
        _scaleFactor = scaleFactor;
        _focusIndex = 0;
        _fractionOffset = 0;
        _isPercentage = false;
        _options = ScrollPositionOptions.NONE;
    }

    public int getPixelOffset() {
        return _pixelOffset;
    }

    public float getScaleFactor() {
        return _scaleFactor;
    }

    public int getFocusIndex() {
        return _focusIndex;
    }

    public double getFractionOffset() {
        return _fractionOffset;
    }

    public boolean isPercentage() {
        return _isPercentage;
    }

    public ScrollPositionOptions getOptions() {
        return _options;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ArticleScrollPosition)) {
            return false;
        }
        ArticleScrollPosition o = (ArticleScrollPosition) other;
        return _pixelOffset == o._pixelOffset && Float.compare(_scaleFactor, o._scaleFactor) == 0
                && _focusIndex == o._focusIndex && Double.compare(_fractionOffset, o._fractionOffset) == 0
                && _isPercentage == o._isPercentage && _options == o._options;
    }

    @Override
    public int hashCode() {
        return _pixelOffset * 31 + _focusIndex;
    }

    @Override
    public boolean isValid() {
        return _pixelOffset >= 0 && _focusIndex >= 0 && _fractionOffset >= 0;
    }

    /**
     * An article has a single window, so any two article positions share it.
     */
    @Override
    public boolean equalsIntervalIndexWindow(ScrollPosition scrollPosition) {
        return scrollPosition instanceof ArticleScrollPosition;
    }

    @Override
    public String toString() {
        return "ArticleScrollPosition: offset " + _pixelOffset + " scale " + _scaleFactor + " index " + _focusIndex
                + " fraction " + _fractionOffset + (_isPercentage ? "%" : "");
    }
}
