/*
 * Prepares a piece of dynamic content and its shared resources as two bucket items. One item
 * downloads and parses the content. The other downloads its shared resources. Both items share
 * _sharedResources, keyed by entity id and guarded by synchronizing on the map itself. Entries are
 * added either while checking whether the shared-resource item must run, or when that item's
 * operation list signals work done. Each entry is registered as a purge blocker owned by this
 * bucket, and triggerCompletion releases the blockers. The injected fields must be set before any
 * item runs.
 */
package com.adobe.symposium2017.operation.download;

import com.adobe.symposium2017.model.DynamicContent;
import com.adobe.symposium2017.model.SharedResource;
import com.adobe.symposium2017.model.joins.CollectionElement;
import com.adobe.symposium2017.model.joins.DynamicContentSharedResource;
import com.adobe.symposium2017.model.joins.UnversionedReference;
import com.adobe.symposium2017.model.vo.ManifestJsonDescriptor;
import com.adobe.symposium2017.operation.FileListDownloadOperation;
import com.adobe.symposium2017.operation.FileListDownloadProgress;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationBucket;
import com.adobe.symposium2017.operation.OperationFactory;
import com.adobe.symposium2017.operation.OperationList;
import com.adobe.symposium2017.operation.OperationProgress;
import com.adobe.symposium2017.operation.exceptions.OperationException;
import com.adobe.symposium2017.operation.purge.PurgeManager;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.utils.SharedResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * This bucket contains 2 operations - download and parse the dynamic content, and download its shared resources.
 * The shared resources in use are kept from being purged until the bucket completes.
 */
public class DynamicContentDownloadAndParseOperationBucket extends OperationBucket {

    private final CollectionElement _collectionElement;
    private final DynamicContent _dynamicContent;
    private final boolean _isPrefetch;
    /**
     * Maps entity id to the latest SharedResource object this bucket depends on. Each value stays
     * registered as a purge blocker owned by this bucket until triggerCompletion.
     */
    private final Map<String, SharedResource> _sharedResources = new HashMap<>();
    /**
     * Filled only in the non-prefetch branch when the manifest JSON is current; here only its
     * emptiness is read.
     */
    private final List<SharedResource> _resourcesToDownload = new ArrayList<>();

    @Inject
    OperationFactory _operationFactory;
    @Inject
    PurgeManager _purgeManager;
    @Inject
    SharedResourceUtils _sharedResourceUtils;

    public DynamicContentDownloadAndParseOperationBucket(CollectionElement collectionElement, DynamicContent dynamicContent, boolean isPrefetch) {
        _collectionElement = collectionElement;
        _dynamicContent = dynamicContent;
        _isPrefetch = isPrefetch;
    }

