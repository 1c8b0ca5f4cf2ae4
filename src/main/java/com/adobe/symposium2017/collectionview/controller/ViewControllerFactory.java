/*
 * Builds the controllers, contexts and managers that the collection view needs, handing each one
 * only the injected services it takes. Two methods pick a concrete class from the runtime type of
 * content: one chooses an article or browse controller for a collection element, the other an
 * HTML, fixed-layout or PDF fit-width renderer for dynamic content. The other methods construct
 * their objects directly from the arguments plus shared services. Every service is injected into a
 * field after construction, so no method works until injection has finished.
 */
package com.adobe.symposium2017.collectionview.controller;

import com.adobe.symposium2017.analytics.ArticleEvents;
import com.adobe.symposium2017.analytics.BannerEvents;
import com.adobe.symposium2017.analytics.CollectionEvents;
import com.adobe.symposium2017.analytics.SearchEvents;
import com.adobe.symposium2017.analytics.metrics.ReferralMetrics;
import com.adobe.symposium2017.auth.AuthenticationModel;
import com.adobe.symposium2017.chrome.ChromeCustomization;
import com.adobe.symposium2017.collectionview.CollectionActivity;
import com.adobe.symposium2017.collectionview.CollectionContext;
import com.adobe.symposium2017.collectionview.CollectionFragment;
import com.adobe.symposium2017.collectionview.DynamicContentContext;
import com.adobe.symposium2017.collectionview.paywall.MeteringDwellManager;
import com.adobe.symposium2017.collectionview.pinning.PinManager;
import com.adobe.symposium2017.collectionview.view.CollectionView;
import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.content.overlays.binding.OverlayBindingActionService;
import com.adobe.symposium2017.entitlement.EntitlementService;
import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.ContentElement;
import com.adobe.symposium2017.model.DynamicContent;
import com.adobe.symposium2017.model.Publication;
import com.adobe.symposium2017.model.joins.CollectionElement;
import com.adobe.symposium2017.model.joins.UnversionedReference;
import com.adobe.symposium2017.operation.download.ApplicationDownloadManager;
import com.adobe.symposium2017.operation.download.CollectionDownloadManager;
import com.adobe.symposium2017.operation.purge.PurgeManager;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.utils.DeviceUtils;
import com.adobe.symposium2017.utils.FontUtils;
import com.adobe.symposium2017.utils.NetworkUtils;
import com.adobe.symposium2017.utils.PreferencesService;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;
import com.adobe.symposium2017.utils.factories.ViewFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Factory that instantiates the correct controller type based on the collection/article element type.
 */
@Singleton
public class ViewControllerFactory {

    /**
     * The injected fields are package-private rather than private because the adapter in this
     * package assigns them directly, and each stays null until injection completes.
     */
    @Inject
    ArticleViewUtils _articleViewUtils;

    @Inject
    SignalFactory _signalFactory;

    @Inject
    SettingsService _settingsService;

    @Inject
    CollectionEvents _collectionEvents;

    @Inject
    ArticleEvents _articleEvents;

    @Inject
    BannerEvents _bannerEvents;

    @Inject
    ReferralMetrics _referralMetrics;

    @Inject
    BackgroundExecutor _executor;

    @Inject
    EntitlementService _entitlementService;

    @Inject
    AuthenticationModel _authenticationModel;

    @Inject
    DeviceUtils _deviceUtils;

    @Inject
    ViewFactory _viewFactory;

    @Inject
    PreferencesService _preferencesService;

    @Inject
    NetworkUtils _networkUtils;

    @Inject
    ThreadUtils _threadUtils;

    @Inject
    PurgeManager _purgeManager;

    @Inject
    SearchEvents _searchEvents;

    @Inject
    PinManager _pinManager;

    @Inject
    FontUtils _fontUtils;

    @Inject
    ChromeCustomization _chromeCustomization;

    /**
     * The constructor must stay argument-free and do no work with services, since the adapter
     * calls it before filling any field.
     */
    @Inject
    public ViewControllerFactory() {
    }

    /**
     * Dispatches on the runtime type of the element's content: an Article yields an
     * ArticleViewController and a Collection yields a BrowseViewController. Any other type throws
     * IllegalArgumentException carrying the simple class name. If getContentElement returns null,
     * neither instanceof test matches and building that message throws NullPointerException
     * instead.
     */
    public AbstractEntityViewController createEntityViewController(CollectionContext context,
                                                                   CollectionElement collectionElement,
                                                                   int distanceFromFocusElementByIndex,
                                                                   int viewableElementIndex,
                                                                   boolean visibleToUser,
                                                                   boolean preventDownloadOnUpdate) {
        ContentElement<?> elementAsset = collectionElement.getContentElement();
        if (elementAsset instanceof Article) {
            // The Article is passed already cast, together with the element it came from, plus the
            // view, threading and device services and the article helper.
            return new ArticleViewController(context, collectionElement, (Article) elementAsset,
                    distanceFromFocusElementByIndex, viewableElementIndex, visibleToUser, preventDownloadOnUpdate,
                    _viewFactory, _executor, _threadUtils, _deviceUtils, _signalFactory, _articleViewUtils);
        } else if (elementAsset instanceof Collection) {
            // The browse controller receives the broadest set of services, including settings,
            // network, four analytics trackers, purging, authentication, pinning and chrome
            // customization.
            return new BrowseViewController(context, collectionElement, distanceFromFocusElementByIndex,
                    viewableElementIndex,
                    preventDownloadOnUpdate, _threadUtils, _executor,
                    _settingsService, _deviceUtils, _viewFactory,
                    _networkUtils, _collectionEvents, _articleEvents,
                    _bannerEvents, _signalFactory, _purgeManager, _authenticationModel, _searchEvents, _pinManager,
                    _chromeCustomization);
        }
        throw new IllegalArgumentException("Unhandled collection element type: " +
                elementAsset.getClass().getSimpleName());
    }

