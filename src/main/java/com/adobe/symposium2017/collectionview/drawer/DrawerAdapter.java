/*
 * Builds and maintains the flat list of navigation drawer entries for a RecyclerView, mapping each
 * entry to one of three view layouts: menu text, divider or branding image. The list is built from
 * the drawer collection's leading chunk, followed by fixed entries for sign-in, settings and a
 * test screen. It stays current through handlers subscribed to signals from the top-level
 * collection element, its reference, the drawer collection, its chunk list, the leading chunk, the
 * authentication model and the publication. Most of these handlers post the shared `_updateDrawer`
 * runnable to the UI thread, which rebuilds the items and recomputes the selection.
 * `setCollectionContext` attaches collection content, and `onDestroy` removes the subscriptions.
 * Extra pages of elements are fetched on the executor, one request at a time, until the leading
 * chunk is complete.
 */
package com.adobe.symposium2017.collectionview.drawer;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.auth.AuthenticationModel;
import com.adobe.symposium2017.chrome.ChromeCustomization;
import com.adobe.symposium2017.chrome.ChromeDrawerDivider;
import com.adobe.symposium2017.chrome.ChromeView;
import com.adobe.symposium2017.chrome.ChromeViewType;
import com.adobe.symposium2017.chrome.DrawerMenuItemView;
import com.adobe.symposium2017.collectionview.CollectionActivity;
import com.adobe.symposium2017.collectionview.CollectionContext;
import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.entitlement.EdgeAuthToken;
import com.adobe.symposium2017.entitlement.EntitlementHelper;
import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.model.ChunkElementsAddedData;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.ContentElement;
import com.adobe.symposium2017.model.IChunkList;
import com.adobe.symposium2017.model.Publication;
import com.adobe.symposium2017.model.joins.CollectionElement;
import com.adobe.symposium2017.model.joins.UnversionedReference;
import com.adobe.symposium2017.operation.OperationState;
import com.adobe.symposium2017.operation.collection.CollectionLoadMoreElementsOperation;
import com.adobe.symposium2017.operation.exceptions.OperationException;
import com.adobe.symposium2017.operation.update.EntityUpdateCheckOperation;
import com.adobe.symposium2017.signal.PropertyChange;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.signal.collection.ISignalingPagedChunk;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Class that holds a list of drawer menu items. Each item can be one of several possible
 * DrawerItemHolder view types.
 */
public class DrawerAdapter extends RecyclerView.Adapter<DrawerItemHolder> {

    /**
     * Starts true so a branding entry is offered; set false when Glide fails to load the logo, and
     * set true again when the publication's logo changes.
     */
    private boolean _showBrandImage = true;
    private final Context _context;
    /**
     * Cleared and refilled by `updateList`; adapter positions index straight into it for binding,
     * view type and item count.
     */
    private final List<DrawerMenuItem> _drawerItems;
    /**
     * Ensures at most one background load-more task is queued: `compareAndSet(false, true)` claims
     * the slot, and the background task sets it back to false when it ends.
     */
    private final AtomicBoolean _isLoadMoreRequested = new AtomicBoolean(false);
    private final SettingsService _settingsService;
    /**
     * Runs the paged element loads and the logo URL and token lookup off the UI thread.
     */
    private final Executor _executor;
    private final ThreadUtils _threadUtils;
    /**
     * Set each time a branding view holder is created; `refreshBrandImage` loads the logo into
     * whichever view was stored last.
     */
    private ImageView _brandImage;

    /////////////////////////////////////////////////////////////////
    //region Fields related to collection context

    // The collection context for which the drawer is being created.
    private CollectionContext _collectionContext;

    // The leading chunk for the collection displayed in the drawer.
    private ISignalingPagedChunk _leadingChunk = null;

    // The collection element representing the top level collection whose articles are being
    // displayed in the drawer
    private CollectionElement _topLevelCollectionElement;

    // Selector that handles selection of collection elements
    private final Selector<CollectionElement> _selector;

    // The validity of drawer items is dependent on these objects
    private final AuthenticationModel _authModel;
    /**
     * Decides whether the sign-in entry is hidden and styles every created view and the drawer
     * container.
     */
    private final ChromeCustomization _chromeCustomization;
    private final EntitlementHelper _entitlementHelper;

