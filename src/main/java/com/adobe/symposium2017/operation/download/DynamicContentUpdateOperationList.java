/*
 * Builds an ordered list of refresh steps for one piece of dynamic content. Each step asks
 * ArticleViewUtils whether it needs to run and, if so, submits an Operation on the content or on
 * its parent collection. An Article gets content, collection entitlement, product id and article
 * entitlement steps; any other content gets only the content refresh. The steps read the injected
 * _articleViewUtils, so getItems is only usable after injection has filled it.
 */
package com.adobe.symposium2017.operation.download;

import com.adobe.symposium2017.collectionview.controller.ArticleViewUtils;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.DynamicContent;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationList;
import com.adobe.symposium2017.operation.OperationProgress;

import java.io.FileNotFoundException;

import javax.inject.Inject;

public class DynamicContentUpdateOperationList extends OperationList
{
    /**
     * Package-private so the injection adapter can assign it; it stays null between construction
     * and injection.
     */
    @Inject
    ArticleViewUtils _articleViewUtils;

    /**
     * Parent collection, consulted only in the Article branch for entitlement checks and
     * refreshes.
     */
    private final Collection _collection;
    private final DynamicContent _dynamicContent;

    public DynamicContentUpdateOperationList(DynamicContent dynamicContent, Collection parentCollection)
    {
        _collection = parentCollection;
        _dynamicContent = dynamicContent;
    }

    @Override
    protected OperationListItem[] getItems()
    {
        // Built for every content type and placed first in both arrays, so the content refresh
        // comes before any entitlement step.
        OperationListItem contentRefresh = new OperationListItem()
        {
            @Override
            public boolean needsToPerformOperation()
            {
                return _articleViewUtils.needsRefresh(_dynamicContent);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException, FileNotFoundException
            {
                DpsLog.d(DpsLogCategory.ARTICLE_UPDATE, "Updating article metadata for %s", _dynamicContent.getId());
                return _dynamicContent.refresh();
            }
        };

        OperationListItem[] items;
        // The casts to Article inside the following items are valid only because those items are
        // created in this branch alone.
        if (_dynamicContent instanceof Article)
        {
            // The collection's entitlements are refreshed only when ArticleViewUtils judges that
            // this collection and article need a synchronous refresh.
            OperationListItem refreshCollectionEntitlements = new OperationListItem()
            {
                @Override
                public boolean needsToPerformOperation()
                {
                    return _articleViewUtils.needsSynchronousEntitlementRefresh(_collection, (Article)_dynamicContent);
                }

                @Override
                public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException, FileNotFoundException
                {
                    DpsLog.d(DpsLogCategory.ARTICLE_UPDATE, "Synchronously updating collection entitlements for %s", _collection.getId());
                    return _collection.refreshEntitlements();
                }
            };

            // Uses the same needs test as the article entitlement item below, so the two steps run
            // under the same conditions: both the collection and the content must need an
            // entitlement refresh.
            OperationListItem refreshProductIdsIfNecessaryOperation = new OperationListItem()
            {
                @Override
                public boolean needsToPerformOperation()
                {
                    return _articleViewUtils.needsEntitlementRefresh(_collection) &&
                            _articleViewUtils.needsEntitlementRefresh(_dynamicContent);
                }

                @Override
                public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException, FileNotFoundException
                {
                    DpsLog.d(DpsLogCategory.ARTICLE_UPDATE, "Synchronously updating article product ids for %s", _dynamicContent.getId());
                    return ((Article)_dynamicContent).refreshProductIds();
                }

                @Override
                public boolean isFailureTerminal()
                {
                    // A failure of this item is not terminal for the list
                    return false;
                }
            };

            // Unlike the product id item, this item does not override isFailureTerminal, so a
            // failure here follows the list's default handling.
            OperationListItem refreshEntitlementsOperation = new OperationListItem()
            {
                @Override
                public boolean needsToPerformOperation()
                {
                    return _articleViewUtils.needsEntitlementRefresh(_collection) &&
                            _articleViewUtils.needsEntitlementRefresh(_dynamicContent);
                }

                @Override
                public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException, FileNotFoundException
                {
                    DpsLog.d(DpsLogCategory.ARTICLE_UPDATE, "Synchronously updating article entitlements for %s", _dynamicContent.getId());
                    return _dynamicContent.refreshEntitlements();
                }
            };

            // Array order is the order of the steps: content, collection entitlements, product
            // ids, article entitlements.
            items = new OperationListItem[] { contentRefresh, refreshCollectionEntitlements, refreshProductIdsIfNecessaryOperation, refreshEntitlementsOperation};
        }
        else
        {
            items = new OperationListItem[] { contentRefresh };
        }

        return items;
    }


    @Override
    public String getThreadDescription()
    {
        // The content id names the worker thread, which ties log output to a specific content
        // item.
        return _dynamicContent.getId();
    }
}
