/*
 * Creates and wires operation objects and returns each one to its caller without starting it.
 * Almost every create method follows the same four steps in this order: construct the operation
 * with its arguments, inject it through the application object graph so its own fields are filled,
 * call postConstruct, then call setOwner with the model object passed in. Several constructors
 * also receive helpers that this factory holds as injected fields, and four operations receive the
 * factory itself. The one method that departs from the four steps is
 * createDownloadAndParseArticlesJsonOperation, which only constructs and injects. No create method
 * stores what it builds, so the factory keeps no per-operation state.
 */
package com.adobe.symposium2017.operation;

import com.adobe.symposium2017.analytics.CollectionEvents;
import com.adobe.symposium2017.analytics.SearchEvents;
import com.adobe.symposium2017.articlemodel.parser.ArticleXmlReader;
import com.adobe.symposium2017.articlemodel.parser.DynamicContentManifestXmlReader;
import com.adobe.symposium2017.articlemodel.parser.FolioXmlReader;
import com.adobe.symposium2017.articlemodel.parser.ManifestJsonReader;
import com.adobe.symposium2017.auth.AuthenticationModel;
import com.adobe.symposium2017.collectionview.controller.ArticleViewUtils;
import com.adobe.symposium2017.collectionview.controller.LoadAtTarget;
import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.downloadmanager.DpsDownloadManager;
import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.model.Card;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.ContentElement;
import com.adobe.symposium2017.model.DynamicContent;
import com.adobe.symposium2017.model.Entity;
import com.adobe.symposium2017.model.FilteredCollection;
import com.adobe.symposium2017.model.Layout;
import com.adobe.symposium2017.model.Publication;
import com.adobe.symposium2017.model.Purgeable;
import com.adobe.symposium2017.model.SharedResource;
import com.adobe.symposium2017.model.joins.CollectionElement;
import com.adobe.symposium2017.model.joins.UnversionedReference;
import com.adobe.symposium2017.model.vo.CollectionDescriptor;
import com.adobe.symposium2017.operation.collection.CollectionElementsDownloadOperationBucket;
import com.adobe.symposium2017.operation.collection.CollectionLoadElementsOperation;
import com.adobe.symposium2017.operation.collection.CollectionLoadMoreElementsOperation;
import com.adobe.symposium2017.operation.collection.CollectionShellInPlaceUpdateOperation;
import com.adobe.symposium2017.operation.download.DynamicContentDownloadAndParseOperation;
import com.adobe.symposium2017.operation.download.DynamicContentDownloadAndParseOperationBucket;
import com.adobe.symposium2017.operation.download.DynamicContentDownloadAndParseOperationList;
import com.adobe.symposium2017.operation.download.DynamicContentUpdateAndDownloadOperationList;
import com.adobe.symposium2017.operation.download.DynamicContentUpdateOperationList;
import com.adobe.symposium2017.operation.download.ManifestJsonDownloadOperation;
import com.adobe.symposium2017.operation.download.ManifestJsonParseOperation;
import com.adobe.symposium2017.operation.download.ManifestXmlDownloadOperation;
import com.adobe.symposium2017.operation.download.ManifestXmlParseOperation;
import com.adobe.symposium2017.operation.download.RefreshProductIdsOperation;
import com.adobe.symposium2017.operation.download.SetSharedResourcesOperation;
import com.adobe.symposium2017.operation.download.SharedResourceDownloadOperation;
import com.adobe.symposium2017.operation.download.SharedResourceDownloadOperationList;
import com.adobe.symposium2017.operation.download.SharedResourceJsonDownloadOperation;
import com.adobe.symposium2017.operation.download.SharedResourceJsonParseOperation;
import com.adobe.symposium2017.operation.download.SharedResourcesDownloadOperationBucket;
import com.adobe.symposium2017.operation.download.SharedResourcesDownloadOperationList;
import com.adobe.symposium2017.operation.pinning.ClearPinFlagsOperation;
import com.adobe.symposium2017.operation.pinning.PinCollectionArticlesOperation;
import com.adobe.symposium2017.operation.pinning.PinCollectionBrowsePageOperation;
import com.adobe.symposium2017.operation.pinning.PinCollectionDynamicBannersOperationList;
import com.adobe.symposium2017.operation.pinning.PinCollectionOperationList;
import com.adobe.symposium2017.operation.pinning.PinCollectionPagedChunksOperation;
import com.adobe.symposium2017.operation.pinning.SetPinInProgressOperation;
import com.adobe.symposium2017.operation.pinning.SetPinnedOperation;
import com.adobe.symposium2017.operation.pinning.SetPinnedWithErrorOperation;
import com.adobe.symposium2017.operation.pinning.UnpinCollectionOperation;
import com.adobe.symposium2017.operation.pinning.UnpinCollectionOperationList;
import com.adobe.symposium2017.operation.prefetch.PrefetchCardOperationList;
import com.adobe.symposium2017.operation.purge.AbstractPurgeOperation;
import com.adobe.symposium2017.operation.purge.CollectionPurgeOperation;
import com.adobe.symposium2017.operation.purge.DynamicContentPurgeOperation;
import com.adobe.symposium2017.operation.purge.SharedResourcePurgeOperation;
import com.adobe.symposium2017.operation.purge.UpdateAccessedTimeOperation;
import com.adobe.symposium2017.operation.refresh.CollectionRefreshOperation;
import com.adobe.symposium2017.operation.refresh.EntityRefreshOperation;
import com.adobe.symposium2017.operation.refresh.LayoutRefreshOperation;
import com.adobe.symposium2017.operation.refresh.SearchRefreshOperation;
import com.adobe.symposium2017.operation.update.CollectionSharedResourceUpdateCheckOperation;
import com.adobe.symposium2017.operation.update.CollectionSharedResourceUpdateCheckOperationBucket;
import com.adobe.symposium2017.operation.update.CollectionUpdateCheckOperation;
import com.adobe.symposium2017.operation.update.CollectionVisibilityCheckOperation;
import com.adobe.symposium2017.operation.update.EntityUpdateCheckOperation;
import com.adobe.symposium2017.operation.update.PublicationUpdateCheckOperation;
import com.adobe.symposium2017.operation.update.SharedResourceUpdateCheckOperation;
import com.adobe.symposium2017.purchasing.PurchasingService;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.signal.collection.ISignalingPagedChunk;
import com.adobe.symposium2017.utils.DatabaseUtils;
import com.adobe.symposium2017.utils.DeviceUtils;
import com.adobe.symposium2017.utils.DownloadAndParseArticlesJsonOperation;
import com.adobe.symposium2017.utils.DpsActivity;
import com.adobe.symposium2017.utils.FileUtils;
import com.adobe.symposium2017.utils.SharedResourceUtils;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;
import com.adobe.symposium2017.utils.factories.StreamFactory;