    /**
     * Only a `scrollPosition` change on the top-level element is acted on, and it moves the
     * highlighted entry without rebuilding the list.
     */
    private final Signal.Handler<List<PropertyChange<CollectionElement>>> _collectionElementChangeHandler =
            new Signal.Handler<List<PropertyChange<CollectionElement>>>() {
        @Override
        public void onDispatch(List<PropertyChange<CollectionElement>> data) {
            for (PropertyChange<CollectionElement> change : data) {
                if (change.getPropertyName().equals("scrollPosition")) {
                    // Reflect the selected article in the drawer
                    updateSelection();
                }
            }
        }
    };

    /**
     * A `currentVersion` change on the top-level reference means the drawer's content changed, so
     * a full rebuild is posted to the UI thread.
     */
    private final Signal.Handler<List<PropertyChange<UnversionedReference<ContentElement>>>> _referenceChangedHandler =
            new Signal.Handler<List<PropertyChange<UnversionedReference<ContentElement>>>>() {
        @Override
        public void onDispatch(List<PropertyChange<UnversionedReference<ContentElement>>> data) {
            for (PropertyChange<UnversionedReference<ContentElement>> change : data) {
                if (change.getPropertyName().equals("currentVersion")) {
                    _threadUtils.runOnUiThread(_updateDrawer);
                }
            }
        }
    };

    /**
     * Shared refresh step: rebuild the items, then recompute the selection. The constructor and
     * `setCollectionContext` run it directly, while signal handlers post it through
     * `runOnUiThread`.
     */
    private final Runnable _updateDrawer = new Runnable() {
        @Override
        public void run() {
            updateList();
            updateSelection();
        }
    };

    /**
     * A change to the drawer collection's `chunks` property triggers a full rebuild.
     */
    private final Signal.Handler<List<PropertyChange<Collection>>> _collectionChangeHandler =
            new Signal.Handler<List<PropertyChange<Collection>>>() {
        @Override
        public void onDispatch(List<PropertyChange<Collection>> data) {
            for (PropertyChange<Collection> change : data) {
                if (change.getPropertyName().equals("chunks")) {
                    _threadUtils.runOnUiThread(_updateDrawer);
                }
            }
        }
    };

    /**
     * Both flags trigger a rebuild: `hasAuthentication` decides whether the sign-in entry appears,
     * and `isSignedIn` decides whether it reads sign in or sign out.
     */
    private final Signal.Handler<List<PropertyChange<AuthenticationModel>>> _authChangeHandler =
            new Signal.Handler<List<PropertyChange<AuthenticationModel>>>() {
        @Override
        public void onDispatch(List<PropertyChange<AuthenticationModel>> data) {
            for (PropertyChange<AuthenticationModel> change : data) {
                if ("hasAuthentication".equals(change.getPropertyName())) {
                    _threadUtils.runOnUiThread(_updateDrawer);
                } else if ("isSignedIn".equals(change.getPropertyName())) {
                    _threadUtils.runOnUiThread(_updateDrawer);

                    // The field is read under the adapter lock because `setCollectionContext`
                    // writes it under the same lock; the visibility check then runs on the local
                    // copy, outside the lock.
                    CollectionElement topLevelCollectionElement;
                    synchronized (DrawerAdapter.this) {
                        topLevelCollectionElement = _topLevelCollectionElement;
                    }

                    // The authentication state can affect the drawer contents, so recheck the
                    // visibility status if it's relevant.
                    if (topLevelCollectionElement != null && topLevelCollectionElement
                            .getUnversionedReference()
                            .shouldTryAutoVisibilityUpdate()) {
                        // Runs on the dispatching thread and blocks it until the visibility check
                        // finishes; any resulting change arrives later through
                        // `_referenceChangedHandler`.
                        updateCollectionVisibility();
                    }
                }
            }
        }
    };

    /**
     * Any elements appended to the current leading chunk trigger a rebuild.
     */
    private final Signal.Handler<ChunkElementsAddedData> _elementsAddedHandler =
            new Signal.Handler<ChunkElementsAddedData>() {
        @Override
        public void onDispatch(ChunkElementsAddedData data) {
            // Update the drawer to reflect the changes in the leading chunk
            _threadUtils.runOnUiThread(_updateDrawer);
        }
    };

