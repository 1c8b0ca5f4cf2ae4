package com.adobe.symposium2017.collectionview.controller;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.ChunkElementsAddedData;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.CollectionScrollPosition;
import com.adobe.symposium2017.model.IChunkList;
import com.adobe.symposium2017.model.joins.CollectionElement;
import com.adobe.symposium2017.signal.PropertyChange;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.signal.collection.ISignalingPagedChunk;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one collection element's scroll position in step with the chunk it points into, and
 * dispatches a "scrollPosition" change when it moves. In COLLECTION_FRAGMENT mode this manager
 * owns the position and writes it back to the element. In PINNING mode it only follows the
 * element's own changes, and every setter throws.
 */
public class CollectionScrollPositionManager
{
    public enum ScrollPositionManagerMode
    {
        COLLECTION_FRAGMENT,
        PINNING;
    }

    /**
     * Set when the UI orientation changes. While it is set, a collection fragment manager keeps the existing
     * scroll positions instead of resetting them, and clears the flag again.
     */
    public static boolean IS_ROTATING = false;

    private final CollectionElement _collectionElement;
    private final ScrollPositionManagerMode _managerMode;
    private final SignalFactory.SignalImpl<PropertyChange<CollectionScrollPositionManager>> _scrollChangedSignal;
    /**
     * Set by the constructor. The handlers and setters dereference it without a null check.
     */
    private CollectionScrollPosition _scrollPosition = null;

    private final Signal.Handler<PropertyChange<IChunkList>> _chunkMergedHandler = new Signal.Handler<PropertyChange<IChunkList>>()
    {
        @Override
        public void onDispatch(PropertyChange<IChunkList> change)
        {
            // The chunk list's merge signal is expected to carry ISignalingPagedChunk values; any
            // other type fails this cast.
            ISignalingPagedChunk oldChunk = (ISignalingPagedChunk) change.getOldValue();
            ISignalingPagedChunk newChunk = (ISignalingPagedChunk) change.getNewValue();

            synchronized (CollectionScrollPositionManager.this)
            {
                // If the merged chunk is the one holding the scroll position, move the
                // elements added handler from the old chunk to the new chunk.
                CollectionScrollPosition position = _scrollPosition;

                // This compares by identity. The position object is rebuilt here on newChunk with
                // the same indices and list; the next elements-added dispatch from newChunk
                // replaces it with one built on data.chunk.
                if (position.getChunk() == oldChunk)
                {
                    position.getChunk().getElementsAddedSignal().remove(_elementsAddedHandler);
                    newChunk.getElementsAddedSignal().add(_elementsAddedHandler);
                    _scrollPosition = new CollectionScrollPosition(position.getLeftIndex(), position.getRightIndex(), position.getFocusIndex(), position.getFocusEntityName(), newChunk, position.getViewableElements());
                }
            }
        }
    };

