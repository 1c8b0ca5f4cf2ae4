/*
 * Presents another paged chunk with hidden elements removed: an element is kept unless a
 * visibility map is given and maps its content element's entity id to false. The filtered lists
 * are built lazily. The first read copies them from the wrapped chunk. After that, a handler on
 * the wrapped chunk's elements-added signal keeps them current: it filters each batch and
 * re-dispatches it on this chunk's own signal. Paging, loading, ids, key checks and operation
 * tracking are passed straight to the wrapped chunk. Where both filtered lists are locked, the
 * all-elements list is always taken first, then the viewable one.
 */
package com.adobe.symposium2017.model;

import com.adobe.symposium2017.model.joins.CollectionElement;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.exceptions.DistributionException;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.signal.collection.ISignalingPagedChunk;
import com.adobe.symposium2017.utils.ModificationKey;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Wrapper for ISignalingPagedChunk that filters out hidden elements.
 */
public class FilteredPagedChunk implements ISignalingPagedChunk {

    private final ISignalingPagedChunk _unfilteredChunk;
    private final Map<String, Boolean> _visibilityMap;

    /**
     * Stays false until the first read copies the wrapped chunk's elements; until then the handler
     * leaves both lists empty after each batch.
     */
    private boolean _hasFiltered = false;
    /**
     * Every kept element, in the wrapped chunk's order; _filteredViewableElements holds the kept
     * elements whose isViewable() is true, in the same order.
     */
    private LinkedList<CollectionElement> _filteredElements = new LinkedList<>();
    private LinkedList<CollectionElement> _filteredViewableElements = new LinkedList<>();

    /**
     * Runs when the wrapped chunk dispatches a batch. It takes the locks in the same order as
     * filterChunk so the two paths cannot deadlock each other. The batch is filtered and
     * re-dispatched even before the lazy copy, so listeners of this chunk still see it.
     */
    private final Signal.Handler<ChunkElementsAddedData> _elementsAddedHandler = new Signal.Handler<ChunkElementsAddedData>() {
        @Override
        public void onDispatch(ChunkElementsAddedData data) {
            synchronized (_filteredElements) {
                synchronized (_filteredViewableElements) {
                    ChunkElementsAddedData filteredData = addElements(data);
                    if (!_hasFiltered) {
                        // The lazy full copy takes these elements from the wrapped chunk.
                        _filteredElements.clear();
                        _filteredViewableElements.clear();
                    }
                    // Dispatched while both list locks are still held, so listeners run inside
                    // them.
                    _elementsAddedSignal.dispatch(filteredData);
                }
            }
        }
    };
    private final SignalFactory.SignalImpl<ChunkElementsAddedData> _elementsAddedSignal;

    public FilteredPagedChunk(ISignalingPagedChunk chunk, Map<String, Boolean> visibilityMap,
                                SignalFactory signalFactory) {
        _unfilteredChunk = chunk;
        _visibilityMap = visibilityMap;
        _elementsAddedSignal = signalFactory.createSignal();

        // Registered last, after _elementsAddedSignal exists, because the handler dispatches on
        // that signal.
        chunk.getElementsAddedSignal().add(_elementsAddedHandler);
    }

    /**
     * Only the first call copies; every later call just takes the locks and finds the flag set.
     * Each read method calls this before touching the lists.
     */
    private void filterChunk() {
        synchronized (_filteredElements) {
            synchronized (_filteredViewableElements) {
                if (!_hasFiltered) {
                    _hasFiltered = true;
                    addElementsToBack(_unfilteredChunk.getElements());
                }
            }
        }
    }

    /**
     * Picks the insertion end from the batch's location: FRONT prepends, every other location
     * appends. The returned data names this chunk as its source and carries only the kept
     * elements, possibly none.
     */
    private ChunkElementsAddedData addElements(ChunkElementsAddedData addedData) {
        List<CollectionElement> filteredElements;
        if (addedData.locationAdded == ChunkElementsAddedData.LocationAdded.FRONT) {
            filteredElements = addElementsToFront(addedData.elementsAdded);
        } else {
            filteredElements = addElementsToBack(addedData.elementsAdded);
        }
        return new ChunkElementsAddedData(this, filteredElements, addedData.locationAdded);
    }