    /**
     * When chunks merge, the leading chunk object can be replaced. This moves the elements-added
     * subscription to the replacement. For example, if leading chunk A merges into B, the handler
     * is removed from A, `_leadingChunk` becomes B, and the handler is added to B. Merges that do
     * not involve the leading chunk are ignored.
     */
    private final Signal.Handler<PropertyChange<IChunkList>> _chunkMergedHandler =
            new Signal.Handler<PropertyChange<IChunkList>>() {
        @Override
        public void onDispatch(PropertyChange<IChunkList> change) {
            ISignalingPagedChunk oldChunk = (ISignalingPagedChunk) change.getOldValue();
            ISignalingPagedChunk newChunk = (ISignalingPagedChunk) change.getNewValue();

            // If the old chunk is the current leading chunk, update our reference to the leading
            // chunk as it has changed.
            synchronized (DrawerAdapter.this) {
                // Reference comparison, so only the exact chunk instance being tracked is swapped.
                if (_leadingChunk == oldChunk) {
                    _leadingChunk.getElementsAddedSignal().remove(_elementsAddedHandler);
                    _leadingChunk = newChunk;
                    _leadingChunk.getElementsAddedSignal().add(_elementsAddedHandler);
                }
            }
        }
    };

    /**
     * Subscribed only when a branding holder is created; a logo change re-enables branding and
     * reloads the image.
     */
    private Signal.Handler<List<PropertyChange<Publication>>> _publicationChangeHandler =
            new Signal.Handler<List<PropertyChange<Publication>>>() {
        @Override
        public void onDispatch(List<PropertyChange<Publication>> data) {
            for (PropertyChange<Publication> change : data) {
                if (change.getPropertyName().equals("logo")) {
                    _showBrandImage = true;
                    refreshBrandImage();
                }
            }
        }
    };

    //endregion

    public DrawerAdapter(final Context context,
                         final ThreadUtils threadUtils,
                         final SignalFactory signalFactory,
                         final AuthenticationModel authModel,
                         final SettingsService settingsService,
                         final Executor executor,
                         final ChromeCustomization chromeCustomization,
                         final EntitlementHelper entitlementHelper) {
        // `_topLevelCollectionElement` and `_collectionContext` start null, so the first build
        // yields only the fixed entries.
        _context = context;
        _topLevelCollectionElement = null;
        _threadUtils = threadUtils;
        _selector = new Selector<>(signalFactory);
        _drawerItems = new ArrayList<>();
        _collectionContext = null;

        _authModel = authModel;
        // Subscribed at construction, before any collection context exists, so the sign-in entry
        // tracks authentication from the start.
        _authModel.getChangedSignal().add(_authChangeHandler);
        _settingsService = settingsService;
        _executor = executor;
        _chromeCustomization = chromeCustomization;
        _entitlementHelper = entitlementHelper;

        // The initial list is a divider, an optional sign-in entry, settings, and the test entry
        // in performance builds.
        _updateDrawer.run();
    }

    /**
     * Setup the adapter for the given collectionContext. Add signal handlers for relevant signals.
     */
    public void setCollectionContext(final CollectionContext collectionContext) {
        // This write happens outside the lock, while the top-level element below is assigned
        // inside it, matching the synchronized reads in the auth handler and
        // `updateCollectionVisibility`.
        _collectionContext = collectionContext;

        synchronized (this) {
            // Get the "drawer" collection element from the collection context. This is the top level
            // collection element for browsing article elements.
            _topLevelCollectionElement = collectionContext.getDrawerCollectionElement();
            // Subscriptions added here must be matched by the removals in `onDestroy`; calling
            // this twice would subscribe the same handlers again.
            _topLevelCollectionElement.getChangedSignal().add(_collectionElementChangeHandler);
            _topLevelCollectionElement.getUnversionedReference().getChangedSignal().add(_referenceChangedHandler);
        }

        // The collection-level subscriptions cover both `chunks` property changes and chunk
        // merges, so rebuilds and the leading-chunk swap both follow the collection.
        _collectionContext.getDrawerCollection().getChangedSignal().add(_collectionChangeHandler);
        _collectionContext.getDrawerCollection().getChunks().getChunkMergedSignal().add(_chunkMergedHandler);

        // Save the leading chunk and add a handler for the elements-added signal.
        _leadingChunk = _collectionContext.getDrawerCollection().getLeadingChunk();
        // This handler is moved to any replacement chunk by `_chunkMergedHandler`.
        _leadingChunk.getElementsAddedSignal().add(_elementsAddedHandler);

        // Rebuild now that collection content is available.
        _updateDrawer.run();

        // Set up proactive loading of additional elements in the collection.
        loadMoreElementsIfNecessary();
    }