import dagger.ObjectGraph;

import java.io.IOException;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * There is one instance per object graph, so the helpers injected below form one set shared by
 * every operation whose constructor receives them.
 */
@Singleton
public class OperationFactory {
    /**
     * This graph injects each new operation's own fields. It arrives by field injection after the
     * constructor has run, so calling any create method before that injection finishes fails with
     * NullPointerException on the inject call.
     */
    @Inject
    ObjectGraph _applicationGraph;

    /**
     * The constructor does nothing: every dependency, the graph included, is set only after it
     * returns, so no field can be used here.
     */
    @Inject
    public OperationFactory() {
    }

    /**
     * The helpers from here down are passed directly into operation constructors by the parse,
     * download, refresh, pin and update-check create methods. Every operation still goes through
     * graph injection as well.
     */
    @Inject
    DpsDownloadManager _downloadManager;
    @Inject
    ThreadUtils _threadUtils;
    @Inject
    FileUtils _fileUtils;
    @Inject
    DeviceUtils _deviceUtils;
    @Inject
    StreamFactory _streamFactory;
    @Inject
    ArticleXmlReader _articleXmlReader;
    @Inject
    FolioXmlReader _folioXmlReader;
    @Inject
    DynamicContentManifestXmlReader _manifestXmlReader;
    @Inject
    ManifestJsonReader _manifestJsonReader;
    @Inject
    BackgroundExecutor _executor;
    @Inject
    SettingsService _settingsService;
    @Inject
    DatabaseUtils _databaseUtils;
    @Inject
    ArticleViewUtils _articleViewUtils;
    @Inject
    SignalFactory _signalFactory;
    @Inject
    SearchEvents _searchEvents;
    @Inject
    CollectionEvents _collectionEvents;
    @Inject
    SharedResourceUtils _sharedResourceUtils;


