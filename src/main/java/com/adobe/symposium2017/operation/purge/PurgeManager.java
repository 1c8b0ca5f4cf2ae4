package com.adobe.symposium2017.operation.purge;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.DynamicContent;
import com.adobe.symposium2017.model.Purgeable;
import com.adobe.symposium2017.model.SharedResource;
import com.adobe.symposium2017.model.joins.DynamicContentSharedResource;
import com.adobe.symposium2017.model.vo.ManifestJsonDescriptor;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationFactory;
import com.adobe.symposium2017.operation.OperationProgress;
import com.adobe.symposium2017.operation.OperationState;
import com.adobe.symposium2017.signal.Signal;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Decides when stored content is deleted. Anything that uses a purgeable (a viewer, a download, a
 * pinned collection, an article using a shared resource) registers itself as a blocker. Releasing
 * a persistent blocker (an unpin, a purged article letting go of its shared resources) marks the
 * purgeable for purge; it is purged once no blocker is left and no purge-operation blocker is
 * registered. Releasing a viewer's blocker can record the access time. Purgeables are keyed by
 * their local storage id, so different instances of the same stored version count as one.
 */
@Singleton
public class PurgeManager {

    @Inject
    OperationFactory _operationFactory;

    private final Map<String, Set<Object>> _blockers = new HashMap<>();
    private final Map<String, Purgeable> _markedForPurge = new HashMap<>();
    /**
     * The last instance registered for each key, for marking it when its blocker goes away.
     */
    private final Map<String, Purgeable> _blocked = new HashMap<>();
    private final Set<String> _purgesInProgress = new HashSet<>();
    private final Set<Object> _purgeOperationBlockers = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    private final Map<String, Long> _sizes = new HashMap<>();

    private final Signal.Handler<Operation<OperationProgress>> _purgeRemovedHandler = new Signal.Handler<Operation<OperationProgress>>() {
        @Override
        public void onDispatch(Operation<OperationProgress> operation) {
            AbstractPurgeOperation purgeOperation = (AbstractPurgeOperation) operation;
            Purgeable purgeable = purgeOperation.getPurgeable();
            synchronized (PurgeManager.this) {
                _purgesInProgress.remove(purgeable.getLocalStorageId());
                if (operation.getState() == OperationState.COMPLETED)
                    _sizes.remove(purgeable.getLocalStorageId());
            }
            DpsLog.d(DpsLogCategory.FILE_PURGE, "Purge of %s ended %s, %d bytes freed", purgeable.getId(), operation.getState(), purgeOperation.getBytesPurged());
            if (operation.getState() == OperationState.COMPLETED)
                releaseBlocksHeldBy(purgeable);
        }
    };

    @Inject
    public PurgeManager() {
    }

    /**
     * @param isPersistent true for blocks that stand for stored state (pins, content using a shared
     *                     resource); releasing them marks the purgeable for purge
     */
    public synchronized void registerPurgeBlocker(Purgeable purgeable, Object blocker, boolean isPersistent) {
        if (purgeable == null)
            return;
        String key = purgeable.getLocalStorageId();
        Set<Object> blockers = _blockers.get(key);
        if (blockers == null) {
            blockers = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
            _blockers.put(key, blockers);
        }
        blockers.add(blocker);
        _blocked.put(key, purgeable);
        // Used again, so a pending purge is called off.
        _markedForPurge.remove(key);
    }

    /**
     * @param isPersistent       true to mark the purgeable for purge
     * @param updateAccessedTime true to record now as the purgeable's last access time
     */
    public void unregisterPurgeBlocker(Purgeable purgeable, Object blocker, boolean isPersistent, boolean updateAccessedTime) {
        if (purgeable == null)
            return;
        synchronized (this) {
            String key = purgeable.getLocalStorageId();
            Set<Object> blockers = _blockers.get(key);
            if (blockers != null) {
                blockers.remove(blocker);
                if (blockers.isEmpty())
                    _blockers.remove(key);
            }
            if (isPersistent)
                _markedForPurge.put(key, purgeable);
        }
        if (updateAccessedTime)
            updateAccessedTime(purgeable);
        purgeMarkedIfPossible();
    }

