/*
 * Manages one article's slot in a collection view. On the main thread it decides whether to fetch
 * fresh article metadata, show a paywall, start a content download, or build a content view
 * controller and put its view into the ArticleView. Background operations report back through
 * removed-signal handlers, which update shared state while holding this controller's monitor and
 * repost _updateArticleContentRunnable to the UI thread so updateArticleDisplay runs again;
 * changes to the article, to authentication and to entitlements re-enter through the same path.
 * Once a content controller exists, sizing, visibility, lifecycle and saved-state calls are
 * forwarded to it, and unloadController removes the listeners and purge blockers the constructor
 * and the download path took.
 */
package com.adobe.symposium2017.collectionview.controller;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.analytics.CollectionEvents;
import com.adobe.symposium2017.articlemodel.Dimension;
import com.adobe.symposium2017.articlemodel.LayoutType;
import com.adobe.symposium2017.auth.AuthenticationModel;
import com.adobe.symposium2017.collectionview.CollectionContext;
import com.adobe.symposium2017.collectionview.DynamicContentContext;
import com.adobe.symposium2017.collectionview.view.ArticleView;
import com.adobe.symposium2017.collectionview.view.EntityView;
import com.adobe.symposium2017.collectionview.view.SplashScreenView;
import com.adobe.symposium2017.content.MemoryManager;
import com.adobe.symposium2017.content.delegates.IContentLifecycle;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.entitlement.EntitlementService;
import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.model.DynamicContent;
import com.adobe.symposium2017.model.SharedResource;
import com.adobe.symposium2017.model.enums.AccessState;
import com.adobe.symposium2017.model.joins.CollectionElement;
import com.adobe.symposium2017.model.vo.ManifestJsonDescriptor;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationBucket;
import com.adobe.symposium2017.operation.OperationFactory;
import com.adobe.symposium2017.operation.OperationList;
import com.adobe.symposium2017.operation.OperationProgress;
import com.adobe.symposium2017.operation.OperationState;
import com.adobe.symposium2017.operation.download.DynamicContentDownloadAndParseOperationBucket;
import com.adobe.symposium2017.operation.purge.PurgeManager;
import com.adobe.symposium2017.placeholder.peekaboo.PeekabooManager;
import com.adobe.symposium2017.signal.PropertyChange;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.utils.DeviceUtils;
import com.adobe.symposium2017.utils.NetworkUtils;
import com.adobe.symposium2017.utils.PerformanceLogger;
import com.adobe.symposium2017.utils.SharedResourceUtils;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;
import com.adobe.symposium2017.utils.concurrent.CalledFromWrongThreadException;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;
import com.adobe.symposium2017.utils.factories.ViewFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class ArticleViewController extends AbstractEntityViewController {
    /**
     * Maps operation states to splash-screen download labels: ACTIVE and COMPLETED share one text,
     * PAUSED has its own, and any other state has no entry. The map is filled in a static block
     * from application resources, so the application context must exist before this class is
     * loaded.
     */
    private static final HashMap<OperationState, String> _splashScreenDownloadingTextMap = new HashMap<>();
    static {
        final Resources resources = MainApplication.getAppContext().getResources();
        final String downloading = resources.getString(R.string.downloading);
        _splashScreenDownloadingTextMap.put(OperationState.ACTIVE, downloading);
        _splashScreenDownloadingTextMap.put(OperationState.COMPLETED, downloading);
        _splashScreenDownloadingTextMap.put(OperationState.PAUSED, resources.getString(R.string.download_paused));
    }

    @Inject ViewControllerFactory _controllerFactory;
    @Inject MemoryManager         _memoryManager;
    @Inject PurgeManager          _purgeManager;

    @Inject PeekabooManager _peekabooManager;

    @Inject OperationFactory _operationFactory;

    @Inject NetworkUtils      _networkUtils;
    @Inject EntitlementService _entitlementService;
    @Inject CollectionEvents  _collectionEvents;
    @Inject SharedResourceUtils _sharedResourceUtils;

    private final Article _article;

    /**
     * Stays null until shared resources are resolved, either in updateArticleDisplay or when a
     * download completes; it is read and written only while holding this controller's monitor, and
     * unloadController releases a purge blocker for each entry and then resets it to null.
     */
    private List<SharedResource>        _sharedResources            = null;
    /**
     * While this is non-null, updateArticleDisplay returns at once. Only the previews-depleted
     * handler sets it back to null, which allows the content to be rebuilt later.
     */
    private AbstractArticleContentViewController _contentController          = null;
    private final ArticleView                  _articleView;
    /**
     * Holds Integer.MAX_VALUE only until the constructor replaces it; it is passed to the content
     * controller factory when the content controller is created.
     */
    private int                         _distanceFromFocusElement   = Integer.MAX_VALUE;
    private boolean                     _visibleToUser              = false;

    //  Operation used to update metadata on this entity. Protected by
    //  synchronizing on this controller.
    private OperationList _articleUpdateOperation = null;

    //  Operation to download the resources related to the article.
    //  Protected by synchronizing on the controller.
    private OperationBucket _downloadAndParseOperation = null;

    //  When set to true, indicates the article needs updated metadata from the server before
    //  content download can begin. Set in the constructor and when several types of
    //  changed signals arrive.
    private volatile boolean _needsArticleUpdate        = true;

    /**
     * A single shared instance is reposted by every trigger. When a display pass creates a content
     * controller, the memory manager is told to recompute its lifecycle windows so that the new
     * controller is taken into account.
     */
    private final Runnable _updateArticleContentRunnable = new Runnable() {
        @Override
        public void run() {
        if (updateArticleDisplay()) {
            _memoryManager.onLifecycleWindowsInvalidated();
        }
        }
    };

    /**
     * Runs when the metadata update operation is removed. On success it allows the content path to
     * proceed; on failure it hands the error to the splash screen on the UI thread; in both cases
     * it detaches itself once the operation is done.
     */
    private final Signal.Handler<Operation<OperationProgress>> _articleUpdateRemovedHandler = new Signal.Handler<Operation<OperationProgress>>() {
        @Override
        public void onDispatch(final Operation<OperationProgress> operation) {
        final OperationState state = operation.getState();

        // The flag is cleared before the display pass is posted, so that pass takes the paywall or
        // download branch instead of starting another update, unless the article is still a shell.
        if (state == OperationState.COMPLETED) {
            DpsLog.d(DpsLogCategory.ARTICLE_UPDATE, "Article (%s) is updated.", _article.getId());
            _needsArticleUpdate = false;
            _threadUtils.postOnUiThread(_updateArticleContentRunnable, 0, true);
        }
        else if (state == OperationState.FAILED) {
            _threadUtils.runOnUiThread(new Runnable() {
            @Override
                public void run() {
                    if (getSplashScreenView() != null) {
                        getSplashScreenView().setThrowable(operation.getThrowable());
                    }
                }
            });
        }

        // The field is cleared only once the operation reports that it is done; that lets
        // updateArticleDisplay create a fresh update operation the next time one is needed.
        synchronized (ArticleViewController.this) {
            if ((_articleUpdateOperation != null) && _articleUpdateOperation.isDone()) {
            _articleUpdateOperation.getRemovedSignal().remove(_articleUpdateRemovedHandler);
            _articleUpdateOperation = null;
            }
        }
        }
    };

    /**
     * Runs when the download-and-parse operation is removed; downloadAndParseArticle also calls it
     * directly, so it has to cope with an operation that is still running.
     */
    private final Signal.Handler<Operation<OperationProgress>> _downloadAndParseRemovedHandler = new Signal.Handler<Operation<OperationProgress>>() {
        @Override
        public void onDispatch(final Operation<OperationProgress> operation) {
            OperationState state = operation.getState();

            if (state == OperationState.COMPLETED) {
                DpsLog.i(DpsLogCategory.PERFORMANCE, "Article download completed: %s", DpsLog.getName(_article));
                DpsLog.d(DpsLogCategory.CONTENT_PROCESSING, "Article (%s) is parsed and installed.", _article.getId());

                if (MainApplication.isPerformance()) {
                    PerformanceLogger.endTimeStamp("ARTICLE_DOWNLOAD",
                            "Article download for " + DpsLog.getName(_article) + PerformanceLogger.ENTITY_ID + _article.getEntityId());
                }

                // Once the controller is destroyed, the downloaded resources are not captured, so
                // no new purge blockers are taken for a torn-down controller.
                if (!_isDestroyed) {
                    synchronized (ArticleViewController.this) {
                        // Only the first resolution fills the list. If updateArticleDisplay
                        // already resolved the shared resources, the bucket's map is ignored and
                        // the event is only logged.
                        if (_sharedResources == null) {
                            _sharedResources = new ArrayList<>();

                            // This cast relies on the download manager returning a
                            // DynamicContentDownloadAndParseOperationBucket for article requests.
                            DynamicContentDownloadAndParseOperationBucket downloadOperation = (DynamicContentDownloadAndParseOperationBucket)operation;
                            Map<String,SharedResource> sharedResources = downloadOperation.getSharedResources();
                            for(SharedResource sharedResource: sharedResources.values()) {
                                _sharedResources.add(sharedResource);
                                // Each captured resource is guarded against purging for as long as
                                // this controller holds it; unloadController removes the guard.
                                _purgeManager.registerPurgeBlocker(sharedResource, ArticleViewController.this, false);
                            }
                        } else {
                            DpsLog.d(DpsLogCategory.ARTICLE_CONTROLLER, "Shared resources were not null for article \"%s\"", _article.getId());
                        }
                    }

                    // Reposting lets updateArticleDisplay find the article installed and its
                    // resources known, and build the content controller.
                    _threadUtils.postOnUiThread(_updateArticleContentRunnable, 0, true);
                }
            }
            else if (state == OperationState.FAILED) {
                DpsLog.i(DpsLogCategory.PERFORMANCE, "Article download failed: %s", DpsLog.getName(_article));

                if (MainApplication.isPerformance()) {
                    PerformanceLogger.endTimeStamp("ARTICLE_DOWNLOAD",
                            "Article download for " + DpsLog.getName(_article) + PerformanceLogger.ENTITY_ID + _article.getEntityId());
                }

                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getSplashScreenView() != null) {
                            getSplashScreenView().setThrowable(operation.getThrowable());
                        }
                    }
                });
            }

            // The decision is made while holding the lock, but onFinishedDownloading is called
            // after the lock is released, so the callback runs without holding this controller's
            // monitor.
            boolean shouldRunOnFinishedDownloading = false;

            synchronized (ArticleViewController.this) {
                // Requiring isDone means the direct call made right after the operation starts
                // leaves a running operation and its handler attached; only a finished operation
                // is detached and cleared.
                if ((_downloadAndParseOperation != null) && _downloadAndParseOperation.isDone()) {
                    shouldRunOnFinishedDownloading = true;
                    _downloadAndParseOperation.getRemovedSignal().remove(_downloadAndParseRemovedHandler);
                    _downloadAndParseOperation = null;
                }
            }

            if (shouldRunOnFinishedDownloading) {
                onFinishedDownloading();
            }
        }
    };

    /**
     * This handler is reached both from the content controller's readiness signal and from a
     * direct call made with the current readiness; it always switches to the UI thread before
     * acting.
     */
    private final Signal.Handler<Boolean> _articleContentReadyToDisplayHandler = new Signal.Handler<Boolean>() {
        @Override
        public void onDispatch(final Boolean isReady) {
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With isReady true, the content is shown. With isReady false and a splash
                    // screen present, nothing happens and a later true dispatch is awaited. With
                    // isReady false and no splash screen, there is nothing to hide, so the element
                    // is still marked ready.
                    if (isReady ||  (getSplashScreenView() == null)) {
                        getCollectionElement().setReady(true);
                        DpsLog.i(DpsLogCategory.PERFORMANCE, "Article Rendered: %s", _article.getTitle());
                        if (MainApplication.isPerformance()) {
                            PerformanceLogger.timeStamp("ARTICLE_RENDER",
                                    "Render of " + DpsLog.getName(_article) + PerformanceLogger.ENTITY_ID + _article.getEntityId());
                        }

                        hideSplashScreen(SplashScreenView.AnimationType.TWO_STAGE_FADE_AND_HIDE);

                        _collectionContext.getMeteringDwellManager().registerDisplayedElement(_collectionElement);

                        // The handler removes itself after the first successful pass, so marking
                        // the element ready and calling onFinishedLoading happen once per content
                        // controller.
                        _contentController.removeReadyToDisplayHandler(_articleContentReadyToDisplayHandler);
                        onFinishedLoading();
                    }
                }
            });
        }
    };

    /**
     * Only an accessState change reposts a display pass; a batch that holds several such changes
     * posts one pass for each.
     */
    private final Signal.Handler<List<PropertyChange<Article>>> _articleChangeHandler = new Signal.Handler<List<PropertyChange<Article>>>() {
        @Override
        public void onDispatch(final List<PropertyChange<Article>> changes) {
            for (PropertyChange<Article> change : changes) {
                // accessState changed
                if("accessState".equals(change.getPropertyName())) {
                    _threadUtils.postOnUiThread(_updateArticleContentRunnable, 0, true);
                }
            }
        }
    };

    /**
     * A change in isSignedIn refreshes the metrics; if the user is now signed in and the article
     * is not free, the metadata is marked stale so that the update branch runs again. A change in
     * hasAuthentication only re-runs the display pass.
     */
    private final Signal.Handler<List<PropertyChange<AuthenticationModel>>> _authenticationChangedHandler = new Signal.Handler<List<PropertyChange<AuthenticationModel>>>() {
        @Override
        public void onDispatch(final List<PropertyChange<AuthenticationModel>> data) {
            for (PropertyChange<AuthenticationModel> pc : data) {
                // isSignedIn changed
                if ("isSignedIn".equals(pc.getPropertyName())) {
                    _collectionEvents.updateMetrics(_collectionContext.getCollection());
                    if (_authenticationModel.isSignedIn() && _article.getAccessState() != AccessState.FREE) {
                        _needsArticleUpdate = true;
                        _threadUtils.postOnUiThread(_updateArticleContentRunnable, 0, true);
                    }
                } else if ("hasAuthentication".equals(pc.getPropertyName())) {
                    _threadUtils.postOnUiThread(_updateArticleContentRunnable, 0, true);
                }
            }
        }
    };

    private final Signal.Handler<List<String>> _entitlementsChangedHandler = new Signal.Handler<List<String>>() {
        @Override
        public void onDispatch(final List<String> data) {
            // update only if the changed entitlements concern the article or its collection
            List<String> productIds = new ArrayList<>(_article.getProductIds());
            // The article's ids are copied into a new list so that adding the collection's ids
            // does not change the article's own list.
            productIds.addAll(_collectionElement.getCollection().getProductIds());
            // Example: changed ids ["p1"], article ids ["p2"], collection ids ["p1"] share "p1",
            // so the metadata is marked stale and the display is re-evaluated; with no id in
            // common the change is ignored.
            if (!Collections.disjoint(data, productIds)) {
                _needsArticleUpdate = true;
                _collectionEvents.updateMetrics(_collectionContext.getCollection());
                _threadUtils.postOnUiThread(_updateArticleContentRunnable, 0, true);
            }
        }
    };

    /**
     * Runs on the UI thread and acts only when previews are depleted and this article can no
     * longer be previewed; it cancels any download and tears down a content controller that is
     * already built.
     */
    private final Signal.Handler<Boolean> _previewsDepletedHandler = new Signal.Handler<Boolean>() {
        @Override
        public void onDispatch(final Boolean previewsDepleted) {
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // the previews have depleted
                    if(previewsDepleted && !_article.canPreview()) {
                        // cancel any download for the article
                        cancelDownloadAndParse();

                        if (_contentController != null) {
                            View contentView = _contentController.getView();
                            // The content view is removed before the controller is unloaded and
                            // cleared, and then the lifecycle windows are invalidated so the
                            // memory manager stops counting this content.
                            _articleView.removeView(contentView);

                            // unregister previews
                            _collectionContext.getMeteringDwellManager().unregisterDisplayedElement(_collectionElement);
                            if (_collectionElement != null) {
                                _collectionElement.setReady(false);
                            }

                            _contentController.unloadController();
                            _contentController = null;
                            _memoryManager.onLifecycleWindowsInvalidated();
                        }
                    }
                }
            });
        }
    };

    ArticleViewController(CollectionContext collectionContext, CollectionElement collectionElement, Article article,
                          int distanceFromCollectionElement, int viewableElementIndex, boolean visibleToUser, boolean preventContentLoading,
                          ViewFactory viewFactory, BackgroundExecutor backgroundExecutor, ThreadUtils threadUtils,
                          DeviceUtils deviceUtils, SignalFactory signalFactory, ArticleViewUtils articleViewUtils) {
        super(collectionContext, collectionElement, article, distanceFromCollectionElement, viewableElementIndex,
                preventContentLoading, viewFactory, backgroundExecutor, threadUtils, deviceUtils, signalFactory);

        if (collectionElement == null) {
            throw new IllegalArgumentException("Article must not be null");
        }

        // Injection has to come first, because the lines that follow use _viewFactory,
        // _purgeManager, _authenticationModel and _entitlementService.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _article = article;
        _distanceFromFocusElement = distanceFromCollectionElement;
        _visibleToUser = visibleToUser;

        // The article view exists before the first display pass, because that pass may add the
        // content view to it.
        _articleView = _viewFactory.createArticleView(_collectionContext.getActivity());

        // keep the article from being purged while this controller uses it
        _purgeManager.registerPurgeBlocker(_article, this, false);

        // catch changes to the article
        _article.getChangedSignal().add(_articleChangeHandler);

        // catch changes to the authentication
        _authenticationModel.getChangedSignal().add(_authenticationChangedHandler);

        // check if we should update the article
        _needsArticleUpdate = articleViewUtils.needsUpdateOperation(_article, _collectionElement.getCollection());

        // catch preview depleted signal
        _entitlementService.getPreviewsDepletedSignal().add(_previewsDepletedHandler);

        // catch the changing of entitlements
        _entitlementService.getEntitlementsChangedSignal().add(_entitlementsChangedHandler);

        // The first evaluation runs synchronously, so this constructor must run on the main
        // thread, because updateArticleDisplay throws a CalledFromWrongThreadException anywhere
        // else.
        updateArticleDisplay();
    }

    @Override
    public void setMaxDimensions(Dimension maxDimensions, int hackIndexForSizingUnwind) {
        // The content controller receives _maxDimension as it stands after the superclass call,
        // together with the same sizing index.
        super.setMaxDimensions(maxDimensions, hackIndexForSizingUnwind);

        if (_contentController != null) {
            _contentController.setMaxDimensions(_maxDimension, hackIndexForSizingUnwind);
        }
    }

    // Return true if a content controller was created
    boolean updateArticleDisplay()
    {
        // The display state and the operations it starts are managed only from the main thread;
        // handlers running on other threads reach this method by posting
        // _updateArticleContentRunnable.
        if (!_threadUtils.isMainThread()) {
            throw new CalledFromWrongThreadException("Must update display on main thread");
        }

        // If a content controller already exists or the controller is destroyed, nothing is done
        // and false is returned.
        if (_contentController != null || _isDestroyed) {
            return false;
        }

        boolean changedControllerInstance = false;
        boolean hasNetworkAccess = _networkUtils.isOnline();

        // A shell article, or stale metadata while online, leads to the update branch. Offline
        // with stale metadata falls through to the entitlement check, which then uses local data.
        if (_article.isShell() || (_needsArticleUpdate && hasNetworkAccess)) {
            // Load any information from the server before making the download decisions below.
            // We will be called again when that completes.
            if (_articleUpdateOperation == null) {
                showSplashScreen(true);

                // We will be able to create a new content controller after we parse
                // content metadata. Ignore the view until we get updated into metadata.
                _collectionContext.getMeteringDwellManager().unregisterDisplayedElement(_collectionElement);

                _articleUpdateOperation =
                        _operationFactory.createDynamicContentUpdateOperationList(_article, _collectionElement.getCollection());

                if (this.getSplashScreenView() != null) {
                    this.getSplashScreenView().setOperation(_articleUpdateOperation, null);
                }

                _articleUpdateOperation.getRemovedSignal().add(_articleUpdateRemovedHandler);

                // The new operation list was just created here, so a DoubleStartException should
                // not occur and is only logged.
                try {
                    _articleUpdateOperation.start(_backgroundExecutor);
                }
                catch (Operation.DoubleStartException dse) {
                    DpsLog.wtf(DpsLogCategory.ARTICLE_UPDATE, dse, "We just created this Operation, it should not be possible to double start it.");
                }
            }
        }
        else {
            // show the paywall if neither the collection nor the article is entitled and the article
            // is protected or metered and not previewable
            AccessState accessState = _article.getAccessState();
            // The offline flag passed to both checks is the inverse of the current network state,
            // so entitlement is judged from local data when there is no connection.
            boolean entitled = (_collectionElement.getCollection().isEntitled(!_networkUtils.isOnline()) ||
                    _article.isEntitled(!_networkUtils.isOnline()));
            // Example: PROTECTED and not entitled leads to the paywall; METERED, not entitled and
            // not previewable leads to the paywall; METERED but previewable, FREE, or entitled
            // leads to the content path.
            if (!entitled && (accessState == AccessState.PROTECTED ||
                    (accessState == AccessState.METERED && !_article.canPreview()))) {
                // make sure the article is just showing the paywall
                showPaywall();

                // unregister the paywall since it is being presented
                _collectionContext.getMeteringDwellManager().unregisterDisplayedElement(_collectionElement);
            } else {
                hidePaywall();

                ManifestJsonDescriptor manifestJson = _article.getManifestJson();
                // The article counts as installed only if its shared-resource objects have also
                // been downloaded.
                boolean isInstalled = _article.isInstalled() && _article.isDownloaded(DynamicContent.DownloadPart.SHARED_RESOURCE_OBJECTS);
                // It is shown only if it is installed, has a manifest or is sideloaded, and has
                // been parsed.
                boolean showArticle = isInstalled && (manifestJson != null || _article.isSideloaded()) && _article.isParsed();

                if (showArticle && !_preventContentLoading) {
                    // Find whatever shared resources (fonts, etc.) are needed by this Article here.
                    synchronized (ArticleViewController.this) {
                        // A sideloaded article gets an empty list and no lookup. Otherwise a null
                        // result from the lookup means the resources are not usable yet, so the
                        // article is treated as not installed and falls to the download path
                        // below.
                        if (_sharedResources == null) {
                            if (_article.isSideloaded()) {
                                _sharedResources = new ArrayList<>();
                            } else {
                                _sharedResources = _sharedResourceUtils.getInstalledSharedResources(manifestJson, this, hasNetworkAccess, _purgeManager);
                                if (_sharedResources == null) {
                                    isInstalled = false;
                                    showArticle = false;
                                }
                            }

                        }
                    }

                    // If we get null back, either one of the shared resources isn't ready for use, or the parsing of the JSON failed.

                    if (showArticle) {
                        DynamicContentContext contentContext = new DynamicContentContext(_collectionElement, _article, _sharedResources);
                        // The current distance and visibility are handed to the new content
                        // controller when it is created, which is why
                        // setDistanceFromFocusCollectionElement stores them even while no
                        // controller exists.
                        _contentController = _controllerFactory.createArticleContentViewController(_collectionContext, contentContext, _distanceFromFocusElement, _visibleToUser);
                        changedControllerInstance = true;

                        // if our content controller is a HtmlArticleContentViewController
                        // make sure that splash screen is being shown
                        if (_contentController instanceof HtmlArticleContentViewController) {
                            // The flag passed here is false, whereas the update and not-installed
                            // paths pass true.
                            this.showSplashScreen(false);
                        }

                        // The handler is added before the direct call below, so a readiness signal
                        // sent after creation is caught either by the signal or by that call.
                        _contentController.addReadyToDisplayHandler(_articleContentReadyToDisplayHandler);

                        // if no signal was sent, call the signal handler
                        _articleContentReadyToDisplayHandler.onDispatch(_contentController.isReadyToDisplay());

                        _contentController.setMaxDimensions(_maxDimension, getViewableElementIndex());

                        // Place the content view at the bottom of the article view.
                        _articleView.addView(_contentController.getView(), 0);

                        // The finished-layout signal is dispatched on a later UI pass, after the
                        // content view has been added to the article view.
                        _threadUtils.postOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                _finishedLayoutSignal.dispatch(ArticleViewController.this);
                            }
                        }, 0, true);
                    }
                }

                // A splash screen is shown only when the article is not installed; an installed
                // article whose resources are not resolved goes straight to the download attempt.
                if (!showArticle) {
                    if (!isInstalled) {
                        showSplashScreen(true);
                    }

                    // Always call, it checks to make sure we're not already downloading it.
                    // It will automatically launch a download if needed.
                    downloadAndParseArticle();
                }
            }
        }

        return changedControllerInstance;
    }

    /**
     * Does nothing while content loading is prevented. Otherwise it requests at most one download
     * operation at a time from the collection download manager and ties it to the splash screen,
     * the peekaboo manager and the removed handler.
     */
    private void downloadAndParseArticle() {
        if (!_preventContentLoading) {
            DpsLog.i(DpsLogCategory.PERFORMANCE, "Article download started: %s", DpsLog.getName(_article));

            if (MainApplication.isPerformance()) {
                PerformanceLogger.startTimeStamp("ARTICLE_DOWNLOAD",
                        "Article download for " + DpsLog.getName(_article) + PerformanceLogger.ENTITY_ID + _article.getEntityId());
            }

            synchronized (ArticleViewController.this) {
                // While an operation exists, calls that repeat the request are ignored; the field
                // is cleared only by the removed handler or by cancelDownloadAndParse.
                if (_downloadAndParseOperation == null) {
                    _downloadAndParseOperation =
                            (OperationBucket) (_collectionContext.getCollectionDownloadManager().requestArticleDownload(_collectionContext.getCollection(), _collectionElement, _article, getViewableElementIndex(), false));

                    _collectionContext.getMeteringDwellManager().unregisterDisplayedElement(_collectionElement);

                    if (this.getSplashScreenView() != null) {
                        this.getSplashScreenView().setOperation(_downloadAndParseOperation, _splashScreenDownloadingTextMap);
                    }

                    _downloadAndParseOperation.getRemovedSignal().add(_downloadAndParseRemovedHandler);
                    _peekabooManager.setOperation(this, _downloadAndParseOperation);

                    //  Download State Check:
                    //  The operation may already have finished before the removed handler was added,
                    //  in which case we would miss it. So we need to explicitly invoke the removed handler.
                    _downloadAndParseRemovedHandler.onDispatch(_downloadAndParseOperation);
                }
            }
        }
    }

    /**
     * The handler is detached before the cancel request, so any removal dispatch that follows no
     * longer reaches this controller. A cancel request is made only for an operation that is not
     * yet done.
     */
    private void cancelDownloadAndParse() {
        synchronized(ArticleViewController.this) {
            if (_downloadAndParseOperation != null) {
            _downloadAndParseOperation.getRemovedSignal().remove(_downloadAndParseRemovedHandler);

            if (!_downloadAndParseOperation.isDone()) {
                _collectionContext.getCollectionDownloadManager().cancelDownloadRequest(_collectionElement);
            }
            _downloadAndParseOperation = null;
            }
        }
    }

    @Override
    public void unloadController()
    {
        // The superclass is unloaded first; then every listener the constructor added is removed,
        // any download is cancelled, and the purge blockers are released.
        super.unloadController();

        // stop catching changes to the article
        _article.getChangedSignal().remove(_articleChangeHandler);

        // stop listening for authentication changes
        _authenticationModel.getChangedSignal().remove(_authenticationChangedHandler);

        // stop catching preview depleted signal
        _entitlementService.getPreviewsDepletedSignal().remove(_previewsDepletedHandler);

        // stop catching the changing of entitlements
        _entitlementService.getEntitlementsChangedSignal().remove(_entitlementsChangedHandler);

        // unregister the preview this article just being displayed
        _collectionContext.getMeteringDwellManager().unregisterDisplayedElement(_collectionElement);

        // cancel any pending download of the article
        cancelDownloadAndParse();

        if (_contentController != null) {
            // The content controller is unloaded, but this field is not cleared here.
            _contentController.unloadController();
        }

        // release the purge blocker on the article
        _purgeManager.unregisterPurgeBlocker(_article, this, false, true);

        // Taking the lock is needed because the download handler may be filling this list on
        // another thread at the same time.
        synchronized (ArticleViewController.this) {
            if (_sharedResources != null) {
                // release the purge blockers on the shared resources
                for(SharedResource sharedResource: _sharedResources) {
                    _purgeManager.unregisterPurgeBlocker(sharedResource, this, false, true);
                }
                _sharedResources = null;
            }


        }
    }

    @Override
    void setDistanceFromFocusCollectionElement(int index, boolean visibleToUser)
    {
        // The new values are stored even when no content controller exists yet, because they are
        // used when one is created.
        super.setDistanceFromFocusCollectionElement(index, visibleToUser);

        _distanceFromFocusElement = index;
        _visibleToUser = visibleToUser;

        if (_contentController != null) {
            _contentController.setDistanceFromFocusArticle(index, visibleToUser);
        }
        else {
            // Without a content controller, a change in distance can make loading worthwhile, so
            // the display decision is posted again.
            _threadUtils.postOnUiThread(_updateArticleContentRunnable, 0, true);
        }
    }

    @Override
    public void setFragmentAdded(boolean fragmentAdded)
    {
        // We  let the content controller know if the fragment surrounding it is also
        // added. This allows us to correctly ignore ui visible dispatches when the
        // fragment is removed from the attach state.
        super.setFragmentAdded(fragmentAdded);
        if (_contentController != null) {
            _contentController.setFragmentAdded(fragmentAdded);
        }
    }

    @Override
    void updateFlattenedArticlePosition(int flattenedIndex)
    {
        // Example: an index of -1 with a horizontal layout makes the navigation start at the
        // article's last boundary, 3 makes it start at the first, and 0 or a non-horizontal layout
        // leaves the position unchanged.
        if ((flattenedIndex != 0) && _article.getLayoutPolicy() == LayoutType.HORIZONTAL) {
            NavigationController.ArticleBoundary articlePosition = flattenedIndex < 0 ? NavigationController.ArticleBoundary.LAST : NavigationController.ArticleBoundary.FIRST;

            // Let the navigation controller know at which side of the article to start
            _collectionContext.getNavigationController().setArticlePosition(_collectionElement, articlePosition);
        }
    }

    @Override
    void setImmediateVisibility(boolean visibleToUser)
    {
        super.setImmediateVisibility(visibleToUser);

        // The value is forwarded to the content controller only when the visibility actually
        // changes.
        if (_visibleToUser != visibleToUser) {
            // remember that we are visible
            _visibleToUser = visibleToUser;

            if (_contentController != null) {
                _contentController.setImmediateVisibility(_visibleToUser);
            }
        }
    }

    @Override
    void onLifecycleUpdateStarting()
    {
        if (_contentController != null) {
            _contentController.onLifecycleUpdateStarting();
        }
    }

    @Override
    void updateWindowSize(WindowSize windowSize)
    {
        // Without a content controller, the article takes up a single vertical slice of the
        // window.
        if (_contentController == null) {
            windowSize.consumeVerticalSlice();
        }
        else {
            _contentController.updateWindowSize(windowSize);
        }
    }

    @Override
    boolean addMemoryEstimate(WindowLocation location)
    {
        // Without a content controller, true is returned and no estimate is added.
        if (_contentController == null) {
            return true;
        }
        else {
            return _contentController.addMemoryEstimate(location);
        }
    }

    @Override
    void setContentLifecycle(WindowLocation location, IContentLifecycle.LifecycleState state)
    {
        if (_contentController != null) {
            _contentController.setContentLifecycle(location, state);
        }
    }

    @Override
    boolean hasFinishedDownloading() {
        // Here downloading counts as finished once a content controller exists, not when the
        // operation ends.
        return (_contentController != null);
    }

    @Override
    boolean hasFinishedLoading() {
        // Loading counts as finished once the ready handler has marked the collection element
        // ready.
        return (_collectionElement != null) && _collectionElement.isReady();
    }

    @Override
    void setPreventContentLoading(boolean preventContentLoading)
    {
        boolean wasPreventingLoad = _preventContentLoading;
        super.setPreventContentLoading(preventContentLoading);

        // If we're changing from preventing load to allowing load, the lifecycle manager may not
        // call us to tell us we're allowed to use memory since the lifecycle windows hadn't changed.
        // Proactively move to the content loaded / memory accounting stage.
        if (wasPreventingLoad && !preventContentLoading) {
            _threadUtils.postOnUiThread(_updateArticleContentRunnable, 0, true);
        }
    }

    @Override
    protected String getSplashScreenTitle() {
        return _article.getTitle();
    }

    @Override
    protected String getPaywallTitle() {
        return _article.getTitle();
    }

    @Override
    protected String getAuthor() {
        return _article.getAuthor();
    }

    @Override
    public void setArticleScaleToDefault() {
        // article controller
        if (_contentController != null) {
            _contentController.setContentScaleToDefault();
        }
    }

    @Override
    public EntityView getView() {
        return _articleView;
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle bundle = super.onSaveInstanceState();

        if (_contentController != null) {
            // A bundle is created only when there is content-controller state to store and the
            // superclass returned null.
            if (bundle == null) {
                bundle = new Bundle();
            }

            // save our the state of the article controller
            bundle.putBundle("content_controller_state", _contentController.onSaveInstanceState());
        }

        DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "ArticleViewController(%x).onSaveInstanceState(%x)", hashCode(), (bundle != null ? bundle.hashCode() : 0x0));

        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "ArticleViewController(%x).onRestoreInstanceState(%x)", hashCode(), (savedInstanceState != null ? savedInstanceState.hashCode() : 0x0));

        // Saved content state is restored only if a content controller already exists when the
        // restore happens; otherwise it is ignored.
        if (_contentController != null && savedInstanceState != null) {
            Bundle controllerState = savedInstanceState.getBundle("content_controller_state");

            // give the state to the content controller and let it restore it
            _contentController.onRestoreInstanceState(controllerState);
        }
    }
}