    // Authentication Operations

    public SignInOperation createSignIn(AuthenticationModel authenticationModel, String username, String password) {
        // The credentials go to the constructor unchanged. The authentication model, not a content
        // entity, becomes owner, through the one-argument setOwner form.
        SignInOperation operation = new SignInOperation(username, password);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(authenticationModel);
        return operation;
    }

    public SignOutOperation createSignOut(AuthenticationModel authenticationModel) {
        // Same steps as sign-in, but the constructor takes no arguments; the authentication model
        // is again the owner.
        SignOutOperation operation = new SignOutOperation();
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(authenticationModel);
        return operation;
    }

    // Download And Parse Operations

    public ManifestXmlParseOperation createManifestXmlParse(final DynamicContent dynamicContent) {
        // The constructor receives the file, database and stream helpers plus the XML manifest
        // reader directly. The dynamic content being parsed is both the constructor argument and
        // the owner, set with the two-argument form and true.
        ManifestXmlParseOperation operation = new ManifestXmlParseOperation(dynamicContent, _fileUtils, _databaseUtils, _streamFactory, _manifestXmlReader);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(dynamicContent, true);
        return operation;
    }

    public ManifestXmlDownloadOperation createManifestXmlDownload(final DynamicContent dynamicContent, Collection parentCollection) throws IOException {
        // The parent collection goes only to the constructor; ownership stays with the dynamic
        // content. The IOException declared by this method is not caught inside it, so it reaches
        // the caller.
        ManifestXmlDownloadOperation operation = new ManifestXmlDownloadOperation(dynamicContent, parentCollection, _downloadManager, _threadUtils, _settingsService);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(dynamicContent, true);
        return operation;
    }


    public DynamicContentDownloadAndParseOperation createDynamicContentDownloadAndParse(final DynamicContent dynamicContent, final Collection parentCollection, final FileListDownloadOperation.DownloadTaskProgressListener progressListener) throws IOException {
        // This operation takes the widest helper set of the manifest group: download manager,
        // threads, settings, files, streams, both XML readers and the article view helper. The
        // progress listener is passed through as given, and IOException reaches the caller.
        DynamicContentDownloadAndParseOperation operation = new DynamicContentDownloadAndParseOperation(dynamicContent, parentCollection, progressListener,
                _downloadManager, _threadUtils, _settingsService, _fileUtils, _streamFactory, _articleXmlReader, _folioXmlReader, _articleViewUtils);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(dynamicContent, true);
        return operation;
    }

    // Refresh Operations

    public EntityRefreshOperation createEntityRefreshOperation(Entity<?> entity) {
        // Accepts an entity of any type parameter. The same entity is the constructor argument and
        // the owner, set with true.
        EntityRefreshOperation operation = new EntityRefreshOperation(entity);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(entity, true);
        return operation;
    }

    public CollectionRefreshOperation createCollectionRefreshOperation(Collection collection) {
        CollectionRefreshOperation operation = new CollectionRefreshOperation(collection);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(collection, true);
        return operation;
    }

    public SearchRefreshOperation createSearchRefreshOperation(Collection collection) {
        // Unlike the other refresh operations, this one is given the search and collection
        // analytics event helpers at construction.
        SearchRefreshOperation operation = new SearchRefreshOperation(collection, _searchEvents, _collectionEvents);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(collection, true);
        return operation;
    }

    public LayoutRefreshOperation createLayoutRefreshOperation(Layout layout) {
        // The layout is both the only argument and the owner, set with true.
        LayoutRefreshOperation operation = new LayoutRefreshOperation(layout);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(layout, true);
        return operation;
    }

    // Update Operations

    public EntityUpdateCheckOperation createEntityUpdateCheckOperation(UnversionedReference<?> entity) {
        // Update checks work on unversioned references rather than loaded entities, and the
        // reference itself becomes the owner with true.
        EntityUpdateCheckOperation operation = new EntityUpdateCheckOperation(entity);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(entity, true);
        return operation;
    }

    public PublicationUpdateCheckOperation createPublicationUpdateCheckOperation(UnversionedReference<Publication> entity) {
        PublicationUpdateCheckOperation operation = new PublicationUpdateCheckOperation(entity);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(entity, true);
        return operation;
    }

