/*
 * Keeps the ordered list of page chunks for one collection, index 0 being the leading chunk. New
 * chunks enter only through install, which puts them in front and removes the previous leader;
 * remove also deletes the dropped chunk's stored element and chunk rows. Listeners learn of
 * changes through three lazily created signals: added, removed, and merged (old leader to new
 * leader). Stored chunks are read into the list on the first call of install, getChunks or
 * getLeadingChunk, always under the list's own monitor.
 */
package com.adobe.symposium2017.model;

import com.adobe.symposium2017.collectionview.controller.LoadAtTarget;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.factory.EntityFactory;
import com.adobe.symposium2017.model.joins.CollectionElement;
import com.adobe.symposium2017.model.vo.ElementsDescriptor;
import com.adobe.symposium2017.signal.PropertyChange;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.signal.collection.ISignalingPagedChunk;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

/**
 * The loaded pages of a collection, as {@link PagedChunk}s. The leading chunk starts at the
 * collection's first page; a new first page (a refresh) replaces the chunks it overlaps and
 * becomes the leading chunk, which is announced through the chunk-merged signal. Chunks of a
 * stored collection are loaded from the database on first use.
 */
public class CollectionChunks implements IChunkList {

    @Inject EntityFactory _entityFactory;
    @Inject SignalFactory _signalFactory;

    private final Collection _collection;
    /**
     * Guarded by its own monitor; index 0 is the leading chunk.
     */
    private final List<ISignalingPagedChunk> _chunks = new ArrayList<>();
    /**
     * Set once the stored chunks were read, even if that read failed; guarded by the _chunks
     * monitor.
     */
    private boolean _hasLoadedChunks = false;
    /**
     * The chunk most recently removed while it was leading; install uses it as the old leader when
     * the list is empty.
     */
    private ISignalingPagedChunk _removedLeadingChunk = null;
    /**
     * Created lazily by the synchronized getters at the end.
     */
    private SignalFactory.SignalImpl<ISignalingPagedChunk> _chunkAddedSignal;
    private SignalFactory.SignalImpl<ISignalingPagedChunk> _chunkRemovedSignal;
    private SignalFactory.SignalImpl<PropertyChange<IChunkList>> _chunkMergedSignal;

    public CollectionChunks(Collection collection) {
        _collection = collection;
    }

    public Collection getCollection() {
        return _collection;
    }

    /**
     * A first page from the delivery service: becomes the leading chunk.
     */
    public ISignalingPagedChunk createPagedChunk(ElementsDescriptor desc) {
        // The factory builds the chunk from the descriptor; install then makes it the leader.
        PagedChunk chunk = _entityFactory.createSignalingChunk(this, desc);
        install(chunk);
        return chunk;
    }

    /**
     * Elements known locally (sideloading): one chunk holding them all.
     */
    public ISignalingPagedChunk createPagedChunk(List<CollectionElement> elements) {
        PagedChunk chunk = _entityFactory.createSignalingChunk(this, elements);
        install(chunk);
        return chunk;
    }

    @Override
    public void handleUpdate(PagedChunkUpdater updater) {
        // Only an INIT load installs the chunk; other load options leave the list as it is.
        if (updater.loadOption == ISignalingPagedChunk.LoadMoreOption.INIT) {
            install(updater.thisChunk);
        }
    }

    /**
     * Drops the other chunks that hold one of the elements of the updated chunk.
     */
    @Override
    public void mergeChunkIfOverlapped(PagedChunkUpdater updater) {
        // Keys of the updated chunk's elements; any other chunk sharing one key is dropped whole.
        Set<Integer> ids = new HashSet<>();
        for (CollectionElement element : updater.thisChunk.getElements()) {
            ids.add(contentKey(element));
        }
        // Iterates the copy returned by getChunks, so remove inside the loop does not disturb the
        // iteration.
        for (ISignalingPagedChunk other : getChunks()) {
            if (other == updater.thisChunk) {
                continue;
            }
            for (CollectionElement element : other.getElements()) {
                if (ids.contains(contentKey(element))) {
                    // The dropped chunk is recorded as the previous neighbour for a PREV load,
                    // otherwise as the next; with several overlaps only the last one dropped stays
                    // recorded.
                    if (updater.loadOption == ISignalingPagedChunk.LoadMoreOption.PREV) {
                        updater.prevChunkMerged = other;
                    } else {
                        updater.nextChunkMerged = other;
                    }
                    remove(other);
                    // One shared element is enough; the rest of that chunk is not checked.
                    break;
                }
            }
        }
    }

    private static int contentKey(CollectionElement element) {
        ContentElement<?> content = element.getContentElement();
        // Content with an entity id is keyed by that id's hashCode, otherwise the element's own id
        // is used; two elements pointing at content with the same entity id share a key even with
        // different element ids.
        return content == null || content.getEntityId() == null ? element.getId() : content.getEntityId().hashCode();
    }

