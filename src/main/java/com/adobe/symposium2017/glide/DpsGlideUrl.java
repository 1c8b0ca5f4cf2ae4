package com.adobe.symposium2017.glide;

import com.adobe.symposium2017.model.ContentElement;
import com.adobe.symposium2017.model.FilteredCollection;
import com.bumptech.glide.load.model.GlideUrl;

/**
 * An extension of GlideUrl for use in asset thumbnail loading. This holds the element being loaded,
 * a FilteredCollection that may hold it for pinning purposes, and the original and downsampled URLs, and it returns the
 * downsampled URL as the URL to use when loading.
 */
public class DpsGlideUrl extends GlideUrl
{
    private final ContentElement _contentElement;
    private final FilteredCollection _parentCollection;
    private final String _originalUrl;
    private final String _downSampledUrl;

    /**
     * parentCollection and originalUrl may be null. Only downSampledUrl reaches GlideUrl, so it
     * determines the cache key and the load URL.
     */
    public DpsGlideUrl(final ContentElement contentElement, final FilteredCollection parentCollection, final String downSampledUrl, final String originalUrl)
    {
        super(downSampledUrl);
        this._contentElement = contentElement;
        this._parentCollection = parentCollection;
        this._originalUrl = originalUrl;
        this._downSampledUrl = downSampledUrl;
    }

    public ContentElement getContentElement()
    {
        return _contentElement;
    }

    public FilteredCollection getParentCollection()
    {
        return _parentCollection;
    }

    /**
     * Returns null without an original URL. Otherwise it derives the key the same way GlideUrl
     * does, so it can be compared with keys of pinned files.
     */
    public String getOriginalCacheKey()
    {
        String cacheKey;

        if (_originalUrl != null)
        {
            GlideUrl origGlideUrl = new GlideUrl(_originalUrl);
            cacheKey = origGlideUrl.getCacheKey();
        }
        else
        {
            cacheKey = null;
        }

        return cacheKey;
    }

    /**
     * Always the downsampled URL, never the original.
     */
    @Override public String toStringUrl()
    {
        return _downSampledUrl;
    }
}