    public CollectionUpdateCheckOperation createCollectionUpdateCheckOperation(UnversionedReference<FilteredCollection> entity, final boolean isTopLevelCollection, final boolean forceVisibilityCheck) {
        // Both flags are passed through unchanged; the factory does not read them.
        CollectionUpdateCheckOperation operation = new CollectionUpdateCheckOperation(entity, isTopLevelCollection, forceVisibilityCheck);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(entity, true);
        return operation;
    }

    public CollectionVisibilityCheckOperation createCollectionVisibilityCheckOperation(UnversionedReference<FilteredCollection> entity) {
        CollectionVisibilityCheckOperation operation = new CollectionVisibilityCheckOperation(entity);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(entity, true);
        return operation;
    }

    // CollectionView Operations

    public CollectionShellInPlaceUpdateOperation createCollectionShellInPlaceUpdateOperation(Collection entity, CollectionDescriptor collectionDescriptor) {
        // The collection descriptor goes only to the constructor; the collection is the owner.
        CollectionShellInPlaceUpdateOperation operation = new CollectionShellInPlaceUpdateOperation(entity, collectionDescriptor);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(entity, true);
        return operation;
    }

    public CollectionLoadMoreElementsOperation createCollectionLoadMoreElementsOperation(ISignalingPagedChunk chunk, ISignalingPagedChunk.LoadMoreOption loadMoreOption) {
        // The paged chunk, not a collection, is owner, and the load-more option goes only to the
        // constructor.
        CollectionLoadMoreElementsOperation operation = new CollectionLoadMoreElementsOperation(chunk, loadMoreOption);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(chunk, true);
        return operation;
    }

    public CollectionLoadElementsOperation createCollectionLoadElementsOperation(Collection collection, LoadAtTarget loadingBehavior) {
        CollectionLoadElementsOperation operation = new CollectionLoadElementsOperation(collection, loadingBehavior);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(collection, true);
        return operation;
    }

    // DynamicContent Operations

    public OperationList createDynamicContentUpdateAndDownloadOperationList(Collection parentColleciton, CollectionElement collectionElement, DynamicContent placeholderElement, boolean isPrefetch) {
        // The return type is the general OperationList. The placeholder dynamic content becomes
        // owner through the one-argument setOwner, not the parent collection or the collection
        // element.
        OperationList operation = new DynamicContentUpdateAndDownloadOperationList(parentColleciton, collectionElement, placeholderElement, isPrefetch);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(placeholderElement);
        return operation;
    }

    public OperationList createDynamicContentUpdateOperationList(DynamicContent placeholderElement, Collection parentColleciton) {
        // The argument order here is placeholder first, then parent collection, which is the
        // reverse of the update-and-download list above.
        OperationList operation = new DynamicContentUpdateOperationList(placeholderElement, parentColleciton);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(placeholderElement);
        return operation;
    }

    // DynamicContent Operations

    public OperationBucket createDynamicContentDownloadAndParseOperationBucket(final DynamicContent dynamicContent, CollectionElement collectionElement, final boolean isPrefetch) {
        // The constructor takes the collection element before the dynamic content, the reverse of
        // this method's parameters; the dynamic content is owner.
        OperationBucket operation = new DynamicContentDownloadAndParseOperationBucket(collectionElement, dynamicContent, isPrefetch);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(dynamicContent);
        return operation;
    }

    public OperationList createDynamicContentDownloadAndParseOperationList(final DynamicContent dynamicContent, CollectionElement collectionElement, final FileListDownloadOperation.DownloadTaskProgressListener progressListener, final boolean isPrefetch) {
        // The list receives this factory as well as its other arguments. isPrefetch and the
        // listener go through untouched, and ownership uses the one-argument form.
        OperationList operation = new DynamicContentDownloadAndParseOperationList(dynamicContent, collectionElement, progressListener, isPrefetch, this);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(dynamicContent);
        return operation;
    }

    // Purge Operations

