/*
 * Builds one work item for each DynamicBanner found in a collection's chunks. Each item decides
 * whether that banner's manifest or shared resources still need fetching and, if so, starts a
 * dynamic-content update-and-download operation. getItems is called first, and each item's
 * needsToPerformOperation is then asked before its submitOperation. The injected factory and
 * shared-resource helper are only read inside the items, so injection must be complete before any
 * item runs.
 */
package com.adobe.symposium2017.operation.pinning;

import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.ContentElement;
import com.adobe.symposium2017.model.DynamicBanner;
import com.adobe.symposium2017.model.SharedResource;
import com.adobe.symposium2017.model.joins.CollectionElement;
import com.adobe.symposium2017.model.joins.DynamicContentSharedResource;
import com.adobe.symposium2017.model.joins.UnversionedReference;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationFactory;
import com.adobe.symposium2017.operation.OperationList;
import com.adobe.symposium2017.operation.OperationProgress;
import com.adobe.symposium2017.signal.collection.ISignalingPagedChunk;
import com.adobe.symposium2017.utils.SharedResourceUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class PinCollectionDynamicBannersOperationList extends OperationList {

    @Inject
    OperationFactory _operationFactory;
    @Inject
    SharedResourceUtils _sharedResourceUtils;

    /**
     * Collection whose chunks are scanned; it is also passed to every submitted operation and
     * names the thread.
     */
    private final Collection _collection;

    public PinCollectionDynamicBannersOperationList(Collection collection) {
        _collection = collection;
    }

    @Override
    protected OperationListItem[] getItems() {
        List<OperationListItem> itemList = new ArrayList<>();

        // Only the elements present in the chunks at the time getItems runs are considered.
        List<ISignalingPagedChunk> chunks = _collection.getChunks().getChunks();

        for (ISignalingPagedChunk chunk : chunks) {
            List<CollectionElement> collectionElements = chunk.getElementsClone();

            for (final CollectionElement collectionElement : collectionElements) {
                ContentElement contentElement = collectionElement.getContentElement();

                // Non-banner elements get no item, so a collection without DynamicBanners yields
                // an empty array.
                if (contentElement instanceof DynamicBanner) {
                    final DynamicBanner banner = (DynamicBanner) contentElement;
                    OperationListItem opItem = new OperationListItem() {
                        @Override
                        public boolean needsToPerformOperation() {
                            // Starts as true, so a banner that is not installed always needs the
                            // operation.
                            boolean needsOperation = true;
                            if (banner.isInstalled()) {
                                // An installed banner whose manifest needs updating needs the full
                                // operation; otherwise the result depends only on its shared
                                // resources.
                                if (!_sharedResourceUtils.shouldUpdateManifestJson(banner)) {
                                    // If all shared resources for that DynamicBanner are installed then we don't need to download them
                                    needsOperation = false;
                                    // Example: with three entries where the second has no latest
                                    // resource and the third is not installed, the result is true.
                                    // If every present resource is installed, or the map is empty,
                                    // the result stays false.
                                    for (DynamicContentSharedResource value : banner.getManifestJson().sharedResourcesMap.values()) {
                                        UnversionedReference<SharedResource> sharedResourceRef = value.getSharedResource();
                                        SharedResource sharedResource = sharedResourceRef.getLatest();
                                        // A reference with no latest resource is skipped rather
                                        // than counted as missing.
                                        if (sharedResource == null) {
                                            continue;
                                        }
                                        if (!sharedResource.isInstalled()) {
                                            // One of the shared resources is not installed so break out of the loop and return true.
                                            needsOperation = true;
                                            break;
                                        }
                                    }
                                } else {
                                    //Manifest JSON needs to be updated so we need to redownload the shared resources
                                    needsOperation = true;
                                }
                            }
                            return needsOperation;
                        }

                        @Override
                        public Operation<OperationProgress> submitOperation() throws Exception {
                            // Passes the element and banner captured in this loop pass, and starts
                            // the operation before returning it.
                            Operation op = _operationFactory.createDynamicContentUpdateAndDownloadOperationList(_collection, collectionElement, banner, false);
                            op.start();
                            return op;
                        }
                    };
                    itemList.add(opItem);
                }
            }
        }

        // Copies the items into an array of the same size, keeping their collection order.
        OperationListItem[] items = new OperationListItem[itemList.size()];
        for (int i = 0; i < items.length; ++i) {
            items[i] = itemList.get(i);
        }

        return items;
    }

    @Override
    public String getThreadDescription() {
        // The collection id labels the thread that runs this list.
        return _collection.getId();
    }
}
