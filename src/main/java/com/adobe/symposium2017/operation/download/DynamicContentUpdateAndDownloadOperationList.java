/*
 * Updates a dynamic content when needed, then hands it to a
 * DynamicContentDownloadAndParseOperationBucket. The update check always runs for shell content.
 * For a non-shell Article it asks ArticleViewUtils with the owning collection. Other content is
 * never updated here. The download check skips unentitled content during prefetch and runs when
 * the content is not installed or not parsed. Otherwise it runs when any shared resource wants an
 * automatic update or has an uninstalled current version. The injected fields must be set before
 * the items run.
 */
package com.adobe.symposium2017.operation.download;

import com.adobe.symposium2017.collectionview.controller.ArticleViewUtils;
import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.DynamicContent;
import com.adobe.symposium2017.model.SharedResource;
import com.adobe.symposium2017.model.joins.CollectionElement;
import com.adobe.symposium2017.model.joins.DynamicContentSharedResource;
import com.adobe.symposium2017.model.joins.UnversionedReference;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationFactory;
import com.adobe.symposium2017.operation.OperationList;
import com.adobe.symposium2017.operation.OperationProgress;

import java.io.FileNotFoundException;
import java.util.List;

import javax.inject.Inject;

/**
 * Updates a dynamic content when needed, then downloads and parses it together with its shared resources.
 */
public class DynamicContentUpdateAndDownloadOperationList extends OperationList {

    /**
     * The collection feeds the update check and the update operation; the bucket instead receives
     * _collectionElement.
     */
    private final Collection _collection;
    private final CollectionElement _collectionElement;
    private final DynamicContent _dynamicContent;
    private final boolean _isPrefetch;
    @Inject
    ArticleViewUtils _articleViewUtils;
    @Inject
    OperationFactory _operationFactory;

    public DynamicContentUpdateAndDownloadOperationList(Collection collection,
                                                        CollectionElement collectionElement,
                                                        DynamicContent dynamicContent,
                                                        boolean isPrefetch) {
        _collection = collection;
        _collectionElement = collectionElement;
        _dynamicContent = dynamicContent;
        _isPrefetch = isPrefetch;
    }

    @Override
    protected OperationListItem[] getItems() {
        final OperationListItem update = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                boolean needsOperation;
                // Shell content always needs updating, whatever its type.
                if (_dynamicContent.isShell()) {
                    needsOperation = true;
                } else if (_dynamicContent instanceof Article) {
                    Article articleModel = (Article) _dynamicContent;
                    needsOperation = _articleViewUtils.needsUpdateOperation(articleModel, _collection);
                } else {
                    // Non-shell content that is not an Article is never updated by this list.
                    needsOperation = false;
                }
                return needsOperation;
            }

            @Override
            @SuppressWarnings("unchecked")
            public Operation<OperationProgress> submitOperation()
                    throws Operation.DoubleStartException, FileNotFoundException {

                final Operation op = _operationFactory.createDynamicContentUpdateOperationList(_dynamicContent, _collection);
                op.start();
                return op;
            }
        };
        final OperationListItem downloadAndParse = new OperationListItem() {

            @Override
            public boolean needsToPerformOperation() {
                boolean shouldDownload;
                // Entitlement is checked only for prefetch; a normal request downloads whether or
                // not the content is entitled.
                if (_isPrefetch && !_dynamicContent.isEntitled()) {
                    // Prefetching skips content the user is not entitled to
                    shouldDownload = false;
                } else if (!_dynamicContent.isInstalled() || !_dynamicContent.isParsed()) {
                    shouldDownload = true;
                } else {
                    // Starts false; the loop sets true at the first resource needing work and
                    // stops scanning there.
                    shouldDownload = false;
                    final List<DynamicContentSharedResource> contentSharedResources = _dynamicContent.getSharedResources();
                    for (final DynamicContentSharedResource contentSharedResource : contentSharedResources) {

                        final UnversionedReference<SharedResource> sharedResourceReference = contentSharedResource.getSharedResource();
                        // The auto-update test comes first, so a reference that wants an update
                        // triggers the download even if its current version is installed.
                        if (sharedResourceReference.shouldTryAutoUpdate()) {
                            shouldDownload = true;
                            break;
                        }

                        // This checks the current version, while the bucket's own check uses
                        // getLatest.
                        final SharedResource sharedResource = sharedResourceReference.getCurrent();
                        if (!sharedResource.isInstalled()) {
                            shouldDownload = true;
                            break;
                        }
                    }
                }

                return shouldDownload;
            }

            @Override
            @SuppressWarnings("unchecked")
            public Operation<OperationProgress> submitOperation()
                    throws Operation.DoubleStartException, FileNotFoundException {

                // The bucket is started before it is returned, so it is already running when the
                // list receives it.
                final Operation op = _operationFactory.createDynamicContentDownloadAndParseOperationBucket(_dynamicContent, _collectionElement, _isPrefetch);
                op.start();
                return op;
            }
        };

        return new OperationListItem[]{update, downloadAndParse};
    }

}