    public AbstractPurgeOperation createPurgeOperation(Purgeable purgeable) {
        final AbstractPurgeOperation operation;
        // The purge type is chosen by runtime class, tested in a fixed order: DynamicContent, then
        // SharedResource, then Collection. An object that matches more than one test is handled by
        // the first. For example, a SharedResource that is not a DynamicContent gets a
        // SharedResourcePurgeOperation.
        if (purgeable instanceof DynamicContent) {
            operation = new DynamicContentPurgeOperation((DynamicContent) purgeable);
        } else if (purgeable instanceof SharedResource) {
            operation = new SharedResourcePurgeOperation((SharedResource) purgeable);
        } else if (purgeable instanceof Collection) {
            operation = new CollectionPurgeOperation((FilteredCollection) purgeable);
        } else {
            // A null purgeable fails every instanceof test and reaches this line. Building the
            // message calls getClass, so it fails with NullPointerException rather than
            // IllegalArgumentException.
            throw new IllegalArgumentException("Unhandled purgeable type " + purgeable.getClass().getSimpleName());
        }
        // Injection, postConstruct and ownership run once after the branch, whichever subtype was
        // chosen; the declared type AbstractPurgeOperation is enough for all three calls.
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(purgeable, true);
        return operation;
    }


    public UpdateAccessedTimeOperation createUpdateAccessedTimeOperation(final Purgeable purgeable, final long lastAccessedTime) {
        // The access time is passed through as given, with no range check; the purgeable becomes
        // owner with true.
        final UpdateAccessedTimeOperation operation = new UpdateAccessedTimeOperation(purgeable, lastAccessedTime);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(purgeable, true);
        return operation;
    }

    // Entitlement Operations

    public RefreshEntitlementsOperation createRefreshEntitlementsOperation(ContentElement<?> element) {
        // The owner is set with the two-argument form and true, whereas the offers refresh below
        // uses the one-argument form for the same kind of element.
        RefreshEntitlementsOperation operation = new RefreshEntitlementsOperation(element);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(element, true);
        return operation;
    }

    public RefreshOffersOperation createRefreshOffersOperation(ContentElement<?> element) {
        RefreshOffersOperation operation = new RefreshOffersOperation(element);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(element);
        return operation;
    }


    public PurchaseOperation createPurchaseOperation(PurchasingService purchasingService, String productId, DpsActivity activity) {
        // The product id and the activity go to the constructor. The purchasing service, not the
        // activity, is recorded as owner.
        PurchaseOperation operation = new PurchaseOperation(productId, activity);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(purchasingService);
        return operation;
    }

    public RefreshProductIdsOperation createRefreshProductIdsOperation(Article article) {
        // The article is both the constructor argument and the owner, set with true.
        RefreshProductIdsOperation operation = new RefreshProductIdsOperation(article);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(article, true);
        return operation;
    }

    public OperationList createDynamicContentSharedResourcesDownloadOperationList(final DynamicContent dynamicContent, CollectionElement collectionElement, final FileListDownloadOperation.DownloadTaskProgressListener progressListener, final boolean isPrefetch) {
        // The dynamic content owns this list, even though the type built is the shared-resources
        // download list.
        OperationList operation = new SharedResourcesDownloadOperationList(dynamicContent, collectionElement, progressListener, isPrefetch);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(dynamicContent);
        return operation;
    }

    public ManifestJsonDownloadOperation createManifestJsonDownloadOperation(DynamicContent dynamicContent, Collection parentCollection) throws IOException {
        // This takes the same helpers as the XML manifest download, but the owner is set with the
        // one-argument form.
        ManifestJsonDownloadOperation operation = new ManifestJsonDownloadOperation(dynamicContent, parentCollection, _downloadManager, _threadUtils, _settingsService);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(dynamicContent);
        return operation;
    }

    public ManifestJsonParseOperation createManifestJsonParseOperation(CollectionElement collectionElement, DynamicContent parent) {
        // The owner is the parent dynamic content; the collection element is only a constructor
        // argument.
        ManifestJsonParseOperation operation = new ManifestJsonParseOperation(collectionElement, parent, _fileUtils, _streamFactory, _manifestJsonReader);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(parent);
        return operation;
    }

    public SharedResourcesDownloadOperationBucket createSharedResourcesDownloadOperationBucket(Collection collection, final DynamicContent dynamicContent, List<SharedResource> sharedResources, FileListDownloadOperation.DownloadTaskProgressListener progressListener) {
        // The whole list of shared resources goes to one bucket. Ownership stays with the dynamic
        // content, not with any single resource.
        SharedResourcesDownloadOperationBucket operation = new SharedResourcesDownloadOperationBucket(collection, dynamicContent, sharedResources, progressListener);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(dynamicContent);
        return operation;
    }

