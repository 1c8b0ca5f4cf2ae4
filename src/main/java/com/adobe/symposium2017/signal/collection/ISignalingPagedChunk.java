/*
 * Declares a paged chunk of CollectionElement items. loadMore takes a ModificationKey and a
 * LoadMoreOption and may throw DistributionException. Accessors expose the full and viewable
 * element lists, their sizes, the page size, previous and next page strings, an id, and a signal
 * typed to ChunkElementsAddedData.
 */
package com.adobe.symposium2017.signal.collection;

import com.adobe.symposium2017.model.ChunkElementsAddedData;
import com.adobe.symposium2017.model.joins.CollectionElement;
import com.adobe.symposium2017.operation.OperationOwner;
import com.adobe.symposium2017.operation.exceptions.DistributionException;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.utils.ModificationKey;

import java.util.LinkedList;
import java.util.List;

public interface ISignalingPagedChunk extends OperationOwner
{
    /**
     * Passed as the second argument of loadMore.
     */
    enum LoadMoreOption
    {
        INIT,
        PREV,
        NEXT
    }

    void loadMore(ModificationKey modification, LoadMoreOption option) throws DistributionException;

    int currentSize();

    int currentViewableSize();

    Signal<ChunkElementsAddedData> getElementsAddedSignal();

    LinkedList<CollectionElement> getElements();

    LinkedList<CollectionElement> getViewableElements();

    List<CollectionElement> getElementsClone();

    int totalSize();

    boolean isComplete();

    boolean isEmpty();

    CollectionElement getViewableElement(int index);

    int pageSize();

    String getPrevPage();

    String getNextPage();

    int getId();
}
