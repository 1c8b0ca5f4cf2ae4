/*
 * Presents a CollectionChunks through a visibility filter: every chunk the unfiltered list hands
 * out, whether returned from getChunks, getLeadingChunk or loadAt or carried by its added, removed
 * and merged signals, is swapped for a FilteredPagedChunk before it leaves. Wrappers are cached
 * per unfiltered chunk by reference, so the same chunk always comes back as the same wrapper.
 * Updates and merges are not filtered here; they go straight to the unfiltered list, whose signals
 * then flow back through the handlers below.
 */
package com.adobe.symposium2017.model;

import com.adobe.symposium2017.collectionview.controller.LoadAtTarget;
import com.adobe.symposium2017.signal.PropertyChange;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.signal.collection.ISignalingPagedChunk;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The chunks of a collection as one filtered collection sees them: every chunk wrapped in a
 * {@link FilteredPagedChunk} that hides the elements the visibility map marks invisible. The
 * signals of the unfiltered chunks are passed on with the wrapped chunks.
 */
public class FilteredCollectionChunks implements IChunkList {

    private final CollectionChunks _unfilteredChunks;
    private final Map<String, Boolean> _visibilityMap;
    private final SignalFactory _signalFactory;
    /**
     * Keyed by reference rather than by equals, so two equal but distinct chunks get separate
     * wrappers; filter and the merge handler both synchronize on this map before touching it.
     */
    private final Map<ISignalingPagedChunk, FilteredPagedChunk> _filtered = new IdentityHashMap<>();
    private final SignalFactory.SignalImpl<ISignalingPagedChunk> _chunkAddedSignal;
    private final SignalFactory.SignalImpl<ISignalingPagedChunk> _chunkRemovedSignal;
    private final SignalFactory.SignalImpl<PropertyChange<IChunkList>> _chunkMergedSignal;

    /**
     * Re-dispatches an added chunk as its wrapper, creating and caching the wrapper if none exists
     * yet.
     */
    private final Signal.Handler<ISignalingPagedChunk> _addedHandler = new Signal.Handler<ISignalingPagedChunk>() {
        @Override
        public void onDispatch(ISignalingPagedChunk chunk) {
            _chunkAddedSignal.dispatch(filter(chunk));
        }
    };

    /**
     * A removed chunk keeps its cached wrapper; only the merge handler drops entries from the
     * cache.
     */
    private final Signal.Handler<ISignalingPagedChunk> _removedHandler = new Signal.Handler<ISignalingPagedChunk>() {
        @Override
        public void onDispatch(ISignalingPagedChunk chunk) {
            _chunkRemovedSignal.dispatch(filter(chunk));
        }
    };

    private final Signal.Handler<PropertyChange<IChunkList>> _mergedHandler = new Signal.Handler<PropertyChange<IChunkList>>() {
        @Override
        public void onDispatch(PropertyChange<IChunkList> change) {
            // The change is re-sourced to this list with its property name and origin kept and
            // both chunks wrapped; a null old or new value stays null, since filter returns null
            // for it.
            _chunkMergedSignal.dispatch(new PropertyChange<IChunkList>(FilteredCollectionChunks.this, change.getPropertyName(),
                    filter((ISignalingPagedChunk) change.getOldValue()), filter((ISignalingPagedChunk) change.getNewValue()), change.getOrigin()));
            // A replaced leading chunk is reported here after its removal, with the same wrapper
            // its listeners hold; only then is it dropped.
            synchronized (_filtered) {
                _filtered.remove(change.getOldValue());
            }
        }
    };

    public FilteredCollectionChunks(CollectionChunks unfilteredChunks, Map<String, Boolean> visibilityMap, SignalFactory signalFactory) {
        _unfilteredChunks = unfilteredChunks;
        _visibilityMap = visibilityMap;
        _signalFactory = signalFactory;
        _chunkAddedSignal = signalFactory.createSignal();
        _chunkRemovedSignal = signalFactory.createSignal();
        _chunkMergedSignal = signalFactory.createSignal();
        // Handlers are registered only after the three outgoing signals exist, so no dispatch can
        // reach this list while one of them is still null.
        unfilteredChunks.getChunkAddedSignal().add(_addedHandler);
        unfilteredChunks.getChunkRemovedSignal().add(_removedHandler);
        unfilteredChunks.getChunkMergedSignal().add(_mergedHandler);
    }

    /**
     * One wrapper per unfiltered chunk, so identity comparisons of chunks keep working.
     */
    private FilteredPagedChunk filter(ISignalingPagedChunk chunk) {
        if (chunk == null) {
            return null;
        }
        synchronized (_filtered) {
            FilteredPagedChunk filtered = _filtered.get(chunk);
            if (filtered == null) {
                filtered = new FilteredPagedChunk(chunk, _visibilityMap, _signalFactory);
                _filtered.put(chunk, filtered);
            }
            return filtered;
        }
    }

    @Override
    public void handleUpdate(PagedChunkUpdater updater) {
        // The unfiltered chunks do the work; any chunk that update adds, removes or merges reaches
        // listeners of this list through the handlers above, wrapped.
        _unfilteredChunks.handleUpdate(updater);
    }

    @Override
    public void mergeChunkIfOverlapped(PagedChunkUpdater updater) {
        _unfilteredChunks.mergeChunkIfOverlapped(updater);
    }

    @Override
    public ISignalingPagedChunk loadAt(LoadAtTarget target) throws Throwable {
        // Returns the cached wrapper of the loaded chunk, or null when the unfiltered load returns
        // null.
        return filter(_unfilteredChunks.loadAt(target));
    }

    @Override
    public Signal<ISignalingPagedChunk> getChunkAddedSignal() {
        return _chunkAddedSignal;
    }

    @Override
    public Signal<ISignalingPagedChunk> getChunkRemovedSignal() {
        return _chunkRemovedSignal;
    }

    @Override
    public Signal<PropertyChange<IChunkList>> getChunkMergedSignal() {
        return _chunkMergedSignal;
    }

    @Override
    public List<ISignalingPagedChunk> getChunks() {
        List<ISignalingPagedChunk> chunks = new ArrayList<>();
        // Builds a fresh list in the unfiltered order; wrappers are reused, so repeated calls give
        // the identical wrapper objects.
        for (ISignalingPagedChunk chunk : _unfilteredChunks.getChunks()) {
            chunks.add(filter(chunk));
        }
        return chunks;
    }

    @Override
    public ISignalingPagedChunk getLeadingChunk() {
        return filter(_unfilteredChunks.getLeadingChunk());
    }
}