    public SharedResourceDownloadOperationList createSharedResourceDownloadOperationList(final Collection collection, final DynamicContent dynamicContent, SharedResource sharedResource, final FileListDownloadOperation.DownloadTaskProgressListener progressListener) {
        // Here the single shared resource becomes owner, unlike the bucket above, which the
        // dynamic content owns.
        SharedResourceDownloadOperationList operation = new SharedResourceDownloadOperationList(collection, dynamicContent, sharedResource, progressListener);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(sharedResource);
        return operation;
    }

    public SharedResourceJsonDownloadOperation createSharedResourceJsonDownloadOperation(Collection collection, DynamicContent dynamicContent, SharedResource sharedResource) throws IOException {
        // Besides the download, threading and settings helpers, this operation also receives the
        // background executor; IOException reaches the caller.
        SharedResourceJsonDownloadOperation operation = new SharedResourceJsonDownloadOperation(collection, dynamicContent, sharedResource, _downloadManager, _threadUtils, _executor, _settingsService);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(sharedResource, true);
        return operation;
    }

    public SharedResourceJsonParseOperation createSharedResourceJsonParseOperation(SharedResource sharedResource) {
        SharedResourceJsonParseOperation operation = new SharedResourceJsonParseOperation(sharedResource, _fileUtils, _streamFactory, _manifestJsonReader);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(sharedResource, true);
        return operation;
    }

    public SharedResourceDownloadOperation createSharedResourceDownloadOperation(SharedResource sharedResource, FileListDownloadOperation.DownloadTaskProgressListener progressListener) throws IOException {
        // This takes the largest helper set of the shared-resource group: download manager,
        // executor, threads, settings, database, files, streams and the JSON manifest reader.
        SharedResourceDownloadOperation operation = new SharedResourceDownloadOperation(sharedResource, progressListener, _downloadManager, _executor, _threadUtils, _settingsService, _databaseUtils, _fileUtils, _streamFactory, _manifestJsonReader);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(sharedResource, true);
        return operation;
    }

    public SetSharedResourcesOperation createSetSharedResourcesOperation(DynamicContent dynamicContent) {
        // The dynamic content is both the only argument and the owner, set with true.
        SetSharedResourcesOperation operation = new SetSharedResourcesOperation(dynamicContent);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(dynamicContent, true);
        return operation;
    }

    public PinCollectionBrowsePageOperation createPinCollectionBrowsePageOperation(FilteredCollection filteredCollection, FileListDownloadOperation.DownloadTaskProgressListener progressListener) throws IOException {
        // This is the only operation given the device helper. The filtered collection is owner,
        // and IOException reaches the caller.
        PinCollectionBrowsePageOperation operation = new PinCollectionBrowsePageOperation(filteredCollection, progressListener, _downloadManager, _executor, _threadUtils, _settingsService, _deviceUtils);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(filteredCollection, true);
        return operation;
    }

    public PinCollectionOperationList createPinCollectionOperationList(final CollectionElement element, final FilteredCollection filteredCollection, boolean isSilent) {
        // isSilent is passed through, and the owner is set with the one-argument form.
        PinCollectionOperationList operation = new PinCollectionOperationList(element, filteredCollection, isSilent);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(filteredCollection);
        return operation;
    }

    public SetPinInProgressOperation createSetCollectionPinInProgressOperation(FilteredCollection filteredCollection, boolean isSilent) {
        // This and the set-pinned, pinned-with-error and clear-flags methods below each take the
        // filtered collection as constructor argument and as owner, set with true.
        SetPinInProgressOperation operation = new SetPinInProgressOperation(filteredCollection, isSilent);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(filteredCollection, true);
        return operation;
    }

    public SetPinnedOperation createSetCollectionPinnedOperation(FilteredCollection filteredCollection) {
        SetPinnedOperation operation = new SetPinnedOperation(filteredCollection);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(filteredCollection, true);
        return operation;
    }

    public SetPinnedWithErrorOperation createSetCollectionPinnedWithErrorOperation(FilteredCollection filteredCollection) {
        SetPinnedWithErrorOperation operation = new SetPinnedWithErrorOperation(filteredCollection);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(filteredCollection, true);
        return operation;
    }

