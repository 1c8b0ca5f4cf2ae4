/*
 * Bundles the collaborators that the collection activity and its fragment share for one displayed
 * collection. The constructor stores the objects passed in and then builds the per-collection
 * services in dependency order: first the binding service, then the scroll position manager, then
 * a download manager that takes the scroll position manager and is registered with the
 * application-wide download manager, and last the back stack and navigation controller. Callers
 * reach these services through getters and get cached overlay view models through getOverlay.
 * onDestroy must be called to unregister and tear down the download and scroll managers.
 */
package com.adobe.symposium2017.collectionview;

import com.adobe.symposium2017.articlemodel.Dimension;
import com.adobe.symposium2017.articlemodel.Overlay;
import com.adobe.symposium2017.articlemodel.VideoOverlay;
import com.adobe.symposium2017.collectionview.controller.BackStackManager;
import com.adobe.symposium2017.collectionview.controller.CollectionScrollPositionManager;
import com.adobe.symposium2017.collectionview.controller.HudViewController;
import com.adobe.symposium2017.collectionview.controller.NavigationController;
import com.adobe.symposium2017.collectionview.controller.ViewControllerFactory;
import com.adobe.symposium2017.collectionview.model.AbstractContentViewModel;
import com.adobe.symposium2017.collectionview.model.VideoOverlayViewModel;
import com.adobe.symposium2017.collectionview.paywall.MeteringDwellManager;
import com.adobe.symposium2017.content.overlays.binding.OverlayBindingActionService;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.Publication;
import com.adobe.symposium2017.model.joins.CollectionElement;
import com.adobe.symposium2017.model.joins.UnversionedReference;
import com.adobe.symposium2017.operation.download.ApplicationDownloadManager;
import com.adobe.symposium2017.operation.download.CollectionDownloadManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Holder for objects needed to be shared between controllers in both {@link CollectionActivity} and {@link CollectionFragment}
 */
public class CollectionContext {

    private final CollectionActivity _activity;
    private final HudViewController _hudViewController;
    private final CollectionElement _collectionElement;
    private final Collection _displayedCollection;
    private final UnversionedReference<Publication> _publication;
    private final CollectionElement _drawerCollectionElement;
    private final CollectionFragment _fragment;
    private final OverlayBindingActionService _bindingService;
    private final CollectionScrollPositionManager _scrollPositionManager;
    private final CollectionDownloadManager _collectionDownloadManager;
    private final ApplicationDownloadManager _applicationDownloadManager;
    private final BackStackManager _backStackManager;
    private final NavigationController _navController;

    private final MeteringDwellManager _meteringDwellManager;

    /**
     * Caches one view model per overlay, so repeated lookups return the same instance. Keys are
     * compared with the overlay's equals and hashCode. Access is guarded by synchronizing on the
     * map itself, and entries are only ever added, never removed.
     */
    private final Map<Overlay, AbstractContentViewModel<?>> _currentOverlays = new HashMap<>();

    /** Currently targeted content dimension */
    private Dimension _targetDimension = null;

    /**
     * The collection element's content element must be a Collection, because it is cast three
     * times here; any other type throws ClassCastException. The scroll position manager is created
     * before the download and metering managers because both take it as an argument.
     */
    public CollectionContext(final CollectionActivity activity,
                             final HudViewController hudViewController,
                             final CollectionElement collectionElement,
                             final UnversionedReference<Publication> publication,
                             final CollectionElement drawerCollectionElement,
                             final CollectionFragment fragment,
                             final ApplicationDownloadManager applicationDownloadManager,
                             final ViewControllerFactory controllerFactory,
                             final boolean isDirectOpenTo) {
        _activity = activity;
        _hudViewController = hudViewController;
        _collectionElement = collectionElement;
        // Captured once here, whereas getCollection rereads the element on every call.
        _displayedCollection = (Collection) collectionElement.getContentElement();
        _publication = publication;
        _drawerCollectionElement = drawerCollectionElement;
        _fragment = fragment;

        _bindingService = controllerFactory.createOverlayBindingActionService(fragment);

        // Uses collection-fragment mode and passes isDirectOpenTo through unchanged.
        _scrollPositionManager = controllerFactory.createCollectionScrollPositionManager(_collectionElement, (Collection) _collectionElement.getContentElement(), CollectionScrollPositionManager.ScrollPositionManagerMode.COLLECTION_FRAGMENT, isDirectOpenTo);

        _collectionDownloadManager = controllerFactory.createCollectionDownloadManager((Collection) collectionElement.getContentElement(), _scrollPositionManager);

        _applicationDownloadManager = applicationDownloadManager;
        // This registration is undone in onDestroy; until then the application-wide manager keeps
        // a reference to this collection's manager.
        _applicationDownloadManager.addFragmentDownloadManager(_collectionDownloadManager);

        _backStackManager = new BackStackManager();
        _navController = new NavigationController(_backStackManager);

        // Both calls receive this context while it is still being built. At this point
        // _meteringDwellManager is still null, so getMeteringDwellManager returns null if either
        // of them calls it.
        _bindingService.postConstruct(this);
        _navController.postConstruct(this);

        // Created last and given this context, so every other field is already assigned when it
        // receives it.
        _meteringDwellManager =  controllerFactory.createMeteringDwellManager(this, _scrollPositionManager);
    }

