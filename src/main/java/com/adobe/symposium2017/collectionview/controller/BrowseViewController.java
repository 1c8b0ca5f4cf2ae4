package com.adobe.symposium2017.collectionview.controller;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.analytics.ArticleEvents;
import com.adobe.symposium2017.analytics.BannerEvents;
import com.adobe.symposium2017.analytics.CollectionEvents;
import com.adobe.symposium2017.analytics.SearchEvents;
import com.adobe.symposium2017.auth.AuthenticationModel;
import com.adobe.symposium2017.browseview.BrowseViewLayoutManager;
import com.adobe.symposium2017.browseview.CardAdapter;
import com.adobe.symposium2017.browseview.view.BrowseView;
import com.adobe.symposium2017.chrome.ChromeCustomization;
import com.adobe.symposium2017.collectionview.CollectionContext;
import com.adobe.symposium2017.collectionview.pinning.PinManager;
import com.adobe.symposium2017.collectionview.view.EntityView;
import com.adobe.symposium2017.collectionview.view.SplashScreenView;
import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.content.delegates.IContentLifecycle;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.FilteredCollection;
import com.adobe.symposium2017.model.joins.CollectionElement;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationFactory;
import com.adobe.symposium2017.operation.OperationState;
import com.adobe.symposium2017.operation.purge.PurgeManager;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.signal.collection.ISignalingPagedChunk;
import com.adobe.symposium2017.utils.DeviceUtils;
import com.adobe.symposium2017.utils.NetworkUtils;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;
import com.adobe.symposium2017.utils.factories.ViewFactory;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Controller for a collection shown as a browse page: a BrowseView of cards laid out from the
 * collection's layout and card templates. A shell collection is refreshed first behind the splash
 * screen; more elements are loaded when the end of the cards is reached; the update pill is shown
 * when the top level content or the publication can update. Each time the collection comes into
 * view, loaded, it is tracked as opened and viewed.
 */
public class BrowseViewController extends AbstractEntityViewController {
    @Inject OperationFactory _operationFactory;

    private Collection _collection;
    private final EntityView _entityView;
    private final BrowseView _browseView;
    private final CollectionEvents _collectionEvents;
    private final NetworkUtils _networkUtils;
    private BrowseViewLayoutManager _layoutManager = null;
    private Operation<?> _refreshOperation = null;
    private Operation<?> _loadMoreOperation = null;
    /** Signals hold their handlers weakly: these keep the operations' removed handlers alive. */
    private Signal.Handler<Operation<?>> _refreshRemovedHandler = null;
    private Signal.Handler<Operation<?>> _loadMoreRemovedHandler = null;
    private volatile boolean _isLoaded = false;

    BrowseViewController(CollectionContext context, CollectionElement collectionElement, int distanceFromFocusElement,
                         int viewableElementIndex, boolean preventDownloadOnUpdate, ThreadUtils threadUtils,
                         BackgroundExecutor executor, SettingsService settingsService, DeviceUtils deviceUtils,
                         ViewFactory viewFactory, NetworkUtils networkUtils, CollectionEvents collectionEvents,
                         ArticleEvents articleEvents, BannerEvents bannerEvents, SignalFactory signalFactory,
                         PurgeManager purgeManager, AuthenticationModel authenticationModel, SearchEvents searchEvents,
                         PinManager pinManager, ChromeCustomization chromeCustomization) {
        super(context, collectionElement, collectionElement.getContentElement(), distanceFromFocusElement,
                viewableElementIndex, preventDownloadOnUpdate, viewFactory, executor, threadUtils, deviceUtils, signalFactory);
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _collection = (Collection) collectionElement.getContentElement();
        _collectionEvents = collectionEvents;
        _networkUtils = networkUtils;
        _entityView = viewFactory.createBrowseView(context.getActivity());
        _browseView = (BrowseView) _entityView.findViewById(R.id.browse_view);

        if (_collectionContext.isTopLevelElement()) {
            _collectionContext.getPublication().getChangedSignal().add(_publicationCanUpdateChangeHandler);
            ((Signal) _collectionContext.getDrawerCollectionElement().getUnversionedReference().getChangedSignal()).add(_tlcCanUpdateChangeHandler);
            updateUpdatePill();
        }

        if (needsRefresh(_collection)) {
            refresh();
        } else {
            display();
        }
    }

    /**
     * A shell, or a collection with restricted collections whose copy was never filtered by the
     * content visibility (it came from its parent's elements), is refreshed before it is shown.
     */
    static boolean needsRefresh(Collection collection) {
        return collection.isShell() || (collection.getRestrictedContentMetadataMap() != null && collection instanceof FilteredCollection
                && ((FilteredCollection) collection).getFilteredCollectionData().getVisibilityHash() == null);
    }

