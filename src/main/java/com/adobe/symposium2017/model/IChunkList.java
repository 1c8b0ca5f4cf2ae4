package com.adobe.symposium2017.model;

import com.adobe.symposium2017.collectionview.controller.LoadAtTarget;
import com.adobe.symposium2017.signal.PropertyChange;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.signal.collection.ISignalingPagedChunk;

import java.util.List;

/**
 * A list of paged chunks.
 */
public interface IChunkList {

    void handleUpdate(PagedChunkUpdater updater);

    void mergeChunkIfOverlapped (PagedChunkUpdater updater);

    /**
     * Load a chunk at some target.
     *
     * @param target position at which data is wanted
     * @return Chunk containing the target
     */
    ISignalingPagedChunk loadAt(LoadAtTarget target) throws Throwable;

    /**
     * @return signal that is dispatched when a new chunk is added.
     */
    Signal<ISignalingPagedChunk> getChunkAddedSignal();

    /**
     * @return signal that is dispatched when an existing chunk is removed.
     */
    Signal<ISignalingPagedChunk> getChunkRemovedSignal();

    /**
     * Unlike the added/removed signals, the payload is a PropertyChange on the list itself rather
     * than a chunk.
     */
    Signal<PropertyChange<IChunkList>> getChunkMergedSignal();

    /**
     * @return a snapshot of contained chunks.
     */
    List<ISignalingPagedChunk> getChunks();

    /**
      * @return the top chunk.
      */
    ISignalingPagedChunk getLeadingChunk();
}