    private List<CollectionElement> addElementsToFront(List<CollectionElement> elements) {
        List<CollectionElement> filteredElements = new ArrayList<>();
        // Walks backwards and inserts each kept element at index 0, which keeps the batch's order:
        // adding [a, b, c] to [x] gives [c, x], then [b, c, x], then [a, b, c, x].
        for (int i = elements.size() - 1; i >= 0; --i) {
            CollectionElement element = elements.get(i);
            String entityId = element.getContentElement().getEntityId();
            // A null map keeps every element, and an entity id absent from the map is kept too.
            if (_visibilityMap == null || !_visibilityMap.containsKey(entityId) ||
                    _visibilityMap.get(entityId)) {
                filteredElements.add(0, element);
                _filteredElements.add(0, element);
                if (element.isViewable()) {
                    _filteredViewableElements.add(0, element);
                }
            }
        }
        return filteredElements;
    }

    private List<CollectionElement> addElementsToBack(List<CollectionElement> elements) {
        List<CollectionElement> filteredElements = new ArrayList<>();
        for (CollectionElement element : elements) {
            String entityId = element.getContentElement().getEntityId();
            if (_visibilityMap == null || !_visibilityMap.containsKey(entityId) ||
                    _visibilityMap.get(entityId)) {
                filteredElements.add(element);
                _filteredElements.add(element);
                if (element.isViewable()) {
                    _filteredViewableElements.add(element);
                }
            }
        }
        return filteredElements;
    }

    @Override
    public boolean isEmpty() {
        // Reports the wrapped chunk's emptiness, so this is false even when every element is
        // hidden.
        return _unfilteredChunk.isEmpty();
    }

    @Override
    public boolean isComplete() {
        return _unfilteredChunk.isComplete();
    }

    @Override
    public int totalSize() {
        filterChunk();
        // Once the chunk is complete, the filtered count is exact. Before that, only the wrapped
        // chunk's total is available, and it still counts hidden elements.
        return isComplete() ? currentSize() : _unfilteredChunk.totalSize();
    }

    @Override
    public int pageSize() {
        return _unfilteredChunk.pageSize();
    }

    @Override
    public int currentSize() {
        filterChunk();
        synchronized (_filteredElements) {
            return _filteredElements.size();
        }
    }

    @Override
    public int currentViewableSize() {
        filterChunk();
        synchronized (_filteredViewableElements) {
            return _filteredViewableElements.size();
        }
    }

    @Override
    public void loadMore(ModificationKey key, LoadMoreOption option) throws DistributionException {
        _unfilteredChunk.loadMore(key, option);
    }

    @Override
    public int getId() {
        return _unfilteredChunk.getId();
    }

    @Override
    public CollectionElement getViewableElement(int index) {
        filterChunk();
        synchronized (_filteredViewableElements) {
            // The index counts viewable kept elements only; an index outside that list makes
            // LinkedList.get throw IndexOutOfBoundsException.
            return _filteredViewableElements.get(index);
        }
    }

    @Override
    public LinkedList<CollectionElement> getElements() {
        filterChunk();
        synchronized (_filteredElements) {
            // Copied under the lock so callers can iterate the result while new batches arrive.
            return new LinkedList<>(_filteredElements);
        }
    }

    @Override
    public List<CollectionElement> getElementsClone() {
        // getElements already returns a fresh copy.
        return getElements();
    }

    @Override
    public LinkedList<CollectionElement> getViewableElements() {
        filterChunk();
        synchronized (_filteredViewableElements) {
            return new LinkedList<>(_filteredViewableElements);
        }
    }

    @Override
    public Signal<ChunkElementsAddedData> getElementsAddedSignal() {
        return _elementsAddedSignal;
    }

    @Override
    public String getPrevPage() {
        return _unfilteredChunk.getPrevPage();
    }

    @Override
    public String getNextPage() {
        return _unfilteredChunk.getNextPage();
    }

    @Override
    public Operation<?> getCurrentStateChangingOperation() {
        return _unfilteredChunk.getCurrentStateChangingOperation();
    }

    @Override
    public void registerOperation(Operation<?> operation) {
        _unfilteredChunk.registerOperation(operation);
    }

    @Override
    public void operationComplete(Operation<?> operation) {
        _unfilteredChunk.operationComplete(operation);
    }

    @Override
    public boolean validateKey(ModificationKey key) {
        return _unfilteredChunk.validateKey(key);
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("[");
        result.append(getClass().getSimpleName());
        result.append(":");
        result.append(hashCode());
        result.append(", unfilteredChunk=");
        result.append(_unfilteredChunk);
        result.append("]");
        return result.toString();
    }

}