    public CollectionActivity getActivity() {
        return _activity;
    }

    public CollectionFragment getFragment() {
        return _fragment;
    }

    public OverlayBindingActionService getOverlayBindingActionService() {
        return _bindingService;
    }

    public CollectionDownloadManager getCollectionDownloadManager() {
        return _collectionDownloadManager;
    }

    public NavigationController getNavigationController() {
        return _navController;
    }

    public MeteringDwellManager getMeteringDwellManager() {
        return _meteringDwellManager;
    }

    public CollectionScrollPositionManager getScrollPositionManager() {
        return _scrollPositionManager;
    }

    public CollectionElement getCollectionElement() {
        return _collectionElement;
    }

    public Collection getCollection() {
        // Reads and casts the content element again on each call, so it returns whatever the
        // element holds now, unlike getDisplayedCollection.
        return (Collection) _collectionElement.getContentElement();
    }

    public Collection getDisplayedCollection() {
        return _displayedCollection;
    }

    public UnversionedReference<Publication> getPublication() {
        return _publication;
    }

    public CollectionElement getDrawerCollectionElement() {
        return _drawerCollectionElement;
    }

    public Collection getDrawerCollection() {
        // Throws ClassCastException if the drawer element's content is not a Collection.
        return (Collection) _drawerCollectionElement.getContentElement();
    }

    public HudViewController getHudViewController() {
        return _hudViewController;
    }

    /**
     * Return the CollectionElement representing the content in focus
     * @return the CollectionElement
     */
    public CollectionElement getCollectionElementInFocus() {
        // Delegates to the scroll position manager, so the result follows whatever position that
        // manager currently holds.
        return _scrollPositionManager.getScrollPosition().getFocusElement();
    }

    /**
     * Set the target content dimension
     * @param dim - the dimension
     */
    public void setTargetDimension(final Dimension dim) {
        _targetDimension = dim;
    }

    /**
     * Retrieve an AbstractContentViewModel for a specific Overlay
     * @param collectionContext - the current CollectionContext
     * @param dynamicContentContext - the DynamicContentContext for this overlay
     * @param overlay - the Overlay
     * @return the view model, or null if the overlay is not a video overlay
     */
    public AbstractContentViewModel<?> getOverlay(final CollectionContext collectionContext, final DynamicContentContext dynamicContentContext, final Overlay overlay) {

        // Locking on the map makes the check-then-create sequence atomic, so two threads asking
        // for the same overlay share one view model.
        synchronized (_currentOverlays) {
            AbstractContentViewModel<?> viewModel = _currentOverlays.get(overlay);
            if (viewModel == null) {

                // Only video overlays get a view model. Any other type returns null without being
                // cached, so every later call for that overlay repeats this check.
                if (overlay instanceof VideoOverlay) {
                     final VideoOverlay videoOverlay = (VideoOverlay)overlay;
                    // The view model is bound to the collection element of the context passed in
                    // as an argument, which need not be this one.
                    viewModel = new VideoOverlayViewModel(videoOverlay, dynamicContentContext.getDynamicContent(), collectionContext.getCollectionElement());
                }
                else
                    return null;

                _currentOverlays.put(overlay, viewModel);
            }
            return viewModel;
        }
    }

    public void onDestroy() {
        // Purges the collection download manager, then unregisters it from the application-wide
        // manager it was added to in the constructor, then shuts down the scroll position manager.
        _collectionDownloadManager.purgeAndDestroy();
        _applicationDownloadManager.removeFragmentDownloadManager(_collectionDownloadManager);
        _scrollPositionManager.onDestroy();
    }

    /**
     * Short cut for checking if the current element is at the top of the tree
     *
     * @return true if the current collection element is the same as the drawer collection element,false otherwise
     */
    public boolean isTopLevelElement(){
        // Compares by reference, so an equal but distinct element counts as not top level; a
        // context built with the same object for both elements returns true.
        return (_drawerCollectionElement == _collectionElement);
    }
}