    /**
     * Holds back every purge until the blocker is removed again.
     */
    public synchronized void addPurgeOperationBlocker(Object blocker) {
        _purgeOperationBlockers.add(blocker);
    }

    public void removePurgeOperationBlocker(Object blocker) {
        synchronized (this) {
            _purgeOperationBlockers.remove(blocker);
        }
        purgeMarkedIfPossible();
    }

    /**
     * Makes the dynamic content a persistent blocker of the shared resources its manifest.json
     * names, so they are kept while the content is stored.
     */
    public void updateSharedResourcePurgeBlockers(DynamicContent dynamicContent) {
        ManifestJsonDescriptor descriptor = dynamicContent.getManifestJson();
        if (descriptor == null || descriptor.sharedResourcesMap == null)
            return;
        for (DynamicContentSharedResource resource : descriptor.sharedResourcesMap.values()) {
            SharedResource sharedResource = resource.getSharedResource().getLatest();
            if (sharedResource != null)
                registerPurgeBlocker(sharedResource, dynamicContent, true);
        }
    }

    /**
     * Records the disk size of the purgeable's stored files.
     */
    public void updatePurgeableSize(Purgeable purgeable) {
        long size = sizeOf(purgeable.getRoot());
        synchronized (this) {
            _sizes.put(purgeable.getLocalStorageId(), size);
        }
        DpsLog.v(DpsLogCategory.FILE_PURGE, "Size of %s is %d bytes", purgeable.getId(), size);
    }

    private void updateAccessedTime(Purgeable purgeable) {
        // Runs once any other operation changing the purgeable has ended.
        _operationFactory.createUpdateAccessedTimeOperation(purgeable, System.currentTimeMillis()).start();
    }

    /**
     * A purged purgeable lets go of what it blocked (an article its shared resources), which marks
     * those for purge.
     */
    private void releaseBlocksHeldBy(Purgeable purgeable) {
        boolean released = false;
        String purgedKey = purgeable.getLocalStorageId();
        synchronized (this) {
            for (Map.Entry<String, Set<Object>> entry : new ArrayList<>(_blockers.entrySet())) {
                boolean removed = false;
                for (Iterator<Object> it = entry.getValue().iterator(); it.hasNext(); ) {
                    Object blocker = it.next();
                    if (blocker instanceof Purgeable && purgedKey.equals(((Purgeable) blocker).getLocalStorageId())) {
                        it.remove();
                        removed = true;
                    }
                }
                if (removed) {
                    if (entry.getValue().isEmpty())
                        _blockers.remove(entry.getKey());
                    _markedForPurge.put(entry.getKey(), _blocked.get(entry.getKey()));
                    released = true;
                }
            }
        }
        if (released)
            purgeMarkedIfPossible();
    }

    private void purgeMarkedIfPossible() {
        List<Purgeable> toPurge = new ArrayList<>();
        synchronized (this) {
            if (!_purgeOperationBlockers.isEmpty())
                return;
            for (Map.Entry<String, Purgeable> entry : new ArrayList<>(_markedForPurge.entrySet())) {
                if (!_blockers.containsKey(entry.getKey()) && _purgesInProgress.add(entry.getKey())) {
                    _markedForPurge.remove(entry.getKey());
                    toPurge.add(entry.getValue());
                }
            }
        }
        for (Purgeable purgeable : toPurge) {
            // Starts once any other operation changing the purgeable has ended.
            AbstractPurgeOperation operation = _operationFactory.createPurgeOperation(purgeable);
            operation.getRemovedSignal().add(_purgeRemovedHandler);
            operation.start();
        }
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists())
            return 0;
        if (file.isFile())
            return file.length();
        long size = 0;
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                size += sizeOf(child);
        return size;
    }
}
