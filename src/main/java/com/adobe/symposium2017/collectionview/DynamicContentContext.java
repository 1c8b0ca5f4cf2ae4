/*
 * Holds one dynamic content item together with its collection element and its shared resources,
 * which the constructor indexes by entity id. It also decides once, at construction, whether web
 * view caching is enabled.
 */
package com.adobe.symposium2017.collectionview;

import android.os.Build;

import com.adobe.symposium2017.model.DynamicContent;
import com.adobe.symposium2017.model.SharedResource;
import com.adobe.symposium2017.model.joins.CollectionElement;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holder for objects needed to be shared between controllers for a specific dynamic content
 */
public class DynamicContentContext {

    private final CollectionElement _collectionElement;
    private final DynamicContent _dynamicContent;
    /**
     * Keyed by entity id; when two resources share an id, the later one in the list replaces the
     * earlier.
     */
    private final Map<String, SharedResource> _sharedResources;

    private final boolean _enableWebViewCaching;

    public DynamicContentContext(final CollectionElement collectionElement, final DynamicContent dynamicContent, final List<SharedResource> sharedResources) {
        _collectionElement = collectionElement;
        _dynamicContent = dynamicContent;

        final Map<String, SharedResource> sharedResourceMap = new HashMap<>();
        // The list must not be null, since the loop iterates over it directly.
        for (final SharedResource sharedResource : sharedResources)
            sharedResourceMap.put(sharedResource.getEntityId(), sharedResource);
        _sharedResources = sharedResourceMap;

        // Caching is on when there are no shared resources or when the device runs API level 21
        // (Lollipop) or higher; for example, two shared resources on API 19 turn it off.
        _enableWebViewCaching = (_sharedResources == null || _sharedResources.isEmpty() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    }

    public CollectionElement getCollectionElement() {
        return _collectionElement;
    }

    public DynamicContent getDynamicContent() {
        return _dynamicContent;
    }

    public Map<String, SharedResource> getSharedResources() {
        return _sharedResources;
    }

    public boolean isWebViewCachingEnabled() {
        return _enableWebViewCaching;
    }
}
