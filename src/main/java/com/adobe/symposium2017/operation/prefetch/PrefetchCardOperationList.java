/*
 * Prefetches just enough for a card to render by running three items in order: refresh the card's
 * collection if it is a shell, refresh its offers, then update and download or refresh the first
 * visible child. The items share state through fields. Item one's needs check records the element
 * name and the shell flag that item two reads. Item three's needs check stores the child element
 * that its own submitOperation uses. So each needs check has to run before its submit, in array
 * order. Once the whole list completes, triggerCompletion asks the operation manager to check the
 * relevant collection for shared resource updates.
 */
package com.adobe.symposium2017.operation.prefetch;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.model.Card;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.ContentElement;
import com.adobe.symposium2017.model.DynamicContent;
import com.adobe.symposium2017.model.SharedResource;
import com.adobe.symposium2017.model.joins.CollectionElement;
import com.adobe.symposium2017.model.joins.DynamicContentSharedResource;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationFactory;
import com.adobe.symposium2017.operation.OperationList;
import com.adobe.symposium2017.operation.OperationProgress;
import com.adobe.symposium2017.operation.OperationState;
import com.adobe.symposium2017.operation.OperationTaskType;
import com.adobe.symposium2017.operation.exceptions.OperationException;
import com.adobe.symposium2017.operation.update.CollectionSharedResourceUpdateCheckOperationCreator;
import com.adobe.symposium2017.signal.collection.ISignalingPagedChunk;

import java.io.FileNotFoundException;

/**
 * The prefetch card operation list prefetches the minimum number of elements needed to render
 * the contents of a card.
 * <p/>
 * This builds and submits Refresh, and Update & Download operations, and these operations have many conditional paths
 * that are based on factors gathered at the time that they run.  The set of operations
 * built by the operation creator is based on deeper knowledge, and the selection
 * of operations is based on high-level decisions that can be made quickly.
 */
public class PrefetchCardOperationList extends OperationList {
    /**
     * Written only by the first item's needs check; it stays false when the card's element is not
     * a Collection, which makes the second item fall back to its content-view test.
     */
    private boolean _isShellCollection = false;
    /**
     * Chosen by the third item's needs check and read again by its submitOperation; submit assumes
     * the check returned true, which only happens when this is non-null.
     */
    private CollectionElement _visibleChildCollectionElement = null;
    private final Card _card;
    private final OperationFactory _operationFactory;

    // For logging
    private String _cardElementName = null;
    private final int _hashCode;

    /**
     * Only stores the card and factory; nothing is fetched until getItems builds the three items.
     */
    public PrefetchCardOperationList(Card card, OperationFactory operationFactory) {
        _card = card;
        _operationFactory = operationFactory;
        // Caches the hash once so every log line from this list carries the same tag, making the
        // three stages of one card easy to correlate.
        _hashCode = hashCode();
    }

    @Override
    protected OperationListItem[] getItems() {
        final OperationListItem refreshShellCollection = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                ContentElement element = _card.getContentElement();
                // Recorded here so later log lines in stages two and three can name the card's
                // element.
                _cardElementName = element.getName();
                if (element instanceof Collection) {
                    _isShellCollection = element.isShell();
                    if (!_isShellCollection) {
                        DpsLog.v(DpsLogCategory.PREFETCH, "%d(%s) Stage 1: Element is not a shell. Not refreshing.", _hashCode, _cardElementName);
                    }
                    // Example: a shell Collection sets the flag to true and the refresh runs. A
                    // downloaded Collection sets it to false and stage one is skipped.
                    return _isShellCollection;
                }
                DpsLog.v(DpsLogCategory.PREFETCH, "%d(%s) Stage 1: Element is not a Collection. Element is a %s. Not refreshing.", _hashCode, _cardElementName, element.getClass().getSimpleName());
                return false;
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException, FileNotFoundException {
                DpsLog.v(DpsLogCategory.PREFETCH, "%d(%s) Stage 1: Refreshing shell Collection \"%s\"", _hashCode, _cardElementName, _cardElementName);
                return _card.getContentElement().refresh();
            }
        };