    /**
     * Detach the adapter from the activity. Remove any signal handlers that can cause this
     * adapter to stick around after the activity is destroyed.
     */
    public void onDestroy() {
        // Collection handlers exist only after `setCollectionContext`, so they are removed only
        // when a context is set; the auth handler is removed in every case.
        if (_collectionContext != null) {
            synchronized (this) {
                if (_topLevelCollectionElement != null) {
                    _topLevelCollectionElement.getChangedSignal().remove(_collectionElementChangeHandler);
                    _topLevelCollectionElement.getUnversionedReference().getChangedSignal().remove(_referenceChangedHandler);
                }
            }
            _collectionContext.getDrawerCollection().getChangedSignal().remove(_collectionChangeHandler);
            _collectionContext.getDrawerCollection().getChunks().getChunkMergedSignal().remove(_chunkMergedHandler);
            // `_leadingChunk` may by now be a chunk swapped in by the merge handler, so the
            // removal targets the chunk currently holding the handler.
            _leadingChunk.getElementsAddedSignal().remove(_elementsAddedHandler);
            final Publication publication = _collectionContext.getPublication().getCurrent();
            publication.getChangedSignal().remove(_publicationChangeHandler);
        }
        _authModel.getChangedSignal().remove(_authChangeHandler);
    }

    /**
     * Refresh the drawer menu item list based on the current state of the collection.
     */
    private synchronized void updateList() {
        // Synchronized and cleared first, so each call produces the whole list from scratch and
        // concurrent rebuilds don't interleave.
        _drawerItems.clear();
        if (_collectionContext != null) {
            final Collection collection = _collectionContext.getDrawerCollection();
            if (collection.isShell()) {
                // The top level collection is just a shell (no linked chunks), so don't display
                // the usual collection browsing menu and leave the list empty.
                notifyDataSetChanged();
                return;
            }
            // Reads the leading chunk directly from the collection rather than from
            // `_leadingChunk`.
            final ISignalingPagedChunk elements = collection.getLeadingChunk();
            final Publication publication = _collectionContext.getPublication().getCurrent();

            // Branding needs the flag and a non-null, non-empty logo href; when shown, it is
            // always followed by a divider.
            if (_showBrandImage && publication.getLogoHref() != null && !publication.getLogoHref().isEmpty()) {
                _drawerItems.add(new DrawerMenuItem(DrawerMenuItem.ItemType.BRANDING_IMAGE, publication.getLogoHref()));
                _drawerItems.add(new DrawerMenuItem(DrawerMenuItem.ItemType.DIVIDER));
            }

            if (elements != null) {
                // Add the collections and the articles that are not hidden from the browse page
                final ArrayList<CollectionElement> viewableElements = new ArrayList<>(elements.getViewableElements());
                // Articles flagged `hideFromBrowsePage` are skipped, collections are always added,
                // and other content types are dropped. For example, article A, hidden article H
                // and collection C with a logo present yield branding, divider, A, C, divider,
                // then the fixed entries.
                for (final CollectionElement element : viewableElements) {
                    final ContentElement<?> contentElement = element.getContentElement();
                    if (contentElement instanceof Article) {
                        Article article = (Article) contentElement;
                        if (!article.hideFromBrowsePage()) {
                            _drawerItems.add(new DrawerMenuItem(DrawerMenuItem.ItemType.COLLECTION_ELEMENT, element));
                        }
                    } else if (contentElement instanceof Collection) {
                        _drawerItems.add(new DrawerMenuItem(DrawerMenuItem.ItemType.COLLECTION_ELEMENT, element));
                    }
                }
            }
        }

        // Add a divider between the list of articles and non-article items
        _drawerItems.add(new DrawerMenuItem(DrawerMenuItem.ItemType.DIVIDER));

        // Add the Sign out button if needed
        if (_authModel.hasAuthentication() && !_chromeCustomization.shouldHideAuthenticationFromDrawer()) {
            // The authentication model is stored as the extra so the holder can choose the sign-in
            // or sign-out label.
            _drawerItems.add(new DrawerMenuItem(DrawerMenuItem.ItemType.SIGN_IN, _authModel));
        }

        // Add the settings button
        _drawerItems.add(new DrawerMenuItem(DrawerMenuItem.ItemType.SETTINGS));

        // The test screen is offered in the builds that have the performance menu
        if (MainApplication.isPerformance()) {
            // Test entry appended last, after settings.
            _drawerItems.add(new DrawerMenuItem(DrawerMenuItem.ItemType.TEST_ACTIVITY));
        }

        // Also reached on the empty-list path for shells, so the view is always told about the
        // rebuild.
        notifyDataSetChanged();
    }

