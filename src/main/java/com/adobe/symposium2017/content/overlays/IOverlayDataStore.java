package com.adobe.symposium2017.content.overlays;

import com.adobe.symposium2017.articlemodel.Overlay;

/**
 * Provides a method of storing and retrieving data for any given overlay.
 */
public interface IOverlayDataStore {

    /**
     * Persists information about an Overlay.
     * @param overlay The overlay whose data is being persisted
     * @param data The data stored in the overlay that is being persisted
     */
    void storeDataForOverlay(Overlay overlay, Object data);

    /**
     * Retrieves the previously stored data for an overlay.
     * @param overlay the overlay whose data we are fetching
     * @return the stored data
     */
    Object retrieveDataForOverlay(Overlay overlay);
}