        final OperationListItem refreshCollectionOffers = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                // A shell Collection always gets its offers refreshed, even if stage one's refresh
                // was just submitted.
                if (_isShellCollection) {
                    return true;
                }
                ContentElement element = _card.getContentElement();
                // Example: an Article card or a Collection opening to the browse view yields
                // false, so offers are not refreshed for it.
                boolean collectionThatOpensToContentView = element instanceof Collection && ((Collection) element).getOpenTo() == Collection.OpenTo.CONTENT_VIEW;
                if (!collectionThatOpensToContentView) {
                    DpsLog.v(DpsLogCategory.PREFETCH, "%d(%s) Stage 2: Not refreshing offers. We only refresh offers on shell Collections or Collections that open to content.", _hashCode, _cardElementName);
                    return false;
                }
                return true;
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException, FileNotFoundException {
                ContentElement<?> element = _card.getContentElement();
                DpsLog.v(DpsLogCategory.PREFETCH, "%d(%s) Stage 2: Refreshing shell Collection offers \"%s\"", _hashCode, _cardElementName, element.getName());
                return element.refreshOffers();
            }
        };

        final OperationListItem prefetchVisibleChildElement = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                ContentElement cardElement = _card.getContentElement();
                if (cardElement instanceof Collection) {
                    Collection collection = (Collection) cardElement;
                    if (collection.getOpenTo() == Collection.OpenTo.CONTENT_VIEW) {
                        // OpenTo: ContentView -> get the child element (collection/article) in cover card that card is pointing towards.
                        ISignalingPagedChunk leadingChunk = collection.getLeadingChunk();
                        // With no leading chunk, or an empty one, there is no visible child, and
                        // the check falls through to the no-element log below.
                        _visibleChildCollectionElement = leadingChunk != null && !leadingChunk.isEmpty() ? leadingChunk.getViewableElement(0) : null;
                    } else {
                        // For other open targets, and below for non-Collection cards, the card's
                        // own collection element is treated as the visible child.
                        _visibleChildCollectionElement = _card.getCollectionElement();
                    }
                }
                // We are not dealing with a collection but a child element (article),  then card is not cover card.
                else {
                    _visibleChildCollectionElement = _card.getCollectionElement();
                }

                if (_visibleChildCollectionElement != null) {
                    ContentElement visibleChildContentElement = _visibleChildCollectionElement.getContentElement();
                    if (visibleChildContentElement instanceof Article) {
                        Article childArticle = (Article) visibleChildContentElement;
                        // If the Article or its manifest(s) have not been downloaded, then this needs to be downloaded
                        // (and possibly updated), so we should do an Update & Download.
                        if (childArticle.isShell() || !childArticle.isDownloaded(DynamicContent.DownloadPart.MANIFEST_XML) || childArticle.getManifest() == null) {
                            // Any one of shell status, a manifest not yet downloaded, or a null
                            // parsed manifest is enough to need an update and download.
                            return true;
                        }

                        // Check whether each of the Article's shared resources have been downloaded, if they haven't then we need to
                        // Update & Download.
                        for (DynamicContentSharedResource sharedResourceReference : childArticle.getSharedResources()) {
                            // Resources whose latest version is null are skipped, so they never
                            // force a download on their own.
                            SharedResource childSharedResource = (SharedResource) sharedResourceReference.getSharedResource().getLatest();
                            if (childSharedResource == null) {
                                continue;
                            }
                            // One resource with a missing manifest JSON, or JSON not downloaded,
                            // is enough to trigger the update and download.
                            if (childSharedResource.getManifestJson() == null || !childSharedResource.isDownloaded(SharedResource.DownloadPart.JSON)) {
                                return true;
                            }
                        }
                        DpsLog.v(DpsLogCategory.PREFETCH, "%d(%s) Stage 3: Article is updated and the manifest(s) are downloaded and parsed. Doing nothing. \"%s\"", _hashCode, _cardElementName, childArticle.getName());
                        return false;
                    } else if (visibleChildContentElement.isShell()) {
                        return true;
                    } else {
                        DpsLog.v(DpsLogCategory.PREFETCH, "%d(%s) Stage 3: Not downloading anything for initial visible %s \"%s\". We only process Articles or shell Collections in this stage.", _hashCode, _cardElementName, visibleChildContentElement.getClass().getSimpleName(), visibleChildContentElement.getName());
                    }
                } else {
                    DpsLog.v(DpsLogCategory.PREFETCH, "%d(%s) Stage 3: We do not have a visible collection element. Doing nothing.", _hashCode, _cardElementName);
                }

                return false;
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException, FileNotFoundException {
                Operation childOperation;
                // Reuses the element chosen by the needs check, so it reads the same child that
                // check inspected.
                ContentElement visibleChildContentElement = _visibleChildCollectionElement.getContentElement();
                if (visibleChildContentElement instanceof Article) {
                    Article childArticle = (Article) _visibleChildCollectionElement.getContentElement();
                    DpsLog.v(DpsLogCategory.PREFETCH, "%d(%s) Stage 3: Updating, downloading manifest(s), and/or parsing manifest(s) for article \"%s\"", _hashCode, _cardElementName, childArticle.getName());
                    childOperation = _operationFactory.createDynamicContentUpdateAndDownloadOperationList(_visibleChildCollectionElement.getCollection(), _visibleChildCollectionElement, childArticle, true);
                } else {
                    DpsLog.v(DpsLogCategory.PREFETCH, "%d(%s) Stage 3: Refreshing first item in the Collection. It is a shell \"%s\".", _hashCode, _cardElementName, visibleChildContentElement.getName());
                    childOperation = visibleChildContentElement.refresh();
                }
                // Both branches resume the child operation before returning it, unlike the first
                // two items, which return their refresh operations as is.
                childOperation.resume();
                return childOperation;
            }
        };

        // The array order is the dependency order: stage two reads the shell flag stage one wrote,
        // and stage three reads its own stored child.
        return new OperationListItem[] {
                refreshShellCollection,
                refreshCollectionOffers,
                prefetchVisibleChildElement
        };
    }

    @Override
    protected void triggerCompletion() throws OperationException {
        // The superclass runs first so getState reflects the final outcome before the update check
        // is considered.
        super.triggerCompletion();
        // Only a fully completed list goes on to the shared resource update check; any other final
        // state skips it.
        if (getState() == OperationState.COMPLETED) {
            // refresh collection/visible shared resource
            // Only trigger this operation if the prefetch succeeded.
            ContentElement cardElement = _card.getContentElement();
            Collection sharedResourceCollection = null;
            // Example: a Collection card that opens to content is checked itself. Any other card
            // uses the collection containing its element, or nothing if it has no collection
            // element.
            if (cardElement instanceof Collection && ((Collection) cardElement).getOpenTo() == Collection.OpenTo.CONTENT_VIEW) {
                sharedResourceCollection = (Collection) cardElement;
            } else {
                CollectionElement cardCollectionElement = _card.getCollectionElement();
                sharedResourceCollection = cardCollectionElement != null ? cardCollectionElement.getCollection() : null;
            }

            // With no collection to check, completion ends without requesting any further
            // operation.
            if (sharedResourceCollection != null) {
                // check for shared resource update
                _operationManager.requestOperation(OperationTaskType.COLLECTION_SHARED_RESOURCE_UPDATE_CHECK, sharedResourceCollection, new CollectionSharedResourceUpdateCheckOperationCreator(sharedResourceCollection, _operationFactory), false);
            }
        }
    }
}
