package com.adobe.symposium2017.collectionview.pinning;

import android.content.Context;
import android.content.SharedPreferences;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.ViewerExceptionCode;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.FilteredCollection;
import com.adobe.symposium2017.model.joins.CollectionElement;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationFactory;
import com.adobe.symposium2017.operation.OperationList;
import com.adobe.symposium2017.operation.OperationProgress;
import com.adobe.symposium2017.operation.OperationState;
import com.adobe.symposium2017.operation.exceptions.DistributionException;
import com.adobe.symposium2017.operation.pinning.PinCollectionOperationList;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.utils.DatabaseUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Pins collections for offline reading. Pins form a stack: the newest pin runs and the ones below
 * it wait paused, each resuming when the one above it ends. PinNotificationService shows the top
 * of the stack; a finished pin posts its own completion or failure notification. The last pin
 * operation of every collection stays known (so a failed pin can be offered again) until the
 * collection is unpinned or pinned again. Pinned entity ids are kept in preferences so that
 * unpinAllCollections also finds pins of earlier runs.
 */
@Singleton
public class PinManager
{
    private static final String PREFERENCES_NAME = "PinManager";
    private static final String PINNED_ENTITY_IDS_KEY = "PinnedEntityIds";

    @Inject
    OperationFactory _operationFactory;
    @Inject
    DatabaseUtils _databaseUtils;
    @Inject
    PinUtils _pinUtils;

    private final Stack<CollectionToPin> _pinStack = new Stack<>();
    private final Map<String, CollectionToPin> _lastPins = new HashMap<>();
    private final SignalFactory.SignalImpl<FilteredCollection> _operationAddedSignal;
    private boolean _areDownloadsPaused = false;

    /**
     * A collection on the pin stack and its pin operation.
     */
    public static class CollectionToPin
    {
        public final FilteredCollection collection;
        public final boolean isSilent;
        private final PinCollectionOperationList _operation;

        CollectionToPin(FilteredCollection collection, boolean isSilent, PinCollectionOperationList operation)
        {
            this.collection = collection;
            this.isSilent = isSilent;
            _operation = operation;
        }

        public PinCollectionOperationList getOperation()
        {
            return _operation;
        }
    }

    private final Signal.Handler<Operation<OperationProgress>> _pinProgressHandler = new Signal.Handler<Operation<OperationProgress>>()
    {
        @Override
        public void onDispatch(Operation<OperationProgress> operation)
        {
            CollectionToPin top = getTopPinCollection();
            if (top != null && top.getOperation() == operation && !top.isSilent)
                PinNotificationService.updateNotificationProgress();
        }
    };

    private final Signal.Handler<Operation<OperationProgress>> _pinRemovedHandler = new Signal.Handler<Operation<OperationProgress>>()
    {
        @Override
        public void onDispatch(Operation<OperationProgress> operation)
        {
            onPinFinished((PinCollectionOperationList) operation);
        }
    };

    @Inject
    public PinManager(SignalFactory signalFactory)
    {
        _operationAddedSignal = signalFactory.createSignal();
    }

    /**
     * Dispatched with the collection whenever a pin operation is added for it.
     */
    public Signal<FilteredCollection> getOperationAddedSignal()
    {
        return _operationAddedSignal;
    }

    /**
     * Starts pinning the collection on top of the stack, pausing the pin below it. Does nothing
     * if the collection is being pinned already.
     *
     * @param isSilent true for a pin without notifications
     */
    public void pinCollection(CollectionElement collectionElement, FilteredCollection collection, boolean isSilent)
    {
        PinCollectionOperationList operation;
        synchronized (this)
        {
            CollectionToPin current = _lastPins.get(collection.getId());
            if (current != null && !current.getOperation().isDone())
                return;

            operation = _operationFactory.createPinCollectionOperationList(collectionElement, collection, isSilent);
            CollectionToPin entry = new CollectionToPin(collection, isSilent, operation);
            if (!_pinStack.isEmpty())
                _pinStack.peek().getOperation().pause();
            _pinStack.push(entry);
            _lastPins.put(collection.getId(), entry);
            addPinnedEntityId(collection.getEntityId());

            operation.getProgressSignal().add(_pinProgressHandler);
            operation.getRemovedSignal().add(_pinRemovedHandler);
            if (_areDownloadsPaused)
                operation.pause();
            operation.start();
        }
        DpsLog.d(DpsLogCategory.PINNING, "Pinning collection %s", collection.getId());
        _operationAddedSignal.dispatch(collection);
        if (!isSilent)
            PinNotificationService.updateNotificationDisplay();
    }

    /**
     * @return the last pin operation of the collection, or null
     */
    public synchronized PinCollectionOperationList getPinOperation(Collection collection)
    {
        CollectionToPin entry = collection == null ? null : _lastPins.get(collection.getId());
        return entry == null ? null : entry.getOperation();
    }

    public synchronized CollectionToPin getTopPinCollection()
    {
        return _pinStack.isEmpty() ? null : _pinStack.peek();
    }

    @SuppressWarnings("unchecked")
    public synchronized Stack<CollectionToPin> getPendingCollectionsClone()
    {
        return (Stack<CollectionToPin>) _pinStack.clone();
    }

