package com.adobe.symposium2017.collectionview.controller;

import android.util.SparseArray;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.articlemodel.Dimension;
import com.adobe.symposium2017.auth.AuthenticationModel;
import com.adobe.symposium2017.collectionview.CollectionActivity;
import com.adobe.symposium2017.collectionview.CollectionContext;
import com.adobe.symposium2017.collectionview.CollectionFragment;
import com.adobe.symposium2017.collectionview.pinning.PinManager;
import com.adobe.symposium2017.collectionview.view.CollectionView;
import com.adobe.symposium2017.collectionview.view.SplashScreenView;
import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.content.MediaPlaybackManager;
import com.adobe.symposium2017.content.MemoryManager;
import com.adobe.symposium2017.content.delegates.IContentLifecycle;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.entitlement.EntitlementService;
import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.CollectionScrollPosition;
import com.adobe.symposium2017.model.FilteredCollection;
import com.adobe.symposium2017.model.Publication;
import com.adobe.symposium2017.model.ScrollPosition;
import com.adobe.symposium2017.model.factory.EntityFactory;
import com.adobe.symposium2017.model.joins.CollectionElement;
import com.adobe.symposium2017.model.joins.UnversionedReference;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationFactory;
import com.adobe.symposium2017.operation.OperationManager;
import com.adobe.symposium2017.operation.OperationState;
import com.adobe.symposium2017.operation.download.ApplicationDownloadManager;
import com.adobe.symposium2017.operation.exceptions.OperationException;
import com.adobe.symposium2017.operation.refresh.EntityRefreshOperation;
import com.adobe.symposium2017.placeholder.peekaboo.PeekabooManager;
import com.adobe.symposium2017.signal.PropertyChange;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.signal.collection.ISignalingPagedChunk;
import com.adobe.symposium2017.utils.NetworkUtils;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;
import com.adobe.symposium2017.utils.factories.ViewFactory;
import com.adobe.symposium2017.webview.DpsCordovaWebViewFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * Drives one CollectionFragment. It loads the element its LoadAt names (refreshing a shell
 * publication or collection first, behind a splash screen with retry), builds the
 * CollectionContext, and then keeps entity controllers for the focus element and two neighbours
 * on each side: it places their views in the CollectionView, tells them their distance from the
 * focus and runs the memory/lifecycle pass over them.
 * <p>
 * A browse page shows the loaded collection element itself, which is then its scroll position's
 * only element and focus; otherwise its children are shown side by side and the scroll position
 * manager decides the focus. The focus article's view is tracked each time the focus moves to it.
 */
public class CollectionViewController implements CollectionView.Listener {
    /** Neighbours kept loaded on each side of the focus element. */
    private static final int WINDOW = 2;

    @Inject BackgroundExecutor _executor;
    @Inject EntityFactory _entityFactory;
    @Inject ViewFactory _viewFactory;
    @Inject ViewControllerFactory _controllerFactory;
    @Inject MemoryManager _memoryManager;
    @Inject ThreadUtils _threadUtils;
    @Inject MediaPlaybackManager _mediaManager;
    @Inject PeekabooManager _peekabooManager;
    @Inject NetworkUtils _networkUtils;
    @Inject EntitlementService _entitlementService;
    @Inject CollectionViewUtils _collectionViewUtils;
    @Inject ApplicationDownloadManager _applicationDownloadManager;
    @Inject AuthenticationModel _authenticationModel;
    @Inject DpsCordovaWebViewFactory _webViewFactory;
    @Inject PinManager _pinManager;
    @Inject OperationManager _operationManager;
    @Inject OperationFactory _operationFactory;

    private final CollectionActivity _activity;
    private final HudViewController _hudViewController;
    private final CollectionFragment _fragment;
    private final CollectionView _collectionView;
    private final LoadAt _loadAt;

    private final SparseArray<AbstractEntityViewController> _controllers = new SparseArray<>();
    private List<CollectionElement> _elements = Collections.emptyList();
    private int _focusIndex = 0;
    private Dimension _pageDimension = null;
    private CollectionContext _context = null;
    private SplashScreenView _splashScreenView = null;
    private volatile boolean _isLoading = false;
    private boolean _isBrowsePage = false;
    private boolean _isFragmentAdded = true;
    private boolean _isDestroyed = false;
    /** The focus element whose view was tracked last. */
    private CollectionElement _trackedFocus = null;