    /**
     * Puts the chunk in front; a replaced leading chunk is reported through the merged signal.
     */
    private void install(ISignalingPagedChunk chunk) {
        ISignalingPagedChunk oldLeading;
        synchronized (_chunks) {
            // Stored chunks are read first so a stored leader is replaced too.
            loadChunks();
            // Installing a chunk already in the list does nothing and sends no signal.
            if (_chunks.contains(chunk)) {
                return;
            }
            // With an empty list, the leader removed earlier (for example by
            // mergeChunkIfOverlapped) counts as the old leader so the merged signal still reports
            // it.
            oldLeading = _chunks.isEmpty() ? _removedLeadingChunk : _chunks.get(0);
            _removedLeadingChunk = null;
            if (oldLeading != null && _chunks.contains(oldLeading)) {
                // Trace: list [A, B], install C: A is removed (removed signal sent, A remembered
                // again as removed leader), the list becomes [C, B], then added C and merged A to
                // C are sent.
                remove(oldLeading);
            }
            _chunks.add(0, chunk);
        }
        // Added and merged signals go out after the monitor is released; the removed signal from
        // remove is sent while it is still held.
        getAddedSignal().dispatch(chunk);
        if (oldLeading != null) {
            getMergedSignal().dispatch(new PropertyChange<IChunkList>(this, "leadingChunk", oldLeading, chunk, this));
        }
    }

    private void remove(ISignalingPagedChunk chunk) {
        synchronized (_chunks) {
            // Remembers the chunk if it was leading so a following install can still report it.
            if (!_chunks.isEmpty() && _chunks.get(0) == chunk) {
                _removedLeadingChunk = chunk;
            }
            _chunks.remove(chunk);
        }
        // Only PagedChunk instances have rows to delete: element rows first, then the chunk row. A
        // SQLException stops the deletion midway and is logged, but the removed signal is still
        // sent.
        if (chunk instanceof PagedChunk) {
            try {
                for (CollectionElement element : chunk.getElements()) {
                    element.unpersist();
                }
                ((PagedChunk) chunk).unpersist();
            } catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to remove a replaced chunk of %s", _collection);
            }
        }
        getRemovedSignal().dispatch(chunk);
    }

    /**
     * The chunk holding the target element (the leading chunk for no name, or when none holds it).
     */
    @Override
    public ISignalingPagedChunk loadAt(LoadAtTarget target) throws Throwable {
        // A null target or one without an element name skips the search.
        String name = target == null ? null : target.getElementName();
        if (name != null) {
            // Chunks are searched in list order, so the first chunk with content of that name
            // wins.
            for (ISignalingPagedChunk chunk : getChunks()) {
                for (CollectionElement element : chunk.getElements()) {
                    ContentElement<?> content = element.getContentElement();
                    if (content != null && name.equals(content.getName())) {
                        return chunk;
                    }
                }
            }
            DpsLog.w(DpsLogCategory.CHUNKS, "%s is not in the loaded pages of %s", name, _collection);
        }
        // May be null when no chunk is loaded.
        return getLeadingChunk();
    }

    /**
     * Reads the stored chunks of the collection once; the chunk without a previous page leads.
     */
    private void loadChunks() {
        // Callers hold the _chunks monitor, which makes this check-and-set run once.
        if (_hasLoadedChunks) {
            return;
        }
        _hasLoadedChunks = true;
        // Collections without an id and search collections read nothing from the database.
        if (_collection.getId() == null || _collection.isSearch()) {
            return;
        }
        try {
            List<PagedChunk> stored;
            synchronized (PagedChunk.DATABASE_LOCK) {
                stored = PagedChunk.getDao().queryForEq("collectionId", _collection);
            }
            // A chunk without a previous page goes to the front and the rest keep query order,
            // e.g. stored [X, Y] with only Y lacking a previous page gives [Y, X].
            for (PagedChunk chunk : stored) {
                if (chunk.getPrevPage() == null) {
                    _chunks.add(0, chunk);
                } else {
                    _chunks.add(chunk);
                }
            }
        } catch (SQLException e) {
            // A failed read is logged and not retried, since the flag is already set.
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load the chunks of %s", _collection);
        }
    }

    @Override
    public List<ISignalingPagedChunk> getChunks() {
        synchronized (_chunks) {
            loadChunks();
            // Returns a copy, so callers can iterate while the list changes.
            return new ArrayList<>(_chunks);
        }
    }

    @Override
    public ISignalingPagedChunk getLeadingChunk() {
        synchronized (_chunks) {
            loadChunks();
            return _chunks.isEmpty() ? null : _chunks.get(0);
        }
    }

    @Override
    public Signal<ISignalingPagedChunk> getChunkAddedSignal() {
        return getAddedSignal();
    }

    @Override
    public Signal<ISignalingPagedChunk> getChunkRemovedSignal() {
        return getRemovedSignal();
    }

    @Override
    public Signal<PropertyChange<IChunkList>> getChunkMergedSignal() {
        return getMergedSignal();
    }

    /**
     * Synchronized on this object, not on _chunks; each signal is created once, on first request.
     */
    private synchronized SignalFactory.SignalImpl<ISignalingPagedChunk> getAddedSignal() {
        if (_chunkAddedSignal == null) {
            _chunkAddedSignal = _signalFactory.createSignal();
        }
        return _chunkAddedSignal;
    }

    private synchronized SignalFactory.SignalImpl<ISignalingPagedChunk> getRemovedSignal() {
        if (_chunkRemovedSignal == null) {
            _chunkRemovedSignal = _signalFactory.createSignal();
        }
        return _chunkRemovedSignal;
    }

    private synchronized SignalFactory.SignalImpl<PropertyChange<IChunkList>> getMergedSignal() {
        if (_chunkMergedSignal == null) {
            _chunkMergedSignal = _signalFactory.createSignal();
        }
        return _chunkMergedSignal;
    }
}