    /**
     * Cancels the collection's pin, if any, and starts its unpin.
     *
     * @return the running unpin operation
     */
    public Operation<OperationProgress> unpinCollection(FilteredCollection collection)
    {
        cancelPin(collection);
        Operation<OperationProgress> operation = collection.getOrCreateUnpinOperation();
        operation.resume();
        return operation;
    }

    /**
     * Unpins (and so purges) every stored version of the collection.
     *
     * @param isUserInitiated true when the user asked for it, which is tracked
     */
    public void unpinAllCollectionVersions(FilteredCollection collection, boolean isUserInitiated)
    {
        for (FilteredCollection version : getCollectionVersionsThatCanBeUnpinned(collection.getEntityId()))
            cancelPin(version);
        cancelPin(collection);
        removePinnedEntityId(collection.getEntityId());
        OperationList operation = _operationFactory.createUnpinCollectionOperationList(collection, isUserInitiated);
        operation.start();
    }

    /**
     * Unpins every pinned collection, such as when the account changes.
     */
    public void unpinAllCollections()
    {
        for (String entityId : getPinnedEntityIds())
        {
            Set<FilteredCollection> versions = getCollectionVersionsThatCanBeUnpinned(entityId);
            if (versions.isEmpty())
                removePinnedEntityId(entityId);
            else
                unpinAllCollectionVersions(versions.iterator().next(), false);
        }
    }

    /**
     * @return every stored version of the collection with this entity id, plus those pinned in
     * this run
     */
    public Set<FilteredCollection> getCollectionVersionsThatCanBeUnpinned(String entityId)
    {
        Set<FilteredCollection> versions = new HashSet<>();
        List<FilteredCollection> stored = _databaseUtils.getOtherVersionFilteredCollections(entityId, null);
        if (stored != null)
            versions.addAll(stored);
        synchronized (this)
        {
            for (CollectionToPin entry : _lastPins.values())
            {
                if (entityId != null && entityId.equals(entry.collection.getEntityId()) && !versions.contains(entry.collection))
                    versions.add(entry.collection);
            }
        }
        return versions;
    }

    /**
     * Pauses pin downloads while the reader downloads what is on screen.
     */
    public void pauseDownloads()
    {
        CollectionToPin top;
        synchronized (this)
        {
            _areDownloadsPaused = true;
            top = getTopPinCollection();
        }
        if (top != null)
            top.getOperation().pause();
    }

    public void resumeDownloads()
    {
        CollectionToPin top;
        synchronized (this)
        {
            _areDownloadsPaused = false;
            top = getTopPinCollection();
        }
        if (top != null)
            top.getOperation().resume();
    }

    private void cancelPin(FilteredCollection collection)
    {
        PinCollectionOperationList operation;
        synchronized (this)
        {
            CollectionToPin entry = _lastPins.remove(collection.getId());
            operation = entry == null ? null : entry.getOperation();
        }
        if (operation != null && !operation.isDone())
            operation.cancel();
    }

    private void onPinFinished(PinCollectionOperationList operation)
    {
        CollectionToPin finished = null;
        CollectionToPin next = null;
        synchronized (this)
        {
            for (CollectionToPin entry : _pinStack)
            {
                if (entry.getOperation() == operation)
                    finished = entry;
            }
            if (finished == null)
                return;
            _pinStack.remove(finished);
            if (!_pinStack.isEmpty() && !_areDownloadsPaused)
                next = _pinStack.peek();
        }
        if (next != null)
            next.getOperation().resume();

        DpsLog.d(DpsLogCategory.PINNING, "Pin of collection %s ended %s", finished.collection.getId(), operation.getState());
        if (!finished.isSilent)
        {
            if (operation.getState() == OperationState.COMPLETED)
            {
                _pinUtils.showDownloadCompletedNotification(finished.collection);
            }
            else if (operation.getState() == OperationState.FAILED)
            {
                Throwable throwable = operation.getThrowable();
                if (throwable instanceof DistributionException
                        && ((DistributionException) throwable).getErrorCode() == ViewerExceptionCode.NETWORK_UNAVAILABLE)
                    _pinUtils.showDownloadFailedNoInternetNotification(finished.collection);
                else
                    _pinUtils.showDownloadFailedContentNotFoundNotification(finished.collection);
            }
        }
        PinNotificationService.updateNotificationDisplay();
    }

    private SharedPreferences getPreferences()
    {
        return MainApplication.getAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private synchronized Set<String> getPinnedEntityIds()
    {
        return new HashSet<>(getPreferences().getStringSet(PINNED_ENTITY_IDS_KEY, new HashSet<String>()));
    }

    private synchronized void addPinnedEntityId(String entityId)
    {
        Set<String> ids = getPinnedEntityIds();
        if (entityId != null && ids.add(entityId))
            getPreferences().edit().putStringSet(PINNED_ENTITY_IDS_KEY, ids).apply();
    }

    private synchronized void removePinnedEntityId(String entityId)
    {
        Set<String> ids = getPinnedEntityIds();
        if (ids.remove(entityId))
            getPreferences().edit().putStringSet(PINNED_ENTITY_IDS_KEY, ids).apply();
    }
}