    /**
     * Refreshes the shell collection behind the splash screen. A failure leaves the splash screen
     * with its retry button; the retry reaches {@link #setDistanceFromFocusCollectionElement}.
     */
    private synchronized void refresh() {
        if (_refreshOperation != null || _isDestroyed) {
            return;
        }
        showSplashScreen(true);
        final Collection refreshed = _collection;
        final Operation<?> operation = _collection.isSearch() ? _operationFactory.createSearchRefreshOperation(_collection)
                : _operationFactory.createCollectionRefreshOperation(_collection);
        _refreshOperation = operation;
        getSplashScreenView().setOperation(operation, null);
        ((Signal) operation.getRemovedSignal()).add(_refreshRemovedHandler = new Signal.Handler<Operation<?>>() {
            @Override
            public void onDispatch(final Operation<?> op) {
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (BrowseViewController.this) {
                            _refreshOperation = null;
                        }
                        if (op.getState() == OperationState.COMPLETED) {
                            // A refresh that found another entity (e.g. another visibility filter)
                            // set it as the element's latest; the element shows it from now on.
                            _collectionElement.getUnversionedReference().update(true);
                            _collection = (Collection) _collectionElement.getContentElement();
                            if (isFocused()) {
                                // The HUD takes the refreshed title; a search shell had none.
                                _collectionContext.getHudViewController().setFocusContent(_collectionElement, _collection);
                            }
                            if (_collection.getMatrix() != null) {
                                display();
                            } else if (_collection != refreshed && needsRefresh(_collection)) {
                                // What it found is still to be filled in (the filtered copy of a
                                // stored shell): that is refreshed in turn.
                                refresh();
                            } else {
                                // The refreshed entity did not reach this element; the splash stays.
                                DpsLog.w(DpsLogCategory.BROWSE_VIEW, "Refreshed %s has no cards to show", _collection);
                            }
                        } else if (getSplashScreenView() != null) {
                            getSplashScreenView().setThrowable(op.getThrowable());
                        }
                    }
                });
            }
        });
        operation.start(_backgroundExecutor);
    }

    private void display() {
        if (_isDestroyed || _layoutManager != null) {
            return;
        }
        _layoutManager = new BrowseViewLayoutManager(_browseView);
        _layoutManager.setHasMore(hasMore());
        _layoutManager.setOnEndReachedListener(new Runnable() {
            @Override
            public void run() {
                loadMore();
            }
        });
        _browseView.setLayoutManager(_layoutManager);
        final CardAdapter adapter = new CardAdapter(_collection.getMatrix(), _collectionContext, _collectionElement,
                _collection, _threadUtils, _viewFactory);
        _browseView.setAdapter(adapter);
        _browseView.setIsOnFocus(isFocused());
        onFinishedDownloading();

        // Cards are bound again once the templates are distilled for the measured cell size.
        _backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!_isDestroyed && !_browseView.getReadyLatch().await(500, TimeUnit.MILLISECONDS)) {
                        // waits for the first measure and the distilling
                    }
                } catch (InterruptedException e) {
                    return;
                }
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!_isDestroyed) {
                            adapter.notifyDataSetChanged();
                            hideSplashScreen(SplashScreenView.AnimationType.FADE_AND_HIDE);
                            _isLoaded = true;
                            _collectionElement.setReady(true);
                            onFinishedLoading();
                            if (isFocused()) {
                                trackDisplay();
                            }
                        }
                    }
                });
            }
        });
    }

    private boolean hasMore() {
        final ISignalingPagedChunk chunk = _collection.getLeadingChunk();
        return chunk != null && !chunk.isComplete() && chunk.getNextPage() != null;
    }

    /**
     * Loads the next page of elements; the cards arrive through the matrix's signal.
     */
    private synchronized void loadMore() {
        if (_loadMoreOperation != null || _isDestroyed || !hasMore() || !_networkUtils.isOnline()) {
            return;
        }
        DpsLog.d(DpsLogCategory.BROWSE_VIEW, "Loading more elements of %s", _collection.getName());
        final Operation<?> operation = _operationFactory.createCollectionLoadMoreElementsOperation(
                _collection.getLeadingChunk(), ISignalingPagedChunk.LoadMoreOption.NEXT);
        _loadMoreOperation = operation;
        ((Signal) operation.getRemovedSignal()).add(_loadMoreRemovedHandler = new Signal.Handler<Operation<?>>() {
            @Override
            public void onDispatch(Operation<?> op) {
                synchronized (BrowseViewController.this) {
                    _loadMoreOperation = null;
                }
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (_layoutManager != null) {
                            _layoutManager.setHasMore(hasMore());
                        }
                    }
                });
            }
        });
        operation.start(_backgroundExecutor);
    }

    @Override
    void setDistanceFromFocusCollectionElement(int distanceFromFocusElement, boolean visibleToUser) {
        final boolean wasFocused = isFocused();
        super.setDistanceFromFocusCollectionElement(distanceFromFocusElement, visibleToUser);
        _browseView.setIsOnFocus(isFocused());
        if (needsRefresh(_collection) && _layoutManager == null && _refreshOperation == null) {
            refresh();
        }
        if (isFocused() && !wasFocused && _isLoaded) {
            trackDisplay();
        }
    }

    /**
     * The open is tracked once for a run of views of the same collection (CollectionEvents
     * compares the names).
     */
    private void trackDisplay() {
        _collectionEvents.trackOpen(_collectionElement, _collectionContext);
        _collectionEvents.trackView(_collectionElement, _collectionContext);
    }

    @Override
    public EntityView getView() {
        return _entityView;
    }

    @Override
    void setContentLifecycle(WindowLocation location, IContentLifecycle.LifecycleState state) {
        // The cards load and release their own content as the recycler binds them.
    }

    @Override
    boolean hasFinishedDownloading() {
        return !_collection.isShell();
    }

    @Override
    boolean hasFinishedLoading() {
        return _isLoaded;
    }

    @Override
    protected String getSplashScreenTitle() {
        return _collection.getTitle();
    }

    @Override
    public void unloadController() {
        super.unloadController();
        if (_collectionContext.isTopLevelElement()) {
            _collectionContext.getPublication().getChangedSignal().remove(_publicationCanUpdateChangeHandler);
            ((Signal) _collectionContext.getDrawerCollectionElement().getUnversionedReference().getChangedSignal()).remove(_tlcCanUpdateChangeHandler);
        }
        _browseView.unload();
    }
}
