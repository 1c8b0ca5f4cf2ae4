/*
 * Holds the inputs and outcome of one paged-chunk load: the chunk and load option given to the
 * constructor, plus the merged neighbour chunks and added elements, which start null and are
 * public for other code to fill.
 */
package com.adobe.symposium2017.model;

import com.adobe.symposium2017.model.joins.CollectionElement;
import com.adobe.symposium2017.signal.collection.ISignalingPagedChunk;

import java.util.List;

public class PagedChunkUpdater {

    public ISignalingPagedChunk.LoadMoreOption loadOption;
    public ISignalingPagedChunk thisChunk;
    public ISignalingPagedChunk prevChunkMerged;
    public ISignalingPagedChunk nextChunkMerged;
    public List<CollectionElement> elementsAdded;

    public PagedChunkUpdater( ISignalingPagedChunk chunk, ISignalingPagedChunk.LoadMoreOption option ) {
        loadOption = option;
        thisChunk = chunk;
        prevChunkMerged = null;
        nextChunkMerged = null;
        elementsAdded = null;
    }

}
