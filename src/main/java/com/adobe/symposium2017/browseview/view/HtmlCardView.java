/*
 * Shows a card's dynamic banner as HTML in a web view, placed and sized by the card's distilled
 * template. When the view is attached, downloadAndDisplayDynamicBanner checks whether the banner
 * is installed and parsed and resolves its shared resources. It then either adds a web view,
 * reused from BrowseView's cache when one is available, or requests a download; when that download
 * completes, the same method runs again on the UI thread. Change signals on the shared-resource
 * references trigger a re-download, or a teardown and redisplay of the banner. Purge blockers
 * taken for the banner and its resources are released when the card's banner changes. The
 * in-flight download creator is read and written only under this object's monitor.
 */
package com.adobe.symposium2017.browseview.view;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.collectionview.DynamicContentContext;
import com.adobe.symposium2017.collectionview.controller.ArticleViewUtils;
import com.adobe.symposium2017.collectionview.gesture.HasOnGestureListener;
import com.adobe.symposium2017.collectionview.gesture.OnGestureListener;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.Card;
import com.adobe.symposium2017.model.DistilledCardTemplate;
import com.adobe.symposium2017.model.DynamicBanner;
import com.adobe.symposium2017.model.SharedResource;
import com.adobe.symposium2017.model.joins.CollectionElement;
import com.adobe.symposium2017.model.joins.DynamicContentSharedResource;
import com.adobe.symposium2017.model.joins.UnversionedReference;
import com.adobe.symposium2017.model.vo.ManifestJsonDescriptor;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationFactory;
import com.adobe.symposium2017.operation.OperationManager;
import com.adobe.symposium2017.operation.OperationState;
import com.adobe.symposium2017.operation.OperationTaskType;
import com.adobe.symposium2017.operation.download.DynamicBannerDownloadOperationCreator;
import com.adobe.symposium2017.operation.purge.PurgeManager;
import com.adobe.symposium2017.operation.update.SharedResourceUpdateCheckOperationCreator;
import com.adobe.symposium2017.signal.PropertyChange;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.utils.NetworkUtils;
import com.adobe.symposium2017.utils.SharedResourceUtils;
import com.adobe.symposium2017.utils.ViewUtils;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

/**
 * CardView for showing the View in {@link Card#getContentElement() Card.contentElement} with a {@link HtmlCardWebView}.
 */
public class HtmlCardView extends CardView implements HasOnGestureListener {

    /**
     * These injected fields are null until the constructor's inject call. They are package-private
     * so that the injector in this package can assign them.
     */
    @Inject
    ArticleViewUtils _articleViewUtils;
    @Inject
    NetworkUtils _networkUtils;
    @Inject
    OperationFactory _operationFactory;
    @Inject
    OperationManager _operationManager;
    @Inject
    PurgeManager _purgeManager;
    @Inject
    SharedResourceUtils _sharedResourceUtils;
    @Inject
    ThreadUtils _threadUtils;
    @Inject
    ViewUtils _viewUtils;

    /**
     * Null means this card has no web view child. addWebView sets it; it is cleared on setCard and
     * when a new shared-resource version arrives.
     */
    private HtmlCardWebView _webView;
    private OnGestureListener _gestureListener;
    /**
     * Kept even while there is no web view, so that addWebView can send onInView to a web view
     * added later.
     */
    private boolean _isOnFocus = false;
    private BrowseView _browseView = null;
    private DynamicBanner _dynamicBanner = null;
    private CollectionElement _collectionElement = null;
    /**
     * Non-null from the moment a banner download is requested until it finishes or is cancelled.
     * While set, it stops duplicate download requests.
     */
    private DynamicBannerDownloadOperationCreator _dynamicBannerOperationCreator = null;
    /**
     * Null means the shared resources have not been resolved yet; an empty list means they were
     * resolved and there are none. Each entry is released from PurgeManager in
     * clearSharedResources.
     */
    private List<SharedResource> _sharedResources = null;
    /**
     * These are the references whose changed signals carry _referenceChangeHandler. The list is
     * set right after a non-null _sharedResources and cleared together with it.
     */
    private List<UnversionedReference<SharedResource>> _unversionedSharedResources = null;