    @Override
    protected OperationBucketItem[] getItems() {
        final OperationBucketItem downloadAndParse = new OperationBucketItem() {
            @Override
            public boolean needsToPerformOperation() {
                // Runs unless the content is both installed and parsed; for example, installed but
                // unparsed gives true.
                return !_dynamicContent.isInstalled() || !_dynamicContent.isParsed();
            }

            @Override
            @SuppressWarnings("unchecked")
            public Operation submitOperation(FileListDownloadOperation.DownloadTaskProgressListener listener) throws Exception {
                // The list is started before it is returned, so the caller receives an operation
                // already running.
                final Operation op = _operationFactory.createDynamicContentDownloadAndParseOperationList(_dynamicContent, _collectionElement, listener, _isPrefetch);
                op.start();
                return op;
            }
        };
        final OperationBucketItem sharedResourceDownloadAndParse = new OperationBucketItem() {

            // Attached to the shared-resource list's work-done signal in submitOperation; the cast
            // below relies on that list being a SharedResourcesDownloadOperationList.
            private final Signal.Handler<Operation<OperationProgress>> _workDoneHandler = new Signal.Handler<Operation<OperationProgress>>() {

                @Override
                public void onDispatch(Operation<OperationProgress> operation) {
                    // Update the references whose latest version is already installed
                    final ManifestJsonDescriptor descriptor = _dynamicContent.getManifestJson();
                    // With no manifest JSON there are no references to refresh, and the step goes
                    // straight to recording the downloaded resources.
                    if (descriptor != null) {
                        for (final DynamicContentSharedResource resource : _dynamicContent.getManifestJson().sharedResourcesMap.values()) {
                            final SharedResource currentResource = resource.getSharedResource().getLatest();
                            // Only references whose latest version is already installed are
                            // updated; others are left unchanged.
                            if(currentResource != null && currentResource.isInstalled()) {
                                resource.getSharedResource().update(false);
                            }
                        }
                    }

                    final List<SharedResource> sharedResources = ((SharedResourcesDownloadOperationList) operation).getSharedResources();
                    synchronized (_sharedResources) {
                        for (final SharedResource resource : sharedResources) {
                            // put returns the object previously stored under the same entity id.
                            // For example, if object A was stored for id "x" during the check and
                            // the download returns object B for "x", B is blocked first and A is
                            // released afterwards. The blocker therefore follows the map entry
                            // without a gap in which neither object is blocked.
                            final SharedResource previousValue = _sharedResources.put(resource.getEntityId(), resource);
                            _purgeManager.registerPurgeBlocker(resource, DynamicContentDownloadAndParseOperationBucket.this, false);
                            /*
                            If the previousValue and current values don't match it is necessary to change the purge blocker reference to the newer object.
                             */
                            if (previousValue != null && previousValue != resource) {
                                _purgeManager.unregisterPurgeBlocker(previousValue, DynamicContentDownloadAndParseOperationBucket.this, false, false);
                            }
                        }
                    }
                }
            };

            @Override
            public boolean needsToPerformOperation() {
                // Starts as true, so an outdated manifest JSON always triggers the shared-resource
                // download.
                boolean shouldDownload = true;
                if (!_sharedResourceUtils.shouldUpdateManifestJson(_dynamicContent)) {
                    // When prefetching with a current manifest JSON, shared resources are skipped
                    // entirely and nothing is blocked.
                    if (_isPrefetch) {
                        shouldDownload = false;
                    } else {
                        // Block purging of the latest shared resources, remember them
                        // and collect the ones that are not installed yet
                        synchronized (_sharedResources) {
                            for (final DynamicContentSharedResource resource : _dynamicContent.getManifestJson().sharedResourcesMap.values()) {
                                final UnversionedReference<SharedResource> sharedResourceReference = resource.getSharedResource();
                                final SharedResource sharedResource = sharedResourceReference.getLatest();
                                // References with no latest version are neither blocked nor
                                // recorded.
                                if (sharedResource == null) {
                                    continue;
                                }
                                // Installed resources are blocked too, because the content will
                                // use them even though they need no download.
                                _purgeManager.registerPurgeBlocker(sharedResource, DynamicContentDownloadAndParseOperationBucket.this, false);
                                if (!sharedResource.isInstalled()) {
                                    _resourcesToDownload.add(sharedResource);
                                }
                                _sharedResources.put(sharedResource.getEntityId(), sharedResource);
                            }
                        }

                        // If every latest resource is already installed, the item is skipped, but
                        // its blockers stay in place until triggerCompletion.
                        shouldDownload = !_resourcesToDownload.isEmpty();
                    }
                }

                return shouldDownload;
            }

            @Override
            @SuppressWarnings("unchecked")
            public Operation submitOperation(FileListDownloadOperation.DownloadTaskProgressListener listener) throws Exception {
                final OperationList op = _operationFactory.createDynamicContentSharedResourcesDownloadOperationList(_dynamicContent, _collectionElement, listener, _isPrefetch);
                // Added before start() so the handler is in place before the list can finish.
                op.getWorkDoneSignal().add(_workDoneHandler); // can get its shared resources when work is done

                op.start();
                return op;
            }
        };

        return new OperationBucketItem[]{downloadAndParse, sharedResourceDownloadAndParse};
    }

    @Override
    protected FileListDownloadProgress getInitialDownloadProgress() {
        // No initial progress is supplied for this bucket.
        return null;
    }

    /**
     * Success and failure need no extra work here; purge blockers are released in
     * triggerCompletion whichever way the bucket ends.
     */
    @Override
    protected void onOperationSuccess() {
    }

    @Override
    protected void onOperationFailure() {
    }

    /**
     * Returns the map itself rather than a copy, so callers see later additions; the lock is held
     * only while the reference is read.
     */
    public Map<String, SharedResource> getSharedResources() {
        synchronized (_sharedResources) {
            return _sharedResources;
        }
    }

    @Override
    protected void triggerCompletion() throws OperationException {
        //noinspection TryFinallyCanBeTryWithResources
        try {
            // The finally block releases every blocker even if completion throws. The map keeps
            // its entries afterwards.
            super.triggerCompletion();
        } finally {
            // Even if we throw, we should remove the resources from the purge blocker
            synchronized (_sharedResources) {
                for (SharedResource sharedResource : _sharedResources.values()) {
                    _purgeManager.unregisterPurgeBlocker(sharedResource, this, false, false);
                }
            }
        }
    }

    @Override
    public String getThreadDescription() {
        // The content id labels the thread that runs this bucket.
        return _dynamicContent.getId();
    }
}
