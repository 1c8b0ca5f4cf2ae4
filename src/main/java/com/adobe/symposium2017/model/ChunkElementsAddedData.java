/*
 * Bundle passed along when elements join a paged chunk, naming the chunk, the added elements and
 * whether they went to its front or its back.
 */
package com.adobe.symposium2017.model;

import com.adobe.symposium2017.model.joins.CollectionElement;
import com.adobe.symposium2017.signal.collection.ISignalingPagedChunk;

import java.util.List;

/**
 * Describes elements added to a chunk and where they were added
 */
public class ChunkElementsAddedData {
    public enum LocationAdded { FRONT, BACK }

    public final ISignalingPagedChunk chunk;
    public final List<CollectionElement> elementsAdded;
    public final LocationAdded locationAdded;

    public ChunkElementsAddedData(ISignalingPagedChunk chunk, List<CollectionElement> elementsAdded, LocationAdded
            locationAdded) {
        // The fields are final, but the list is kept as passed in, so later changes the caller
        // makes to it show through here.
        this.chunk = chunk;
        this.elementsAdded = elementsAdded;
        this.locationAdded = locationAdded;
    }
}