    /**
     * Signal handler for re-rendering the card view.
     */
    private final Signal.Handler<Void> _cardRefresherHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void data) {
            // post queues requestLayout on this view's message queue. The next measure pass then
            // sees the template as initialized and applies its exact size.
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    };

    /**
     * Listens for changes in the shared resource that would necessitate re-downloading/re-displaying the card.
     */
    private final Signal.Handler<List<PropertyChange<UnversionedReference<SharedResource>>>> _referenceChangeHandler =
            new Signal.Handler<List<PropertyChange<UnversionedReference<SharedResource>>>>() {
                @Override
                public void onDispatch(List<PropertyChange<UnversionedReference<SharedResource>>> changes) {
                    for (PropertyChange<UnversionedReference<SharedResource>> change : changes) {
                        // An update being available starts a banner download. That call does
                        // nothing if a download is already in flight.
                        if ("tryAutoUpdate".equals(change.getPropertyName()) && (Boolean) change.getNewValue()) {
                            DpsLog.d(DpsLogCategory.CARD_VIEW,
                                    "[%x] Detected that a shared resource update is available for our banner. Downloading new version.",
                                    HtmlCardView.this.hashCode());
                            downloadAndParseBanner();

                        } else if ("currentVersion".equals(change.getPropertyName())) {
                            DpsLog.d(DpsLogCategory.CARD_VIEW,
                                    "[%x] Detected that a shared resource update was downloaded for our banner. Unloading view to display new version.",
                                    HtmlCardView.this.hashCode());
                            // An uninstalled new version ends the whole loop, so any later changes
                            // in the same batch are skipped.
                            if (!((SharedResource)change.getNewValue()).isInstalled()) {
                                DpsLog.e(DpsLogCategory.CARD_VIEW,
                                        "[%x] New version of the banner's shared resource is not installed. This should not happen.",
                                        HtmlCardView.this.hashCode());
                                break;
                            }

                            // The view teardown and redisplay run on the UI thread.
                            _threadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (_webView != null) {
                                        DpsLog.d(DpsLogCategory.CARD_VIEW,
                                                "[%x] We're displaying an old version of the banner. Removing view so that we can show the new version.",
                                                HtmlCardView.this.hashCode());
                                        // The old web view is dropped so that a fresh one is built
                                        // for the new resources. Clearing the resources forces
                                        // them to be resolved again, and false prevents another
                                        // update check during that redisplay.
                                        removeAllViews();
                                        _webView = null;
                                    }
                                    clearSharedResources();
                                    downloadAndDisplayDynamicBanner(false);
                                }
                            });
                        }
                    }
                }
            };

    /**
     * Constructor with {@link BrowseView} parameter to get context and cached web views.
     *
     * @param browseView {@link BrowseView} that this HtmlCardView gets its context and cached web views from.
     */
    public HtmlCardView(BrowseView browseView) {
        super(browseView.getContext());
        _browseView = browseView;
        // Injection happens after the CardView constructor returns, so the injected fields are
        // still null while the superclass constructor runs.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        // RecyclerView.LayoutParams is required, because updateTemplateProperties casts
        // getLayoutParams() to that type.
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        _gestureListener = new OnGestureListener.SimpleOnGestureListener();
    }

    /**
     * {@inheritDoc}
     *
     * Lays out the web view, which is a child of this view, within the bounds of the template's metadata group.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The l, t, r, b values are ignored. The only child, the web view, is placed at the
        // template's metadataGroup rectangle, given relative to this view. Until the template is
        // initialized, the child is not laid out at all.
        if (_distilledTemplate.initialized && _webView != null) {
            View view = _webView.getView();

            view.layout(_distilledTemplate.metadataGroup.left,
                    _distilledTemplate.metadataGroup.top,
                    _distilledTemplate.metadataGroup.right,
                    _distilledTemplate.metadataGroup.bottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's specs are replaced by EXACTLY specs; a template of width 300 and height 200
        // always measures this view as 300x200.
        if (_distilledTemplate.initialized) {
            updateTemplateProperties();
            super.onMeasure(
                    View.MeasureSpec.makeMeasureSpec(
                            _distilledTemplate.width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(
                            _distilledTemplate.height, View.MeasureSpec.EXACTLY));
        } else {
            // An uninitialized template measures with the parent's specs, and
            // _cardRefresherHandler is hooked once to re-lay out the view when distillation
            // completes.
            _distilledTemplate.distillationComplete.addOnce(_cardRefresherHandler);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setDistilledTemplate(DistilledCardTemplate distilledTemplate) {
        // Identity comparison: passing the same template instance again skips the update.
        if (distilledTemplate != _distilledTemplate) {
            _distilledTemplate = distilledTemplate;
            updateTemplateProperties();
        }
    }

    /**
     * Updates the layout parameters and background color based on {@link #_distilledTemplate}.
     */
    private void updateTemplateProperties() {
        if (_distilledTemplate.initialized) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) getLayoutParams();
            lp.setMargins(
                    _distilledTemplate.marginLeft, _distilledTemplate.marginTop,
                    _distilledTemplate.marginRight, _distilledTemplate.marginBottom);
            // Setting the params again makes the new margins take effect.
            setLayoutParams(lp);
            setBackgroundColor(_distilledTemplate.backgroundColor);
        }
    }

    /**
     * Sets {@link HtmlCardWebView} to content of {@link Card}.
     *
     * @param card {@link Card} for which to set the content.
     */
    @Override
    public void setCard(Card card) {
        // The old banner is captured before super.setCard so it can be compared with the new one
        // below.
        DynamicBanner previousDynamicBanner = _dynamicBanner;

        super.setCard(card);

        if (card != null) {
            _dynamicBanner = (DynamicBanner) card.getContentElement();
            _collectionElement = card.getCollectionElement();
            _purgeManager.registerPurgeBlocker(_dynamicBanner, this, false);
        } else {
            _dynamicBanner = null;
            _collectionElement = null;
        }

        // The web view is removed on every setCard, even when the banner is unchanged. It is
        // rebuilt, or taken from the cache, on the next call to downloadAndDisplayDynamicBanner.
        if (_webView != null) {
            removeAllViews();
            _webView = null; // Note: it will be created later
        }

        // Cleanup happens only when the banner instance actually changes: the pending download is
        // cancelled, the old banner's purge blocker is released and its shared resources are
        // dropped. Keeping the same banner keeps its resolved resources.
        if (previousDynamicBanner != null && previousDynamicBanner != _dynamicBanner) {
            cancelDynamicBannerDownload();
            _purgeManager.unregisterPurgeBlocker(previousDynamicBanner, this, false, true);
            clearSharedResources();
        }
    }

    /**
     * Releases all shared resources from PurgeManager and clears them from {@link #_sharedResources}.
     */
    private void clearSharedResources() {
        // _unversionedSharedResources is non-null whenever _sharedResources is, because
        // downloadAndDisplayDynamicBanner assigns it right after a non-null result.
        if (_sharedResources != null) {
            DpsLog.v(DpsLogCategory.CARD_VIEW, "[%x] Clearing cached version of shared resources.", hashCode());
            for (UnversionedReference<SharedResource> unversionedReference : _unversionedSharedResources) {
                // Detaching the handler stops later version changes on these references from
                // reloading this card.
                unversionedReference.getChangedSignal().remove(_referenceChangeHandler);
            }
            _unversionedSharedResources = null;
            for (SharedResource sharedResource : _sharedResources) {
                _purgeManager.unregisterPurgeBlocker(sharedResource, this, false, true);
            }
            _sharedResources = null;
        }
    }

    /**
     * Notifies the web view whether this card is on focus, and checks for shared resource updates when it gains
     * focus.
     */
    public void setOnFocus(boolean isOnFocus) {
        // The web view is notified only when focus actually changes and a web view exists. The new
        // value is still recorded below.
        if (_isOnFocus != isOnFocus && _webView != null) {
            if (isOnFocus) {
                _webView.getLifecycleDelegate().onInView();
                checkForUpdatesOnSharedResources();
            } else {
                _webView.getLifecycleDelegate().onExitInView();
            }
        }
        _isOnFocus = isOnFocus;
    }

    /**
     * Initiates a check for shared resource updates for the {@link DynamicBanner} (if shared resources are needed for
     * the banner).
     */
    private void checkForUpdatesOnSharedResources() {
        // One update-check operation is requested per shared resource listed on the banner, each
        // keyed by its task type and reference. The collection is taken from _collectionElement,
        // so both must be non-null.
        if (_dynamicBanner != null && _collectionElement != null) {
            List<DynamicContentSharedResource> contentSharedResources = _dynamicBanner.getSharedResources();
            for (DynamicContentSharedResource contentSharedResource : contentSharedResources) {
                UnversionedReference<SharedResource> reference = contentSharedResource.getSharedResource();
                DpsLog.v(DpsLogCategory.CARD_VIEW, "[%x] Requesting shared resource update check for %s",
                        hashCode(), reference.getEntityId());
                _operationManager.requestOperation(
                        OperationTaskType.SHARED_RESOURCE_UPDATE_CHECK,
                        reference,
                        new SharedResourceUpdateCheckOperationCreator(
                                reference,
                                _collectionElement.getCollection(),
                                _operationFactory),
                        false);
            }
        } else {
            DpsLog.e(DpsLogCategory.CARD_VIEW, "Unable to check for shared resource updates. Banner or CollectionElement is " +
                    "null. banner=%s, collectionElement=%s", _dynamicBanner, _collectionElement);
        }
    }

    /**
     * Sets up the {@link HtmlCardWebView}, if the card has content.
     */
    private void addWebView() {
        // Uri of the banner's html content
        Uri uri = _articleViewUtils.getDynamicContentHtmlUri(_dynamicBanner);
        // The cache is looked up by card and resolved resources. On a miss, a new web view is
        // built with a content context and stored under the card.
        _webView = _browseView.getCachedWebview(_card, _sharedResources);
        if (_webView == null) {
            DynamicContentContext contentContext = new DynamicContentContext(
                    _collectionElement, _dynamicBanner, _sharedResources);
            _webView = new HtmlCardWebView(_collectionContext, contentContext, uri);
            _browseView.addCachedWebview(_card, _webView);
        } else {
            // Make sure it has no parent
            ViewParent parent = _webView.getView().getParent();
            // A cached web view may still be a child of another HtmlCardView. Android views can
            // have only one parent, so that card's children are all removed before this view adds
            // it.
            if (parent instanceof HtmlCardView) {
                ((HtmlCardView)parent).removeAllViews();
            }
        }
        View view = _webView.getView();

        // Leave it to this view's onLayout(...) and onMeasure(...) to set the size of the web view
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        // The MATCH_PARENT params above only mark the child; its real bounds come from onLayout.
        _viewUtils.addView(this, view);

        _webView.loadContent();

        // Notify the web view if this card is already on focus
        if (_isOnFocus) {
            _webView.getLifecycleDelegate().onInView();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DpsLog.v(DpsLogCategory.CARD_VIEW, "[%x] HtmlCardView.onAttachedToWindow()", hashCode());
        // true allows shared-resource update checks, though only while the network is online.
        downloadAndDisplayDynamicBanner(true);
    }

    /**
     * Adds a {@link HtmlCardWebView} to this view, downloading banner or shared resource updates if necessary.
     *
     * @param allowSharedResourceUpdates Whether to check for new versions of shared resources when displaying
     *                                   the banner. This is separate from whether we can download the html file.
     */
    private void downloadAndDisplayDynamicBanner(boolean allowSharedResourceUpdates) {
        if (_webView != null) {
            // A web view that is up to date ends the call. Otherwise the flow continues, but
            // addWebView below runs only when _webView is null.
            if (_browseView.isUpToDate(_webView, _card, _sharedResources)) {
                DpsLog.v(DpsLogCategory.CARD_VIEW, "[%x] WebView is not null. No need to add the WebView.", hashCode());
                return;
            } else {
                DpsLog.v(DpsLogCategory.CARD_VIEW, "[%x] WebView is not out of date. Need to update the WebView.", hashCode());
            }
        }

        // See if we can show this content right away or we must download the HTML
        if (_card == null) {
            DpsLog.v(DpsLogCategory.CARD_VIEW, "[%x] Card is null. Not showing DynamicBanner.", hashCode());
            return;
        }

        // A detached view does nothing here; onAttachedToWindow calls this method again.
        if (!_viewUtils.isAttachedToWindow(this)) {
            DpsLog.v(DpsLogCategory.CARD_VIEW, "[%x] HtmlCardView is not attached. Returning.", hashCode());
            return;
        }

        // A banner that is not both installed and parsed goes to the download branch at the
        // bottom.
        boolean isInstalled = _dynamicBanner.isInstalled();
        boolean isParsed = _dynamicBanner.isParsed();
        if (isInstalled && isParsed) {
            ManifestJsonDescriptor manifestJson = _dynamicBanner.getManifestJson();

            // Without a manifest the shared resources cannot be listed, so the banner is
            // downloaded and parsed again.
            if (manifestJson == null) {
                DpsLog.v(DpsLogCategory.CARD_VIEW, "[%x] Must parse manifest json before getting list of shared resources.",
                        hashCode());
                downloadAndParseBanner();
                return;
            }

            // Check if all shared resources are ready before showing the content
            if (_sharedResources == null) {
                // The update flag is the AND of the argument and online status. For example, true
                // while offline passes false.
                _sharedResources = _sharedResourceUtils.getInstalledSharedResources(
                        manifestJson,
                        this,
                        allowSharedResourceUpdates && _networkUtils.isOnline(),
                        _purgeManager);
                // Null means not available yet, which triggers a download; an empty list is a
                // valid result and continues.
                if (_sharedResources == null) {
                    // The shared resources are not available yet, so download the banner again
                    DpsLog.v(DpsLogCategory.CARD_VIEW, "[%x] Shared resources were null. Shared resources must be " +
                            "non-null (including empty) before showing webview.", hashCode());
                    downloadAndParseBanner();
                    return;
                }

                // The handler is hooked to every reference in the manifest's map, and each
                // reference is kept so clearSharedResources can unhook it later.
                Collection<DynamicContentSharedResource> contentSharedResources = manifestJson.sharedResourcesMap.values();
                _unversionedSharedResources = new ArrayList<>();
                for (DynamicContentSharedResource contentSharedResource : contentSharedResources) {
                    UnversionedReference<SharedResource> reference = contentSharedResource.getSharedResource();
                    _unversionedSharedResources.add(reference);
                    reference.getChangedSignal().add(_referenceChangeHandler);
                }
            }

            if (_webView == null) {
                DpsLog.d(DpsLogCategory.CARD_VIEW, "[%x] Showing dynamic banner: %s", hashCode(), _dynamicBanner.getName());
                addWebView();
                setDownloadComplete(true);
            }
        } else {
            DpsLog.v(DpsLogCategory.CARD_VIEW, "[%x] Download needed. installed=%b, parsed=%b.",
                    hashCode(), isInstalled, isParsed);
            downloadAndParseBanner();
        }
    }

    /**
     * Requests the download of the {@link DynamicBanner}.
     * Re-calls {@link #downloadAndDisplayDynamicBanner(boolean)} once the download operation has completed.
     */
    private synchronized void downloadAndParseBanner() {
        if (_dynamicBannerOperationCreator != null) {
            DpsLog.v(DpsLogCategory.CARD_VIEW,
                    "[%x] DynamicBanner download operation creator was not null. Not re-downloading.",
                    hashCode());
        } else {
            _dynamicBannerOperationCreator = new DynamicBannerDownloadOperationCreator(
                    _collectionElement.getCollection(),
                    _collectionElement,
                    _dynamicBanner,
                    new Signal.Handler<Operation>() {
                        @Override
                        public void onDispatch(Operation operation) {
                            DpsLog.v(DpsLogCategory.CARD_VIEW, "[%x] Finished DynamicBanner download operation.",
                                    HtmlCardView.this.hashCode());

                            synchronized (HtmlCardView.this) {
                                // A dispatch is ignored unless the current creator's removed
                                // handler is this handler. This discards completions from a
                                // creator that was cancelled or replaced.
                                if (_dynamicBannerOperationCreator == null ||
                                        _dynamicBannerOperationCreator.getRemovedHandler() != this) {
                                    DpsLog.v(DpsLogCategory.CARD_VIEW, "[%x] DynamicBanner download operation dispatched for" +
                                            " the wrong download (%s)", HtmlCardView.this.hashCode(),
                                            _dynamicBannerOperationCreator);
                                    return;
                                }

                                // The creator is unregistered and cleared under the lock, so a
                                // later downloadAndParseBanner can start a new request.
                                _dynamicBannerOperationCreator.unregisterRemovedHandler();
                                _dynamicBannerOperationCreator = null;
                            }

                            // The download is marked complete for any end state, but the banner is
                            // redisplayed only on COMPLETED. That redisplay runs on the UI thread
                            // with update checks off.
                            setDownloadComplete(true);
                            if (operation.getState() == OperationState.COMPLETED) {
                                _threadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        downloadAndDisplayDynamicBanner(false);
                                    }
                                });
                            }
                        }
                    },
                    _operationFactory);
            // The creator is passed both as the operation key and as its creator, so
            // cancelDynamicBannerDownload can cancel it by the same object.
            _operationManager.requestOperation(
                    OperationTaskType.DYNAMIC_BANNER_DOWNLOAD,
                    _dynamicBannerOperationCreator,
                    _dynamicBannerOperationCreator,
                    false);

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DpsLog.v(DpsLogCategory.CARD_VIEW, "[%x] HtmlCardView.onDetachedFromWindow()", hashCode());
        // The download is cancelled on detach; re-attaching calls downloadAndDisplayDynamicBanner
        // again, which can request it anew.
        cancelDynamicBannerDownload();
    }

    /**
     * The cancel, unregister and clear steps run under the lock, so a completion dispatched
     * concurrently sees a null creator and returns early.
     */
    private void cancelDynamicBannerDownload() {
        synchronized (this) {
            if (_dynamicBannerOperationCreator != null) {
                _operationManager.cancelOperation(
                        OperationTaskType.DYNAMIC_BANNER_DOWNLOAD,
                        _dynamicBannerOperationCreator);
                _dynamicBannerOperationCreator.unregisterRemovedHandler();
                _dynamicBannerOperationCreator = null;
            }
        }
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        // The listener is the SimpleOnGestureListener created in the constructor. It is never
        // replaced here.
        return _gestureListener;
    }

}