    public CollectionViewController(CollectionActivity activity, HudViewController hudViewController,
                                    CollectionFragment fragment, CollectionView collectionView, LoadAt loadAt) {
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _activity = activity;
        _hudViewController = hudViewController;
        _fragment = fragment;
        _collectionView = collectionView;
        _loadAt = loadAt;
        _collectionView.setListener(this);
        _memoryManager.getInvalidateReservedMemorySignal().add(_invalidateHandler);
        _memoryManager.getOutOfMemorySignal().add(_invalidateHandler);
        load();
    }

    public boolean isBrowsePage() {
        return _isBrowsePage;
    }

    /**
     * Starts loading the element in the background, unless it is loaded or loading.
     */
    private void load() {
        if (_isLoading || _context != null || _isDestroyed) {
            return;
        }
        _isLoading = true;
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    loadInBackground();
                } catch (Exception e) {
                    DpsLog.e(DpsLogCategory.VIEW_CONTROLLER, e, "Failed to load %s", _loadAt);
                } finally {
                    _isLoading = false;
                }
            }
        });
    }

    private void loadInBackground() {
        // Side-loaded and dev-server content brings its own publication and collection.
        final LoadAt.Type type = _loadAt.getType();
        CollectionElement element = type == LoadAt.Type.LOAD_VIA_SIDELOADING || type == LoadAt.Type.LOAD_VIA_PHONEGAP_SERVER
                ? _collectionViewUtils.getCollectionElementFromLoadAt(_loadAt) : null;
        UnversionedReference<Publication> publication = _collectionViewUtils.getPublicationFromLoadAt(_loadAt);
        if (publication == null) {
            publication = MainApplication.getPublication();
        }
        if (publication == null) {
            // First start: a shell publication from the settings, filled in by the refresh below.
            final SettingsService settings = _controllerFactory._settingsService;
            final Publication shell = _entityFactory.createPublication(settings.getProjectId(), settings.getPublicationHref());
            shell.backgroundPersist();
            publication = _entityFactory.getOrCreateUnversionedReference(shell.getEntityId(), shell);
            MainApplication.setPublication(publication);
        }
        if (publication.getCurrent().isShell() && !runOperation(_operationFactory.createEntityRefreshOperation(publication.getCurrent()))) {
            return;
        }

        CollectionElement drawerElement = _collectionViewUtils.getTopLevelCollectionElementFromLoadAt(_loadAt);
        if (drawerElement == null) {
            drawerElement = element != null ? element : publication.getCurrent().getTopLevelContent();
        }
        if (element == null) {
            element = _collectionViewUtils.getCollectionElementFromLoadAt(_loadAt);
        }
        if (element == null) {
            element = drawerElement;
        }
        if (!ensureRefreshed(drawerElement) || !ensureRefreshed(element)) {
            return;
        }
        if (type == LoadAt.Type.LOAD_VIA_ELEMENT_ID_DIRECT) {
            loadPagesUpToFocus(element);
        }

        final UnversionedReference<Publication> finalPublication = publication;
        final CollectionElement finalElement = element;
        final CollectionElement finalDrawerElement = drawerElement;
        _threadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setUp(finalElement, finalDrawerElement, finalPublication);
            }
        });
    }

    private boolean ensureRefreshed(CollectionElement element) {
        final Collection collection = (Collection) element.getContentElement();
        awaitRefreshUnderWay(collection);
        if (!BrowseViewController.needsRefresh(collection)) {
            return true;
        }
        final boolean refreshed = runOperation(collection.isSearch() ? _operationFactory.createSearchRefreshOperation(collection)
                : _operationFactory.createCollectionRefreshOperation(collection));
        // The element shows what the refresh found (e.g. the copy filtered by content visibility).
        if (element.getUnversionedReference() != null) {
            element.getUnversionedReference().update(true);
        }
        if (!refreshed) {
            return false;
        }
        // What it found may still be a shell (the filtered copy of a stored shell): that is
        // refreshed in turn.
        if (element.getContentElement() != collection) {
            return ensureRefreshed(element);
        }
        // A refresh of a filtered copy is not its EDS collection's operation, so a card's prefetch
        // that saw the shell meanwhile started its own refresh of the EDS collection. That one
        // replaces the leading chunk, and is awaited before the pages are loaded further or shown.
        awaitRefreshUnderWay(collection);
        return true;
    }

    /**
     * Waits for a refresh of the collection that is already under way, e.g. the prefetch of its card
     * (which refreshes a filtered collection's EDS collection), so the two do not build its pages at
     * the same time.
     */
    private static void awaitRefreshUnderWay(Collection collection) {
        final Collection owner = collection instanceof FilteredCollection ? ((FilteredCollection) collection).getEdsCollection() : collection;
        final Operation<?> running = owner.getCurrentStateChangingOperation();
        if (running instanceof EntityRefreshOperation) {
            try {
                running.waitForCompletion();
            } catch (InterruptedException | OperationException e) {
                DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, e, "Refresh of %s under way not awaited", collection.getName());
            }
        }
    }

    /**
     * A direct open names its focus by the element's scroll position (a tapped card, a navto
     * link). While the collection's loaded pages do not hold that element, the next page is loaded.
     */
    private void loadPagesUpToFocus(CollectionElement element) {
        final ScrollPosition position = element.getScrollPosition();
        final String name = position instanceof CollectionScrollPosition ? ((CollectionScrollPosition) position).getFocusEntityName() : null;
        final Collection collection = (Collection) element.getContentElement();
        while (name != null && NavigationController.findElement(collection, name) == null) {
            final ISignalingPagedChunk chunk = collection.getLeadingChunk();
            if (chunk == null || chunk.isComplete() || chunk.getNextPage() == null) {
                return;
            }
            DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "Loading the next page of %s to find %s", collection.getName(), name);
            final Operation<?> operation = _operationFactory.createCollectionLoadMoreElementsOperation(chunk, ISignalingPagedChunk.LoadMoreOption.NEXT);
            operation.run();
            if (operation.getState() != OperationState.COMPLETED) {
                return;
            }
        }
    }

    /**
     * Runs the operation on this background thread while the splash screen shows its progress.
     *
     * @return true when it completed; otherwise the splash screen shows the failure and retry.
     */
    private boolean runOperation(final Operation operation) {
        _threadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showSplashScreen().setOperation(operation, null);
            }
        });
        operation.run();
        if (operation.getState() == OperationState.COMPLETED) {
            return true;
        }
        DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "Loading %s failed: %s", _loadAt, operation.getThrowable());
        _threadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showSplashScreen().setThrowable(operation.getThrowable());
            }
        });
        return false;
    }

    private SplashScreenView showSplashScreen() {
        if (_splashScreenView == null) {
            _splashScreenView = _viewFactory.createSplashScreenView(_activity, _collectionView);
            _collectionView.addView(_splashScreenView);
        }
        _splashScreenView.setVisibility(android.view.View.VISIBLE);
        return _splashScreenView;
    }

    private void setUp(CollectionElement element, CollectionElement drawerElement, UnversionedReference<Publication> publication) {
        if (_isDestroyed) {
            return;
        }
        if (_splashScreenView != null) {
            _collectionView.removeView(_splashScreenView);
            _splashScreenView = null;
        }
        final LoadAt.Type type = _loadAt.getType();
        final boolean isDirectOpenTo = type == LoadAt.Type.LOAD_VIA_ELEMENT_ID_DIRECT || type == LoadAt.Type.LOAD_VIA_SEARCH_RESULT;
        _context = _controllerFactory.createCollectionContext(_activity, _hudViewController, element, publication,
                drawerElement, _fragment, _applicationDownloadManager, isDirectOpenTo);
        // A top level LoadAt made from a context is the drawer's restart, which names its entry by
        // the scroll position: the children are shown there. The launcher's and the update's show
        // the browse page.
        _isBrowsePage = (type == LoadAt.Type.LOAD_VIA_TOP_LEVEL_CONTENT && _loadAt.getTopLevelCollectionElementId() == null
                || type == LoadAt.Type.LOAD_VIA_FIND_ELEMENT)
                && _context.getCollection().getOpenTo() == Collection.OpenTo.BROWSE_PAGE;
        DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "CollectionViewController(%x) showing %s as %s", hashCode(),
                _context.getCollection().getName(), _isBrowsePage ? "browse page" : "content view");

        if (_isBrowsePage) {
            // Before the fragment hands the context on, where a pending link may act on it.
            focusBrowsePage();
        }
        _fragment.setCollectionContext(_context);
        if (_isBrowsePage) {
            _elements = Collections.singletonList(element);
            _focusIndex = 0;
        } else {
            final CollectionScrollPosition position = _context.getScrollPositionManager().getScrollPosition();
            _elements = new ArrayList<>(position.getViewableElements());
            _focusIndex = position.getFocusIndex();
        }
        _context.getScrollPositionManager().getPositionChangedSignal().add(_positionChangedHandler);
        _collectionView.setPageCount(_elements.size());
        _collectionView.scrollToPage(_focusIndex, false);
        updateControllers();
    }

    private final Signal.Handler<PropertyChange<CollectionScrollPositionManager>> _positionChangedHandler =
            new Signal.Handler<PropertyChange<CollectionScrollPositionManager>>() {
        @Override
        public void onDispatch(final PropertyChange<CollectionScrollPositionManager> change) {
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (_isDestroyed) {
                        return;
                    }
                    if (_isBrowsePage) {
                        // e.g. a page of cards loaded: the manager moved the focus to a child.
                        // Once the fragment is replaced, the collection element's position
                        // belongs to the fragment that replaced it.
                        if (_isFragmentAdded) {
                            focusBrowsePage();
                        }
                        return;
                    }
                    final CollectionScrollPosition position = (CollectionScrollPosition) change.getNewValue();
                    _elements = new ArrayList<>(position.getViewableElements());
                    _focusIndex = Math.max(0, Math.min(position.getFocusIndex(), _elements.size() - 1));
                    _collectionView.setPageCount(_elements.size());
                    final NavigationController.ScrollDescriptor descriptor = change.getOrigin() instanceof NavigationController.ScrollDescriptor
                            ? (NavigationController.ScrollDescriptor) change.getOrigin() : null;
                    if (descriptor == null || descriptor.getSource() != _collectionView) {
                        _collectionView.scrollToPage(_focusIndex, descriptor != null && descriptor.isAnimated());
                    }
                    updateControllers();
                }
            });
        }
    };

    /**
     * Gives the browse page's scroll position its own collection element as the only element and
     * focus, so what acts on the element in focus (sharing, refresh, the drawer's selection) acts
     * on the collection shown.
     */
    private void focusBrowsePage() {
        final CollectionScrollPositionManager manager = _context.getScrollPositionManager();
        final CollectionScrollPosition position = manager.getScrollPosition();
        final CollectionElement element = _context.getCollectionElement();
        if (position.getFocusElement() != element) {
            manager.setScrollPosition(new CollectionScrollPosition(0, 0, 0, element.getContentElement().getName(),
                    position.getChunk(), Collections.singletonList(element)), new NavigationController.ScrollDescriptor(_collectionView, false), false, true);
        }
    }

    /**
     * Retry of a failed load, or a new lifecycle pass after the windows were invalidated.
     */
    private final Signal.Handler<Void> _invalidateHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void data) {
            if (_context == null) {
                load();
            } else {
                updateControllers();
            }
        }
    };

    @Override
    public void onPageSizeChanged(int width, int height) {
        _pageDimension = new Dimension(width, height);
        for (int i = 0; i < _controllers.size(); i++) {
            _controllers.valueAt(i).setMaxDimensions(_pageDimension, _controllers.keyAt(i));
        }
    }

    /**
     * The user swiped to another page.
     */
    @Override
    public void onFocusIndexChanged(int index) {
        if (_context == null || _isBrowsePage || index == _focusIndex || index < 0 || index >= _elements.size()) {
            return;
        }
        final AbstractEntityViewController next = _controllers.get(index);
        if (next != null) {
            next.updateFlattenedArticlePosition(index - _focusIndex);
        }
        _context.getScrollPositionManager().setScrollPosition(_elements.get(index),
                new NavigationController.ScrollDescriptor(_collectionView, false), true);
    }

    /**
     * Loads the controllers of the window around the focus, unloads the others, and runs the
     * lifecycle pass nearest first.
     */
    private void updateControllers() {
        if (_context == null || _isDestroyed) {
            return;
        }
        final int first = Math.max(0, _focusIndex - WINDOW);
        final int last = Math.min(_elements.size() - 1, _focusIndex + WINDOW);

        for (int i = _controllers.size() - 1; i >= 0; i--) {
            final int index = _controllers.keyAt(i);
            final AbstractEntityViewController controller = _controllers.valueAt(i);
            if (index < first || index > last || controller.getCollectionElement() != _elements.get(index)) {
                _controllers.removeAt(i);
                _collectionView.removeView(controller.getView());
                controller.unloadController();
                _peekabooManager.remove(controller);
            }
        }

        for (int index = first; index <= last; index++) {
            final int distance = index - _focusIndex;
            AbstractEntityViewController controller = _controllers.get(index);
            if (controller == null) {
                controller = _controllerFactory.createEntityViewController(_context, _elements.get(index), distance, index, distance == 0, false);
                _controllers.put(index, controller);
                _collectionView.addView(controller.getView(), 0);
            }
            controller.setMaxDimensions(_pageDimension, index);
            controller.setFragmentAdded(_isFragmentAdded);
            controller.setDistanceFromFocusCollectionElement(distance, distance == 0);
        }

        _memoryManager.startMemoryPass();
        try {
            for (int step = 0; step <= WINDOW; step++) {
                for (int sign = 1; sign >= -1; sign -= 2) {
                    final int distance = step * sign;
                    final AbstractEntityViewController controller = _controllers.get(_focusIndex + distance);
                    if (controller == null || (step == 0 && sign < 0)) {
                        continue;
                    }
                    final WindowLocation location = windowLocation(distance);
                    controller.onLifecycleUpdateStarting();
                    final boolean fits = controller.addMemoryEstimate(location);
                    final IContentLifecycle.LifecycleState state = fits || distance == 0
                            ? location.getLifecycleState() : IContentLifecycle.LifecycleState.OUTSIDE;
                    controller.setContentLifecycle(location, state);
                    _peekabooManager.setWindow(_collectionView, controller, location, state, _elements.size());
                }
            }
        } finally {
            _memoryManager.endMemoryPass();
        }

        final CollectionElement focus = _elements.isEmpty() ? null : _elements.get(_focusIndex);
        if (focus != _trackedFocus) {
            _trackedFocus = focus;
            if (focus != null && focus.getContentElement() instanceof Article) {
                _controllerFactory._articleEvents.trackView(focus);
            }
        }
    }

    private static WindowLocation windowLocation(int distance) {
        switch (distance) {
            case 0: return WindowLocation.IN_VIEW;
            case 1: return WindowLocation.NEAR_RIGHT;
            case -1: return WindowLocation.NEAR_LEFT;
            case 2: return WindowLocation.FAR_RIGHT;
            default: return WindowLocation.FAR_LEFT;
        }
    }

    public void setFragmentAdded(boolean isFragmentAdded) {
        _isFragmentAdded = isFragmentAdded;
        for (int i = 0; i < _controllers.size(); i++) {
            _controllers.valueAt(i).setFragmentAdded(isFragmentAdded);
        }
    }

    public void onDestroy() {
        _isDestroyed = true;
        _memoryManager.getInvalidateReservedMemorySignal().remove(_invalidateHandler);
        _memoryManager.getOutOfMemorySignal().remove(_invalidateHandler);
        if (_context != null) {
            _context.getScrollPositionManager().getPositionChangedSignal().remove(_positionChangedHandler);
        }
        for (int i = 0; i < _controllers.size(); i++) {
            _controllers.valueAt(i).unloadController();
        }
        _controllers.clear();
        _peekabooManager.remove(_collectionView);
    }
}