    public ClearPinFlagsOperation createClearPinFlagsOperation(FilteredCollection filteredCollection) {
        ClearPinFlagsOperation operation = new ClearPinFlagsOperation(filteredCollection);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(filteredCollection, true);
        return operation;
    }

    public PinCollectionArticlesOperation createPinCollectionArticlesOperation(final CollectionElement element, final FilteredCollection filteredCollection) {
        // This is the only operation given the signal factory. The collection element goes only to
        // the constructor.
        PinCollectionArticlesOperation operation = new PinCollectionArticlesOperation(element, filteredCollection, _signalFactory);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(filteredCollection, true);
        return operation;
    }

    public PinCollectionDynamicBannersOperationList createPinCollectionDynamicBannersOperationList(FilteredCollection filteredCollection) {
        // The filtered collection is owner, set with the one-argument form.
        PinCollectionDynamicBannersOperationList operation = new PinCollectionDynamicBannersOperationList(filteredCollection);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(filteredCollection);
        return operation;
    }

    public PinCollectionPagedChunksOperation createPinCollectionPagedChunksOperation(FilteredCollection filteredCollection) {
        // The filtered collection is the only argument and the owner, set with true.
        PinCollectionPagedChunksOperation operation = new PinCollectionPagedChunksOperation(filteredCollection);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(filteredCollection, true);
        return operation;
    }

    public UnpinCollectionOperation createUnpinCollectionOperation(FilteredCollection filteredCollection) {
        // This is the single unpin operation; the list variant below is the one that carries the
        // user-initiated flag.
        UnpinCollectionOperation operation = new UnpinCollectionOperation(filteredCollection);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(filteredCollection, true);
        return operation;
    }

    public UnpinCollectionOperationList createUnpinCollectionOperationList(FilteredCollection filteredCollection, boolean isUserInitiated) {
        // This is the only method that calls setOwner with an explicit false. isUserInitiated is
        // passed through unchanged.
        UnpinCollectionOperationList operation = new UnpinCollectionOperationList(filteredCollection, isUserInitiated);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(filteredCollection, false);
        return operation;
    }

    public OperationBucket createCollectionElementsDownloadOperationBucket(CollectionElement collectionElement, final FilteredCollection filteredCollection) {
        // The return type is the general OperationBucket, and the filtered collection is owner.
        CollectionElementsDownloadOperationBucket operation = new CollectionElementsDownloadOperationBucket(collectionElement, filteredCollection);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(filteredCollection);
        return operation;
    }

    public OperationList createPrefetchCardOperationsList(Card card) {
        // The prefetch list receives this factory. The owner is the card's content element rather
        // than the card, read only after construction, injection and postConstruct.
        PrefetchCardOperationList operation = new PrefetchCardOperationList(card, this);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(card.getContentElement());
        return operation;
    }

    public DownloadAndParseArticlesJsonOperation createDownloadAndParseArticlesJsonOperation() {
        // This is the one method that only injects: no postConstruct runs and no owner is set, so
        // the caller receives the operation in that state.
        DownloadAndParseArticlesJsonOperation operation = new DownloadAndParseArticlesJsonOperation();
        _applicationGraph.inject(operation);
        return operation;
    }

    public CollectionSharedResourceUpdateCheckOperationBucket createCollectionSharedResourceUpdateCheckOperationBucket(Collection collection) {
        // This bucket and the single check below both receive this factory and the shared resource
        // helper. The collection is owner, set with the one-argument form.
        CollectionSharedResourceUpdateCheckOperationBucket operation = new CollectionSharedResourceUpdateCheckOperationBucket(collection, this, _sharedResourceUtils);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(collection);
        return operation;
    }

    public CollectionSharedResourceUpdateCheckOperation createCollectionSharedResourceUpdateCheckOperation(Collection collection) {
        CollectionSharedResourceUpdateCheckOperation operation = new CollectionSharedResourceUpdateCheckOperation(collection, this, _sharedResourceUtils);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(collection);
        return operation;
    }

    public SharedResourceUpdateCheckOperation createSharedResourceUpdateCheckOperation(UnversionedReference<SharedResource> sharedResourceRef, Collection parentCollection) {
        // The unversioned reference is owner; the parent collection reaches only the constructor.
        SharedResourceUpdateCheckOperation operation = new SharedResourceUpdateCheckOperation(sharedResourceRef, parentCollection);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        operation.setOwner(sharedResourceRef);
        return operation;
    }

}