    /** Refresh the status of the visibility of the top level collection and wait for it to finish.
     * If the status changes, an UnversionedReference's Change signal will tell outsiders to refresh.
     */
    private void updateCollectionVisibility() {
        // Any failure, including a null element, is logged under the network category and
        // swallowed, so the auth handler continues.
        try {
            CollectionElement topLevelCollectionElement;
            synchronized (this) {
                topLevelCollectionElement = _topLevelCollectionElement;
            }

            // `waitForCompletion` blocks the calling thread until the visibility check ends.
            final EntityUpdateCheckOperation op = topLevelCollectionElement
                    .getUnversionedReference()
                    .checkForVisibility();
            op.waitForCompletion();
        } catch (final Exception e) {
            DpsLog.e(DpsLogCategory.NETWORK, e, "Failed to check for visibility");
        }
    }

    /**
     * View types 0, 1 and 2 come from `getItemViewType`; any other value leaves the holder null.
     */
    @Override
    public DrawerItemHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        DrawerItemHolder holder = null;
        // The drawer container is looked up from the root view and registered for styling on every
        // holder creation, not just the first.
        final ChromeView cv = (ChromeView) parent.getRootView().findViewById(R.id.drawer);
        _chromeCustomization.registerViews(ChromeViewType.APP_MENU_STYLE, cv);
        if (viewType == 0) {
            DrawerMenuItemView view = (DrawerMenuItemView)LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.drawer_menu_item, parent, false);
            _chromeCustomization.registerViews(ChromeViewType.APP_MENU_STYLE, view);
            // The context is cast to `CollectionActivity`, so the adapter must be constructed with
            // that activity.
            holder = new DrawerItemHolder(view, _selector, (CollectionActivity)_context);
        } else if (viewType == 1) {
            ChromeDrawerDivider view = (ChromeDrawerDivider)LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.drawer_divider, parent, false);
            _chromeCustomization.registerViews(ChromeViewType.APP_MENU_STYLE, view);
            holder = new DrawerItemHolder(view, _selector, (CollectionActivity)_context);
        } else if (viewType == 2) {
            // Overwrites any earlier branding view, so only the most recently created one receives
            // the logo.
            _brandImage = (ImageView)LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.drawer_image, parent, false);
            refreshBrandImage();
            final Publication publication = _collectionContext.getPublication().getCurrent();
            // Adds the publication subscription each time a branding holder is created.
            publication.getChangedSignal().add(_publicationChangeHandler);
            holder = new DrawerItemHolder(_brandImage, _selector, (CollectionActivity)_context);
        }
        return holder;
    }

    /**
     * Builds the delivery URL and fetches the edge auth token on the executor, then hops to the UI
     * thread to start the Glide load. The load is skipped if the activity is already destroyed.
     */
    private void refreshBrandImage() {
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                final Publication publication = _collectionContext.getPublication().getCurrent();
                final String url = _settingsService.createDeliveryUrlOnUiThread(publication.getLogoHref());
                final EdgeAuthToken edgeAuthToken = _entitlementHelper.fetchGlideThumbnailEdgeAuthToken(publication);
                final LazyHeaders.Builder builder = new LazyHeaders.Builder();
                // The token header is added only when a token is returned; otherwise the request
                // goes out with empty headers.
                if (edgeAuthToken != null) {
                    builder.addHeader("x-dps-edgeauth-token", edgeAuthToken.token);
                }
                final Headers headers = builder.build();
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final Activity activity = (Activity) _context;
                        // Skipping the load here means no Glide request is made against a
                        // destroyed activity.
                        if (!activity.isDestroyed()) {
                            // `SOURCE` caches the downloaded original data on disk, and
                            // `crossFade` animates the image in.
                            Glide.with(activity)
                                    .load(new GlideUrl(url, headers))
                                    .crossFade()
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .listener(new RequestListener<GlideUrl, GlideDrawable>() {
                                        @Override
                                        public boolean onException(Exception e, GlideUrl model, Target<GlideDrawable> target, boolean isFirstResource) {
                                            // Failed to load the branding image
                                            // Remove the branding image and refresh the Drawer
                                            _showBrandImage = false;
                                            // With `_showBrandImage` now false, the rebuild omits
                                            // both the branding entry and its divider. Returning
                                            // false leaves error handling to Glide.
                                            updateList();
                                            notifyDataSetChanged();
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(GlideDrawable resource, GlideUrl model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                            // Returning false lets Glide set the image on the view
                                            // as usual.
                                            return false;
                                        }
                                    })
                                    .into(_brandImage);
                        }
                    }
                });
            }
        });

    }

    @Override
    public void onBindViewHolder(DrawerItemHolder itemView, int i) {
        // The position maps directly to the rebuilt list, so binding must follow the same
        // `updateList` snapshot as the item count.
        itemView.bindMenuItem(_drawerItems.get(i));
    }

    @Override
    public int getItemCount() {
        return _drawerItems.size();
    }

    /**
     * Skipped with no context or a shell collection. The selector is updated on the calling
     * thread; the posted refresh makes each holder rebind and select or deselect by comparing its
     * element with the selector.
     */
    private void updateSelection() {
        if (_collectionContext != null && !_collectionContext.getDrawerCollection().isShell()) {
            final CollectionElement focusedElement = _collectionContext.getCollectionElementInFocus();
            _selector.setSelection(focusedElement);
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    /*
     * Get the index of the currently selected menu item. -1 --> nothing selected.
     */
    public int getSelectedIndex() {
        // The index counts every entry, including branding and dividers, so it matches adapter
        // positions. For example, with branding shown, the first collection entry is at 2.
        int idx = 0;
        final CollectionElement selection = _selector.getSelection();
        if (selection != null) {
            for (final DrawerMenuItem menuItem : _drawerItems) {
                // The type check comes first, so `equals` is only called on collection-element
                // extras, which are non-null.
                if (menuItem.type.equals(DrawerMenuItem.ItemType.COLLECTION_ELEMENT) &&
                        menuItem.extra.equals(selection)) {
                    return idx;
                }
                ++idx;
            }
        }

        // Nothing is selected
        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        // Divider maps to 1 and branding to 2; collection elements, sign-in, settings, test and
        // my-projects entries all share the text layout 0.
        int viewType = 0;
        DrawerMenuItem menuItem = _drawerItems.get(position);
        switch (menuItem.type) {
            case DIVIDER: {
                viewType = 1;
                break;
            }

            case BRANDING_IMAGE: {
                viewType = 2;
                break;
            }

            default: {
                viewType = 0;
                break;
            }
        }
        return viewType;
    }

    /**
     * Load more items in the background if necessary
     */
    public void updateIfNeeded() {
        // Public entry point used to resume paging, for example after an earlier load stopped on
        // an error.
        loadMoreElementsIfNecessary();
    }

    /**
     * Load more elements if the leading chunk for the collection is not completely loaded.
     */
    private void loadMoreElementsIfNecessary() {
        // No work without a context, a leading chunk, or when the chunk is complete; the atomic
        // claim stops a second concurrent request.
        if (_collectionContext != null) {
            final Collection drawerCollection = _collectionContext.getDrawerCollection();
            final ISignalingPagedChunk elements = drawerCollection.getLeadingChunk();

            // Don't start loading if there is nothing to do.
            if (elements != null &&
                    !elements.isComplete() &&
                    _isLoadMoreRequested.compareAndSet(false, true)) {
                // Execute the load in the background.
                _executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Requests the next page for the captured chunk; a null operation means
                        // nothing was started, so the flag is simply released.
                        final CollectionLoadMoreElementsOperation op = drawerCollection.loadMoreElements(elements, ISignalingPagedChunk.LoadMoreOption.NEXT);
                        if (op != null) {
                            try {
                                op.waitForCompletion();
                            } catch (final OperationException e) {
                                DpsLog.w(
                                        DpsLogCategory.DRAWER,
                                        e,
                                        "Load more operation exception.");
                            } catch (final InterruptedException e) {
                                DpsLog.w(
                                        DpsLogCategory.DRAWER,
                                        e,
                                        "Load more operation interrupted.");
                            } finally {
                                // Released in `finally` so an exception or interruption doesn't
                                // block later requests. Only a `COMPLETED` operation chains
                                // another call, so paging repeats until the chunk is complete,
                                // while a failed page stops the chain until `updateIfNeeded` is
                                // called.
                                _isLoadMoreRequested.set(false);
                                if (op.getState() == OperationState.COMPLETED) {
                                    DrawerAdapter.this.loadMoreElementsIfNecessary();
                                }
                            }
                        } else {
                            _isLoadMoreRequested.set(false);
                        }
                    }
                });
            }
        }
    }
}
