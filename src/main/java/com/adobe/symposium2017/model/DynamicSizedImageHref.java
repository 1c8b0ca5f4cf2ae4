package com.adobe.symposium2017.model;

import com.adobe.symposium2017.model.vo.LinkDescriptor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * An image link with its down-sampled variants (width in pixels to href). Picks the smallest
 * variant that still covers the requested size; the default href is the full-size image.
 */
public class DynamicSizedImageHref implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String _defaultHref;
    private final TreeMap<Integer, String> _downSamples = new TreeMap<>();

    public DynamicSizedImageHref(LinkDescriptor link) {
        _defaultHref = link.href;
        if (link.downSamplesDescriptor != null && link.downSamplesDescriptor.downSamples != null) {
            _downSamples.putAll(link.downSamplesDescriptor.downSamples);
        }
    }

    public String getDefaultHref() {
        return _defaultHref;
    }

    /**
     * @param sizePercent fraction of the view size the image needs (image size optimisation)
     * @return the smallest down-sample at least as wide as the larger side, else the default href
     */
    public String getHrefForSize(int width, int height, float sizePercent) {
        int needed = (int) Math.ceil(Math.max(width, height) * sizePercent);
        Map.Entry<Integer, String> entry = needed > 0 ? _downSamples.ceilingEntry(needed) : null;
        return entry != null ? entry.getValue() : _defaultHref;
    }

    /**
     * Every href, smallest down-sample first, the default last.
     */
    public List<String> getHrefsForAllSizes() {
        List<String> hrefs = new ArrayList<>(_downSamples.values());
        if (_defaultHref != null) {
            hrefs.add(_defaultHref);
        }
        return hrefs;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DynamicSizedImageHref
                && com.google.common.base.Objects.equal(_defaultHref, ((DynamicSizedImageHref) o)._defaultHref)
                && _downSamples.equals(((DynamicSizedImageHref) o)._downSamples);
    }

    @Override
    public int hashCode() {
        return com.google.common.base.Objects.hashCode(_defaultHref, _downSamples);
    }
}