    /**
     * The checks run in a fixed order and the first match wins. Content that ArticleViewUtils
     * reports as HTML gets the HTML controller even if it is also a fit-to-screen Article. An
     * Article flagged fit-to-screen gets the fixed-layout controller. Everything else, including
     * dynamic content that is not an Article, falls back to the PDF fit-width controller. Only the
     * fixed-layout controller receives visibleToUser.
     */
    public AbstractArticleContentViewController createArticleContentViewController(
            CollectionContext collectionContext,
            DynamicContentContext dynamicContentContext,
            int distanceFromFocusElementByIndex,
            boolean visibleToUser) {
        DynamicContent dynamicContent = dynamicContentContext.getDynamicContent();
        if (_articleViewUtils.isHtmlArticle(dynamicContent)) {
            return new HtmlArticleContentViewController(collectionContext, dynamicContentContext,
                    distanceFromFocusElementByIndex, _signalFactory, _collectionEvents, _articleEvents);
        } else if (dynamicContent instanceof Article && ((Article) dynamicContent).isFitToScreen()) {
            return new FixedLayoutArticleContentViewController(collectionContext, dynamicContentContext,
                    distanceFromFocusElementByIndex, visibleToUser, _signalFactory, _collectionEvents, _articleEvents);
        }
        return new PdfFitWidthArticleContentViewController(collectionContext, dynamicContentContext,
                distanceFromFocusElementByIndex, _signalFactory, _collectionEvents, _articleEvents);

    }

    /**
     * Uses no injected service; every collaborator comes from the caller, so the HUD controller
     * passed in must already exist, for example from createHudViewController.
     */
    public CollectionViewController createCollectionViewController(
            CollectionActivity collectionActivity,
            HudViewController hudViewController,
            CollectionFragment collectionFragment,
            CollectionView collectionView,
            LoadAt loadAt) {
        return new CollectionViewController(collectionActivity, hudViewController, collectionFragment, collectionView,
                loadAt);
    }

    /**
     * The HUD controller takes the activity plus twelve injected services, among them entitlement,
     * authentication, preferences, fonts and referral metrics.
     */
    public HudViewController createHudViewController(CollectionActivity collectionActivity) {
        return new HudViewController(collectionActivity, _threadUtils, _referralMetrics, _executor, _networkUtils,
                _entitlementService, _authenticationModel, _viewFactory, _preferencesService, _deviceUtils,
                _searchEvents, _fontUtils, _chromeCustomization);
    }

    /**
     * Passes this singleton factory into the new context alongside the caller's arguments, so
     * whatever holds the context can reach the same factory without its own injection.
     */
    public CollectionContext createCollectionContext(CollectionActivity collectionActivity,
                                                     HudViewController hudViewController,
                                                     CollectionElement collectionElement,
                                                     UnversionedReference<Publication> publication,
                                                     CollectionElement drawerCollectionElement,
                                                     CollectionFragment collectionFragment,
                                                     ApplicationDownloadManager downloader, boolean
                                                             isDirectOpenTo) {
        return new CollectionContext(collectionActivity, hudViewController, collectionElement, publication,
                drawerCollectionElement, collectionFragment, downloader, this, isDirectOpenTo);
    }

    /**
     * Pairs the shared background executor with the fragment supplied by the caller.
     */
    public OverlayBindingActionService createOverlayBindingActionService(CollectionFragment collectionFragment) {
        return new OverlayBindingActionService(_executor, collectionFragment);
    }

    public CollectionDownloadManager createCollectionDownloadManager(Collection collection,
                                                                     CollectionScrollPositionManager
                                                                             collectionScrollPositionManager) {
        // The boolean argument is fixed at true for every download manager built here, so callers
        // cannot choose it. The signal factory comes from injection, while the collection and
        // scroll-position manager come from the caller.
        return new CollectionDownloadManager(collection, true, collectionScrollPositionManager, _signalFactory);
    }

    public MeteringDwellManager createMeteringDwellManager(CollectionContext context,
                                                           CollectionScrollPositionManager collectionScrollPositionManager) {
        // Like createCollectionViewController, this uses no injected service and only forwards its
        // arguments.
        return new MeteringDwellManager(context, collectionScrollPositionManager);
    }

    public CollectionScrollPositionManager createCollectionScrollPositionManager(
            CollectionElement drawerCollectionElement,
            Collection drawerCollection,
            CollectionScrollPositionManager.ScrollPositionManagerMode
                    scrollPositionManagerMode,
            boolean isDirectOpenTo) {
        // Forwards the drawer element, drawer collection, mode and direct-open flag unchanged and
        // adds the injected signal factory.
        return new CollectionScrollPositionManager(drawerCollectionElement, drawerCollection, scrollPositionManagerMode, _signalFactory, isDirectOpenTo);
    }

}