    // Listen to element added signals, and update the scroll index accordingly.
    private final Signal.Handler<ChunkElementsAddedData> _elementsAddedHandler = new Signal.Handler<ChunkElementsAddedData>()
    {
        @Override
        public void onDispatch(ChunkElementsAddedData data)
        {
            // Elements added to the chunk may shift the viewable position, so recalculate it
            // from the focus entity name against the chunk's new viewable elements.
            CollectionScrollPosition position;
            synchronized (CollectionScrollPositionManager.this)
            {
                position = _scrollPosition;
                // The position gets its own copy of the list, so later additions cannot change it.
                // Because setScrollPosition compares lists by identity, a position built on an
                // earlier copy is then treated as stale.
                _scrollPosition = getUpdatedScrollPositionWithFocusEntityName(position, data.chunk, new ArrayList<CollectionElement>(data.chunk.getViewableElements()));
            }

            DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "Elements added to the chunk. Updating scroll position from %s <<< TO >>> %s.", position, _scrollPosition);

            // The signal is dispatched after leaving the lock, so listeners run without the
            // manager's lock held.
            _scrollChangedSignal.dispatch(new PropertyChange<CollectionScrollPositionManager>(CollectionScrollPositionManager.this,
                    "scrollPosition",
                    position,
                    _scrollPosition,
                    new NavigationController.ScrollDescriptor(CollectionScrollPositionManager.this, false)));
        }
    };

    // Listen to scroll position changes of the collection element. This is used in pinning mode.
    private final Signal.Handler<List<PropertyChange<CollectionElement>>> _scrollPositionChangeHandler =
            new Signal.Handler<List<PropertyChange<CollectionElement>>>()
    {
        @Override
        public void onDispatch(List<PropertyChange<CollectionElement>> changeList)
        {
            for (PropertyChange<CollectionElement> change : changeList)
            {
                // Changes to other properties in the batch are ignored.
                if ("scrollPosition".equals(change.getPropertyName()))
                {
                    // This cast assumes the element's "scrollPosition" value is always a
                    // CollectionScrollPosition.
                    CollectionScrollPosition newPosition = (CollectionScrollPosition) change.getNewValue();

                    if (newPosition.getViewableElements() != null)
                    {
                        CollectionScrollPosition oldPosition;
                        synchronized (CollectionScrollPositionManager.this)
                        {
                            oldPosition = _scrollPosition;
                            _scrollPosition = newPosition;
                        }

                        _scrollChangedSignal.dispatch(new PropertyChange<CollectionScrollPositionManager>(CollectionScrollPositionManager.this, "scrollPosition", oldPosition, newPosition, new NavigationController.ScrollDescriptor(CollectionScrollPositionManager.this, false)));
                    }
                    else
                    {
                        // This is break, not continue: a position without viewable elements also
                        // skips every later entry in the same change list.
                        break;
                    }
                }
            }
        }
    };

    /**
     * Registers the merge handler and then looks up the element's stored focus name across all
     * chunks. If the name is missing or not found, it falls back to index 0 of the leading chunk.
     * It then attaches the elements-added handler to the chosen chunk. Last, it either follows the
     * element (PINNING) or writes the position back and persists it (COLLECTION_FRAGMENT).
     * onDestroy detaches the chunk handlers again.
     */
    public CollectionScrollPositionManager(CollectionElement collectionElement, Collection collection, ScrollPositionManagerMode managerMode, SignalFactory signalFactory, boolean isDirectOpenTo)
    {
        _collectionElement = collectionElement;
        _managerMode = managerMode;
        _scrollChangedSignal = signalFactory.createSignal();
        IChunkList chunks = collection.getChunks();
        chunks.getChunkMergedSignal().add(_chunkMergedHandler);

        // Start from the focus entity name of the existing scroll position, if any, and look it up in the chunks.
        String contentElementName = null;

        ISignalingPagedChunk scrollChunk = null;
        int viewablePosition = 0;
        List<CollectionElement> viewableElements = null;

        // instanceof is also false for null, so an element with no stored position starts with no
        // focus name.
        if (_collectionElement.getScrollPosition() instanceof CollectionScrollPosition)
        {
            contentElementName = ((CollectionScrollPosition)_collectionElement.getScrollPosition()).getFocusEntityName();
        }

        if (_managerMode == ScrollPositionManagerMode.COLLECTION_FRAGMENT)
        {
            // Reset the scroll positions when the reading position is reset or the element has no collection yet.
            if (Collection.ReadingPosition.RESET.equals(collection.getReadingPosition()) || _collectionElement.getCollection() == null)
            {
                // The first fragment-mode manager built under reset conditions consumes the flag.
                if (IS_ROTATING)
                {
                    // Keep the scroll positions across a rotation, and clear the flag for future use.
                    IS_ROTATING = false;
                }
                else
                {
                    for (ISignalingPagedChunk chunk : chunks.getChunks())
                    {
                        for (CollectionElement ce: chunk.getElementsClone())
                        {
                            ce.resetScrollPosition();
                        }
                    }
                }

                // Clearing the name forces the leading-chunk fallback below.
                if (!collectionElement.isTopLevelCollection() && collection != null && Collection.OpenTo.CONTENT_VIEW == collection.getOpenTo() && !isDirectOpenTo)
                {
                    contentElementName = null;
                }

            }
        }

        if (contentElementName != null)
        {
            for (ISignalingPagedChunk lookupChunk : chunks.getChunks())
            {
                // The index i and the list stored in the position come from this same snapshot.
                List<CollectionElement> valCopy = new ArrayList<>(lookupChunk.getViewableElements());

                for (int i = 0; i < valCopy.size(); i++)
                {
                    CollectionElement lookupElement = valCopy.get(i);
                    // The first match in chunk order wins, so a duplicate name later in the list
                    // or in a later chunk is never chosen.
                    if (contentElementName.equals(lookupElement.getContentElement().getName()))
                    {
                        scrollChunk = lookupChunk;
                        viewablePosition = i;
                        viewableElements = valCopy;
                        break;
                    }
                }

                // Stops the outer loop once a match is found.
                if (scrollChunk != null)
                {
                    break;
                }
            }
        }

        // if we do not have a focus element, the chunk is not found at this point for the focus element or it is an empty collection, set to leading chunk and position 0.
        if(scrollChunk == null)
        {
            DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "Setting scroll position to beginning for content name %s and collection %s", contentElementName, collection.getId());
            // When the leading chunk is empty, the position stays at 0 and the name keeps its
            // earlier value, which may be a name that was not found.
            scrollChunk = collection.getLeadingChunk();
            viewablePosition = 0;
            viewableElements = new ArrayList<>(scrollChunk.getViewableElements());

            if (scrollChunk.currentViewableSize() > 0)
            {
                contentElementName = scrollChunk.getViewableElement(0).getContentElement().getName();
            }

        }

        // add addSignalHandler on the chunk
        scrollChunk.getElementsAddedSignal().add(_elementsAddedHandler);

        // set up the initial scroll position
        _scrollPosition = new CollectionScrollPosition(viewablePosition, viewablePosition, viewablePosition, contentElementName, scrollChunk, viewableElements);

        // If elements got added to the chunk meanwhile, re-adjust the scroll position.
        if (scrollChunk.getViewableElements().size() > viewableElements.size())
        {
            // This only detects growth between the snapshot and the handler registration. The
            // recalculation keeps the focus element and its left and right distances.
            _scrollPosition = getUpdatedScrollPositionWithFocusEntityName(_scrollPosition, scrollChunk, new ArrayList<>(scrollChunk.getViewableElements()));
        }

        if (_managerMode == ScrollPositionManagerMode.PINNING)
        {
            // In pinning mode, follow the scroll position changes of the collection element.
            _collectionElement.getChangedSignal().add(_scrollPositionChangeHandler);
        }
        else
        {
            // The descriptor names this manager as the source of the change.
            _collectionElement.setScrollPosition(_scrollPosition, new NavigationController.ScrollDescriptor(this, false), false);
            _collectionElement.backgroundPersist();
        }
    }

    /**
     * Set a new scroll position. Unsupported in pinning mode.
     */
    public void setScrollPosition(CollectionScrollPosition newPosition, NavigationController.ScrollDescriptor descriptor, boolean forceSignalDispatch, boolean forceSetToNewScrollPosition)
    {
        if (_managerMode == ScrollPositionManagerMode.PINNING)
        {
            throw new IllegalStateException("Setting the scroll position is unsupported when in pinning mode.");
        }
        else
        {
            CollectionScrollPosition oldPosition;
            boolean indexChanged = false;

            synchronized (this)
            {
                oldPosition = _scrollPosition;

                // This compares list identity, not contents: an equal list in a different instance
                // still triggers re-anchoring.
                if (forceSetToNewScrollPosition == false && oldPosition.getViewableElements() != newPosition.getViewableElements())
                {
                    DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "Attempted to set a scroll position using an old set of viewable elements.");
                    newPosition = getUpdatedScrollPositionWithFocusEntityName(newPosition, oldPosition.getChunk(), oldPosition.getViewableElements());
                }

                // A forced set replaces the position even when it is equal to the current one.
                if (!oldPosition.equals(newPosition) || forceSetToNewScrollPosition)
                {
                    // Only a change to the index window counts. A different position with the same
                    // window is stored silently, unless a dispatch is forced.
                    indexChanged = !oldPosition.equalsIntervalIndexWindow(newPosition);
                    _scrollPosition = newPosition;
                }
            }

            // Save the position to the collection element and dispatch the change signal.
            if (indexChanged || forceSignalDispatch || forceSetToNewScrollPosition)
            {
                // save it to collection element
                _collectionElement.setScrollPosition(newPosition, null, forceSignalDispatch);

                _scrollChangedSignal.dispatch(new PropertyChange<CollectionScrollPositionManager>(this,
                                                                                            "scrollPosition",
                                                                                            oldPosition,
                                                                                            _scrollPosition,
                                                                                            descriptor));
            }
        }
    }

    /**
     * Returns the current scroll position.
     */
    public synchronized CollectionScrollPosition getScrollPosition()
    {
        return _scrollPosition;
    }

    /**
     * Set scroll position using the name of the entity to focus on.
     *
     * @param entityName of the item to focus on
     * @param descriptor descriptor for the source of the scroll
     */
    void setScrollPosition(String entityName, NavigationController.ScrollDescriptor descriptor)
    {
        if (_managerMode == ScrollPositionManagerMode.PINNING)
        {
            throw new IllegalStateException("Setting the scroll position is unsupported when in pinning mode.");
        }
        else
        {
            CollectionScrollPosition newScrollPosition;
            CollectionScrollPosition oldScrollPosition;
            synchronized (this)
            {
                oldScrollPosition = _scrollPosition;

                // -1 means the name is not in the current viewable elements. In that case nothing
                // changes and no signal is sent.
                int newFocusPosition = oldScrollPosition.getViewablePosition(entityName);
                if (newFocusPosition == -1)
                {
                    DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "Failed to scroll to element. Element not found %s", entityName);
                    return;
                }

                // Focus, left and right all collapse onto the one index. Reusing the current chunk
                // and list keeps the list-identity check in the other setter satisfied.
                _scrollPosition = new CollectionScrollPosition(newFocusPosition,
                                                               newFocusPosition,
                                                               newFocusPosition,
                                                               entityName,
                                                               oldScrollPosition.getChunk(),
                                                               oldScrollPosition.getViewableElements());

                newScrollPosition = _scrollPosition;
            }

            if (oldScrollPosition != newScrollPosition)
            {
                _collectionElement.setScrollPosition(newScrollPosition, null, false);

                _scrollChangedSignal.dispatch(new PropertyChange<CollectionScrollPositionManager>(this,
                                                                                            "scrollPosition",
                                                                                            oldScrollPosition,
                                                                                            newScrollPosition,
                                                                                            descriptor));
            }
        }
    }

    /**
     * Set scroll position for the given element.
     *
     * @param element      element to scroll to
     * @param descriptor        descriptor for the source of the scroll (user action)
     * @param forceUpdate       forces the change signal to be dispatched when the element has no name
     */
    public void setScrollPosition(CollectionElement element,NavigationController.ScrollDescriptor descriptor, boolean forceUpdate)
    {
        if (_managerMode == ScrollPositionManagerMode.PINNING)
        {
            throw new IllegalStateException("Setting the scroll position is unsupported when in pinning mode.");
        }
        else
        {
            // A null name cannot be looked up, so the element's index is used directly as the
            // viewable position.
            String entityName = element.getContentElement().getName();

            if(entityName == null)
            {
                // blindly scroll to that item's index
                CollectionScrollPosition oldPosition;
                CollectionScrollPosition newPosition;

                int value = element.getIndex();

                synchronized (this)
                {
                    oldPosition = _scrollPosition;
                    // This is built on the current list instance, so setScrollPosition keeps it as
                    // is. Re-anchoring it would reset it to 0, because it has no focus name.
                    newPosition = new CollectionScrollPosition(value, value, value, null, oldPosition.getChunk(), oldPosition.getViewableElements());
                }

                setScrollPosition(newPosition, descriptor, forceUpdate, false);
            }
            else
            {
                // scroll to the element by its entity name
                setScrollPosition(entityName, descriptor);
            }
        }
    }

    /**
     * Returns the signal that is dispatched when the scroll position changes.
     */
    public Signal<PropertyChange<CollectionScrollPositionManager>> getPositionChangedSignal()
    {
        return _scrollChangedSignal;
    }

    /**
     * Re-anchors a position on its focus name within viewableElements and keeps the old distances
     * on either side. Example: an old window of left 3, focus 5, right 9 has buffers of 2 and 4.
     * If the name is now at index 8, the result is 6, 8, 12. The result is not clamped, so left
     * can go below 0 and right past the end. If the name is null or not found, the result is 0, 0,
     * 0 with no name.
     */
    protected CollectionScrollPosition getUpdatedScrollPositionWithFocusEntityName(CollectionScrollPosition oldPosition, ISignalingPagedChunk chunk, List<CollectionElement> viewableElements)
    {
        CollectionScrollPosition ret = null;

        String entityName = oldPosition.getFocusEntityName();

        if (entityName == null)
        {
            // blindly set all to 0
            DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "Previous scroll position did not contain a content element id. Resetting scroll position.");
            ret = new CollectionScrollPosition(0, 0, 0, null, chunk, viewableElements);
        }
        else
        {
            int viewablePosition = getViewablePosition(entityName, viewableElements);
            if (viewablePosition >= 0 && viewablePosition < viewableElements.size())
            {
                int scrollLeftBuffer = oldPosition.getFocusIndex() - oldPosition.getLeftIndex();
                int scrollRightBuffer = oldPosition.getRightIndex() - oldPosition.getFocusIndex();
                ret = new CollectionScrollPosition(viewablePosition - scrollLeftBuffer,
                                                   viewablePosition + scrollRightBuffer,
                                                   viewablePosition,
                                                   oldPosition.getFocusEntityName(),
                                                   chunk,
                                                   viewableElements);
            }
            else
            {
                DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "Viewable position is outside the bounds of the chunk. Resetting scroll position.");
                ret = new CollectionScrollPosition(0, 0, 0, null, chunk, viewableElements);
            }
        }

        return ret;
    }

    /**
     * Returns the index of the first element whose content element name equals entityName, or -1
     * if there is none.
     */
    protected int getViewablePosition(String entityName, List<CollectionElement> viewableElements)
    {
        int i = 0;

        for (CollectionElement element : viewableElements)
        {
            if (entityName != null && entityName.equals(element.getContentElement().getName()))
            {
                return i;
            }
            i = i + 1;
        }

        return -1;
    }

    /**
     * Casts the element's content element to Collection to reach the chunk list that the merge
     * handler was added to in the constructor.
     */
    public synchronized void onDestroy()
    {
        // remove chunk merged handler
        Collection collection = (Collection) _collectionElement.getContentElement();
        collection.getChunks().getChunkMergedSignal().remove(_chunkMergedHandler);

        // remove add element handler
        _scrollPosition.getChunk().getElementsAddedSignal().remove(_elementsAddedHandler);

        if (_managerMode == ScrollPositionManagerMode.PINNING)
        {
            _collectionElement.getChangedSignal().remove(_scrollPositionChangeHandler);
        }
    }
}
