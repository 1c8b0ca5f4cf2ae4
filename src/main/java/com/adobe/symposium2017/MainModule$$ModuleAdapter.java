/*
 * Describes MainModule to Dagger 1 at run time: which classes the graph may inject or hand out,
 * which classes get their static fields injected, and the module's five provides methods as
 * bindings. MainApplication builds its graph from a MainModule, and Dagger then works through this
 * adapter. getBindings registers one provides adapter per module method, keyed by the fully
 * qualified name of the provided type, and each adapter's get calls the matching method on that
 * same module instance. Only the AuthenticationProvider adapter has a dependency of its own, so
 * only it overrides attach, where the linker hands it the EntitlementService binding before get
 * can run.
 */
package com.adobe.symposium2017;

import android.content.Context;
import android.content.res.Resources;

import com.adobe.symposium2017.auth.AuthenticationProvider;
import com.adobe.symposium2017.entitlement.EntitlementService;

import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

/**
 * A manager of modules and provides adapters for {@link MainModule}, written by hand in the form
 * that dagger-compiler gives its adapters.
 */
public final class MainModule$$ModuleAdapter extends ModuleAdapter<MainModule> {
  /**
   * Every class that asks the graph to inject it, or that a factory hands to the graph.
   */
  private static final String[] INJECTS = {
      "members/com.adobe.symposium2017.analytics.AnalyticsAppEvents",
      "members/com.adobe.symposium2017.analytics.AnalyticsTracker",
      "members/com.adobe.symposium2017.analytics.ArticleEvents",
      "members/com.adobe.symposium2017.analytics.BannerEvents",
      "members/com.adobe.symposium2017.analytics.CollectionEvents",
      "members/com.adobe.symposium2017.analytics.OverlayTracker",
      "members/com.adobe.symposium2017.analytics.SearchEvents",
      "members/com.adobe.symposium2017.analytics.VideoOverlayTracker",
      "members/com.adobe.symposium2017.analytics.metrics.ReferralMetrics",
      "members/com.adobe.symposium2017.articlemodel.parser.ArticleXmlReader",
      "members/com.adobe.symposium2017.articlemodel.parser.DynamicContentManifestXmlReader",
      "members/com.adobe.symposium2017.articlemodel.parser.FolioXmlReader",
      "members/com.adobe.symposium2017.articlemodel.parser.ManifestJsonReader",
      "members/com.adobe.symposium2017.auth.AuthProgressDialogFactory",
      "members/com.adobe.symposium2017.auth.AuthenticationHandlerFactory",
      "members/com.adobe.symposium2017.auth.AuthenticationModel",
      "members/com.adobe.symposium2017.auth.NativeAuthenticationFragment",
      "members/com.adobe.symposium2017.auth.WebViewAuthenticationFragment",
      "members/com.adobe.symposium2017.browseview.view.BrowseView",
      "members/com.adobe.symposium2017.browseview.view.HtmlCardView",
      "members/com.adobe.symposium2017.browseview.view.HtmlCardWebView",
      "members/com.adobe.symposium2017.browseview.view.ImageCardView",
      "members/com.adobe.symposium2017.browseview.view.UpdatePill",
      "members/com.adobe.symposium2017.chrome.ChromeCustomization",
      "members/com.adobe.symposium2017.chrome.ChromeParser",
      "members/com.adobe.symposium2017.collectionview.CollectionActivity",
      "members/com.adobe.symposium2017.collectionview.CollectionFragment",
      "members/com.adobe.symposium2017.collectionview.controller.ArticleViewController",
      "members/com.adobe.symposium2017.collectionview.controller.ArticleViewUtils",
      "members/com.adobe.symposium2017.collectionview.controller.BrowseViewController",
      "members/com.adobe.symposium2017.collectionview.controller.CollectionViewController",
      "members/com.adobe.symposium2017.collectionview.controller.CollectionViewUtils",
      "members/com.adobe.symposium2017.collectionview.controller.FixedLayoutArticleContentViewController",
      "members/com.adobe.symposium2017.collectionview.controller.HtmlArticleContentViewController",
      "members/com.adobe.symposium2017.collectionview.controller.PdfFitWidthArticleContentViewController",
      "members/com.adobe.symposium2017.collectionview.controller.ViewControllerFactory",
      "members/com.adobe.symposium2017.collectionview.drawer.DrawerItemHolder",
      "members/com.adobe.symposium2017.collectionview.drawer.DrawerView",
      "members/com.adobe.symposium2017.collectionview.gesture.DpsGestureDetector",
      "members/com.adobe.symposium2017.collectionview.gesture.DpsGestureListener",
      "members/com.adobe.symposium2017.collectionview.model.VideoOverlayViewModel",
      "members/com.adobe.symposium2017.collectionview.paywall.MeteringDwellManager",
      "members/com.adobe.symposium2017.collectionview.paywall.PaywallDialogFragment",
      "members/com.adobe.symposium2017.collectionview.pinning.PinCollectionDialogFragment",
      "members/com.adobe.symposium2017.collectionview.pinning.PinManager",
      "members/com.adobe.symposium2017.collectionview.pinning.PinNotificationService",
      "members/com.adobe.symposium2017.collectionview.pinning.PinUtils",
      "members/com.adobe.symposium2017.collectionview.view.InvalidateLifecycleButton",
      "members/com.adobe.symposium2017.collectionview.view.OperationProgressBar",
      "members/com.adobe.symposium2017.collectionview.view.OperationProgressWheel",
      "members/com.adobe.symposium2017.collectionview.view.SplashScreenView",
      "members/com.adobe.symposium2017.configuration.ConfigurationParser",
      "members/com.adobe.symposium2017.configuration.ConfigurationService",
      "members/com.adobe.symposium2017.configuration.LocalSettingsReader",
      "members/com.adobe.symposium2017.configuration.SettingsService",
      "members/com.adobe.symposium2017.content.AssetView",
      "members/com.adobe.symposium2017.content.ContentFactory",
      "members/com.adobe.symposium2017.content.HtmlAssetView",
      "members/com.adobe.symposium2017.content.MediaPlaybackManager",
      "members/com.adobe.symposium2017.content.MemoryManager",
      "members/com.adobe.symposium2017.content.PdfAssetView",
      "members/com.adobe.symposium2017.content.RendererFactory",
      "members/com.adobe.symposium2017.content.ScrollView2D",
      "members/com.adobe.symposium2017.content.delegates.ContentLifecycleDelegateFactory",
      "members/com.adobe.symposium2017.content.overlays.AudioOverlayView",
      "members/com.adobe.symposium2017.content.overlays.BackgroundAudioService",
      "members/com.adobe.symposium2017.content.overlays.ButtonOverlayView",
      "members/com.adobe.symposium2017.content.overlays.CustomVideoControls",
      "members/com.adobe.symposium2017.content.overlays.FullscreenCustomVideoControls",
      "members/com.adobe.symposium2017.content.overlays.FullscreenVideoActivity",
      "members/com.adobe.symposium2017.content.overlays.ImageOverlayView",
      "members/com.adobe.symposium2017.content.overlays.ImagePanOverlayView",
      "members/com.adobe.symposium2017.content.overlays.ImageSequenceOverlayView",
      "members/com.adobe.symposium2017.content.overlays.MultiStateOverlayView",
      "members/com.adobe.symposium2017.content.overlays.OverlayFactory",
      "members/com.adobe.symposium2017.content.overlays.ScrollableFrameOverlayView",
      "members/com.adobe.symposium2017.content.overlays.VideoOverlayView",
      "members/com.adobe.symposium2017.content.overlays.binding.OverlayActionTasks",
      "members/com.adobe.symposium2017.content.overlays.binding.OverlayActionTasks$OpenLinkActionTask",
      "members/com.adobe.symposium2017.content.overlays.binding.OverlayActionTasks$ParallelActionTask",
      "members/com.adobe.symposium2017.content.overlays.web.WebOverlayView",
      "members/com.adobe.symposium2017.downloadmanager.DpsDownloadManager",
      "members/com.adobe.symposium2017.downloadmanager.DpsDownloadRunnable",
      "members/com.adobe.symposium2017.downloadmanager.DpsDownloadRunnableFactory",
      "members/com.adobe.symposium2017.entitlement.DirectEntitlementParser",
      "members/com.adobe.symposium2017.entitlement.DirectEntitlementService",
      "members/com.adobe.symposium2017.entitlement.Entitlement",
      "members/com.adobe.symposium2017.entitlement.EntitlementHelper",
      "members/com.adobe.symposium2017.entitlement.EntitlementService",
      "members/com.adobe.symposium2017.extensibility.application.CQMApplication",
      "members/com.adobe.symposium2017.extensibility.entitlement.CQMEntitlement",
      "members/com.adobe.symposium2017.extensibility.user.CQMUser",
      "members/com.adobe.symposium2017.glide.DpsContentElementFetcher",
      "members/com.adobe.symposium2017.glide.DpsOkHttpFetcher",
      "members/com.adobe.symposium2017.glide.DpsSafeKeyGenerator",
      "members/com.adobe.symposium2017.image.BitmapFactory",
      "members/com.adobe.symposium2017.image.BitmapPool",
      "members/com.adobe.symposium2017.library.settings.AcknowledgementActivity",
      "members/com.adobe.symposium2017.library.settings.SettingsActivity",
      "members/com.adobe.symposium2017.library.settings.SettingsFragment",
      "members/com.adobe.symposium2017.library.settings.StorageSelectorFragment",
      "members/com.adobe.symposium2017.logging.LoggingService",
      "members/com.adobe.symposium2017.model.Article",
      "members/com.adobe.symposium2017.model.Banner",
      "members/com.adobe.symposium2017.model.CardTemplate",
      "members/com.adobe.symposium2017.model.Collection",
      "members/com.adobe.symposium2017.model.CollectionChunks",
      "members/com.adobe.symposium2017.model.ContentElement",
      "members/com.adobe.symposium2017.model.DynamicBanner",
      "members/com.adobe.symposium2017.model.DynamicContent",
      "members/com.adobe.symposium2017.model.Entity",
      "members/com.adobe.symposium2017.model.FilteredCollection",
      "members/com.adobe.symposium2017.model.FilteredCollectionData",
      "members/com.adobe.symposium2017.model.Layout",
      "members/com.adobe.symposium2017.model.PagedChunk",
      "members/com.adobe.symposium2017.model.Publication",
      "members/com.adobe.symposium2017.model.SharedResource",
      "members/com.adobe.symposium2017.model.factory.EntityFactory",
      "members/com.adobe.symposium2017.model.joins.ArticleSharedResource",
      "members/com.adobe.symposium2017.model.joins.CollectionElement",
      "members/com.adobe.symposium2017.model.joins.DynamicBannerSharedResource",
      "members/com.adobe.symposium2017.model.joins.LayoutCardTemplate",
      "members/com.adobe.symposium2017.model.joins.UnversionedReference",
      "members/com.adobe.symposium2017.model.preflight.MasterAccount",
      "members/com.adobe.symposium2017.model.preflight.PreflightPublication",
      "members/com.adobe.symposium2017.operation.OperationFactory",
      "members/com.adobe.symposium2017.operation.OperationManager",
      "members/com.adobe.symposium2017.operation.PersistenceUtils",
      "members/com.adobe.symposium2017.operation.PurchaseOperation",
      "members/com.adobe.symposium2017.operation.RefreshEntitlementsOperation",
      "members/com.adobe.symposium2017.operation.RefreshOffersOperation",
      "members/com.adobe.symposium2017.operation.SignInOperation",
      "members/com.adobe.symposium2017.operation.SignOutOperation",
      "members/com.adobe.symposium2017.operation.VersionedEntityMimeTypes",
      "members/com.adobe.symposium2017.operation.collection.CollectionElementsDownloadOperationBucket",
      "members/com.adobe.symposium2017.operation.collection.CollectionLoadElementsOperation",
      "members/com.adobe.symposium2017.operation.collection.CollectionLoadMoreElementsOperation",
      "members/com.adobe.symposium2017.operation.collection.CollectionShellInPlaceUpdateOperation",
      "members/com.adobe.symposium2017.operation.download.ApplicationDownloadManager",
      "members/com.adobe.symposium2017.operation.download.CollectionDownloadManager",
      "members/com.adobe.symposium2017.operation.download.DynamicContentDownloadAndParseOperation",
      "members/com.adobe.symposium2017.operation.download.DynamicContentDownloadAndParseOperationBucket",
      "members/com.adobe.symposium2017.operation.download.DynamicContentDownloadAndParseOperationList",
      "members/com.adobe.symposium2017.operation.download.DynamicContentUpdateAndDownloadOperationList",
      "members/com.adobe.symposium2017.operation.download.DynamicContentUpdateOperationList",
      "members/com.adobe.symposium2017.operation.download.ManifestJsonDownloadOperation",
      "members/com.adobe.symposium2017.operation.download.ManifestJsonParseOperation",
      "members/com.adobe.symposium2017.operation.download.ManifestXmlDownloadOperation",
      "members/com.adobe.symposium2017.operation.download.ManifestXmlParseOperation",
      "members/com.adobe.symposium2017.operation.download.RefreshProductIdsOperation",
      "members/com.adobe.symposium2017.operation.download.SetSharedResourcesOperation",
      "members/com.adobe.symposium2017.operation.download.SharedResourceDownloadOperation",
      "members/com.adobe.symposium2017.operation.download.SharedResourceDownloadOperationList",
      "members/com.adobe.symposium2017.operation.download.SharedResourceJsonDownloadOperation",
      "members/com.adobe.symposium2017.operation.download.SharedResourceJsonParseOperation",
      "members/com.adobe.symposium2017.operation.download.SharedResourcesDownloadOperationBucket",
      "members/com.adobe.symposium2017.operation.download.SharedResourcesDownloadOperationList",
      "members/com.adobe.symposium2017.operation.helpers.CollectionDependencyHelper",
      "members/com.adobe.symposium2017.operation.pinning.ClearPinFlagsOperation",
      "members/com.adobe.symposium2017.operation.pinning.PinCollectionArticlesOperation",
      "members/com.adobe.symposium2017.operation.pinning.PinCollectionBrowsePageOperation",
      "members/com.adobe.symposium2017.operation.pinning.PinCollectionDynamicBannersOperationList",
      "members/com.adobe.symposium2017.operation.pinning.PinCollectionOperationList",
      "members/com.adobe.symposium2017.operation.pinning.PinCollectionPagedChunksOperation",
      "members/com.adobe.symposium2017.operation.pinning.SetPinInProgressOperation",
      "members/com.adobe.symposium2017.operation.pinning.SetPinnedOperation",
      "members/com.adobe.symposium2017.operation.pinning.SetPinnedWithErrorOperation",
      "members/com.adobe.symposium2017.operation.pinning.UnpinCollectionOperation",
      "members/com.adobe.symposium2017.operation.pinning.UnpinCollectionOperationList",
      "members/com.adobe.symposium2017.operation.prefetch.PrefetchCardOperationList",
      "members/com.adobe.symposium2017.operation.purge.CollectionPurgeOperation",
      "members/com.adobe.symposium2017.operation.purge.DynamicContentPurgeOperation",
      "members/com.adobe.symposium2017.operation.purge.PurgeManager",
      "members/com.adobe.symposium2017.operation.purge.SharedResourcePurgeOperation",
      "members/com.adobe.symposium2017.operation.purge.UpdateAccessedTimeOperation",
      "members/com.adobe.symposium2017.operation.refresh.CollectionRefreshOperation",
      "members/com.adobe.symposium2017.operation.refresh.EntityRefreshOperation",
      "members/com.adobe.symposium2017.operation.refresh.LayoutRefreshOperation",
      "members/com.adobe.symposium2017.operation.refresh.SearchRefreshOperation",
      "members/com.adobe.symposium2017.operation.update.CollectionSharedResourceUpdateCheckOperation",
      "members/com.adobe.symposium2017.operation.update.CollectionSharedResourceUpdateCheckOperationBucket",
      "members/com.adobe.symposium2017.operation.update.CollectionUpdateCheckOperation",
      "members/com.adobe.symposium2017.operation.update.CollectionVisibilityCheckOperation",
      "members/com.adobe.symposium2017.operation.update.EntityUpdateCheckOperation",
      "members/com.adobe.symposium2017.operation.update.PublicationUpdateCheckOperation",
      "members/com.adobe.symposium2017.operation.update.SharedResourceUpdateCheckOperation",
      "members/com.adobe.symposium2017.pdf.PdfManager",
      "members/com.adobe.symposium2017.persistence.ApplicationOpenHelper",
      "members/com.adobe.symposium2017.persistence.ModelObjectCache",
      "members/com.adobe.symposium2017.persistence.PersistenceManager",
      "members/com.adobe.symposium2017.persistence.UpgradeHelper",
      "members/com.adobe.symposium2017.placeholder.TestActivity",
      "members/com.adobe.symposium2017.placeholder.TestDpsDownloadTaskFragment",
      "members/com.adobe.symposium2017.placeholder.TestService",
      "members/com.adobe.symposium2017.placeholder.TestSettingsFragment",
      "members/com.adobe.symposium2017.placeholder.peekaboo.PeekabooManager",
      "members/com.adobe.symposium2017.preflightview.PreflightDrawerActivity",
      "members/com.adobe.symposium2017.preflightview.PreflightLoginActivity",
      "members/com.adobe.symposium2017.preflightview.PreflightModel",
      "members/com.adobe.symposium2017.preflightview.PreflightProfileActivity",
      "members/com.adobe.symposium2017.preflightview.PreflightProjectsAdapter",
      "members/com.adobe.symposium2017.preflightview.PreflightProjectsFragment",
      "members/com.adobe.symposium2017.proofing.ProofingService",
      "members/com.adobe.symposium2017.proofing.ProofingUtils",
      "members/com.adobe.symposium2017.purchasing.PurchasingService",
      "members/com.adobe.symposium2017.push.DpsGcmListenerService",
      "members/com.adobe.symposium2017.push.PushService",
      "members/com.adobe.symposium2017.push.RegistrationIntentService",
      "members/com.adobe.symposium2017.signal.SignalFactory",
      "members/com.adobe.symposium2017.signal.collection.SignalingArrayList",
      "members/com.adobe.symposium2017.signal.collection.SignalingHashMap",
      "members/com.adobe.symposium2017.socialshare.SocialShareService",
      "members/com.adobe.symposium2017.utils.ActivityLifecycleService",
      "members/com.adobe.symposium2017.utils.AlertUtils",
      "members/com.adobe.symposium2017.utils.AmasParser",
      "members/com.adobe.symposium2017.utils.ArticlesJsonParser",
      "members/com.adobe.symposium2017.utils.BackdoorUtils",
      "members/com.adobe.symposium2017.utils.BitmapUtils",
      "members/com.adobe.symposium2017.utils.DatabaseUtils",
      "members/com.adobe.symposium2017.utils.DeviceUtils",
      "members/com.adobe.symposium2017.utils.DownloadAndParseArticlesJsonOperation",
      "members/com.adobe.symposium2017.utils.EntityDeliveryServiceParser",
      "members/com.adobe.symposium2017.utils.ExceptionUtils",
      "members/com.adobe.symposium2017.utils.ExtensibilityUtils",
      "members/com.adobe.symposium2017.utils.ExternalIntentHandler",
      "members/com.adobe.symposium2017.utils.FileUtils",
      "members/com.adobe.symposium2017.utils.FontUtils",
      "members/com.adobe.symposium2017.utils.HttpUtils",
      "members/com.adobe.symposium2017.utils.MediaUtils",
      "members/com.adobe.symposium2017.utils.NetworkUtils",
      "members/com.adobe.symposium2017.utils.PreferencesService",
      "members/com.adobe.symposium2017.utils.SharedPreferencesFactory",
      "members/com.adobe.symposium2017.utils.SharedResourceUtils",
      "members/com.adobe.symposium2017.utils.StorageLocation",
      "members/com.adobe.symposium2017.utils.StorageLocationFactory",
      "members/com.adobe.symposium2017.utils.StorageUtils",
      "members/com.adobe.symposium2017.utils.TimeUtils",
      "members/com.adobe.symposium2017.utils.ViewUtils",
      "members/com.adobe.symposium2017.utils.concurrent.BackgroundExecutor",
      "members/com.adobe.symposium2017.utils.concurrent.NetworkExecutor",
      "members/com.adobe.symposium2017.utils.concurrent.ThreadUtils",
      "members/com.adobe.symposium2017.utils.factories.ScrollerFactory",
      "members/com.adobe.symposium2017.utils.factories.StreamFactory",
      "members/com.adobe.symposium2017.utils.factories.ViewFactory",
      "members/com.adobe.symposium2017.web.WebViewUtils",
      "members/com.adobe.symposium2017.webview.DpsCordovaWebViewFactory",
      "members/com.adobe.symposium2017.webview.DpsPluginJSInterceptor",
      "members/com.adobe.symposium2017.webview.DpsSystemWebView",
      "members/com.adobe.symposium2017.webview.DpsSystemWebViewClient",
      "members/com.adobe.symposium2017.webview.DpsWebViewJavascriptInterface",
      "members/com.adobe.symposium2017.webview.InAppBrowserClient",
      "members/com.adobe.symposium2017.webview.InAppBrowserFragment",
      "members/com.adobe.symposium2017.webview.JavascriptEventToViewerGesture",
      "members/com.adobe.symposium2017.webview.JupiterHtmlContract",
      "members/com.adobe.symposium2017.webview.WebViewClientFactory",
  };
  private static final Class<?>[] STATIC_INJECTIONS = {
      com.adobe.symposium2017.collectionview.controller.CollectionViewUtils.class,
      com.adobe.symposium2017.collectionview.pinning.PinNotificationService.class,
      com.adobe.symposium2017.entitlement.Entitlement.class,
      com.adobe.symposium2017.model.Article.class,
      com.adobe.symposium2017.model.Banner.class,
      com.adobe.symposium2017.model.CardTemplate.class,
      com.adobe.symposium2017.model.Collection.class,
      com.adobe.symposium2017.model.DynamicBanner.class,
      com.adobe.symposium2017.model.FilteredCollectionData.class,
      com.adobe.symposium2017.model.Layout.class,
      com.adobe.symposium2017.model.PagedChunk.class,
      com.adobe.symposium2017.model.Publication.class,
      com.adobe.symposium2017.model.SharedResource.class,
      com.adobe.symposium2017.model.joins.ArticleSharedResource.class,
      com.adobe.symposium2017.model.joins.CollectionElement.class,
      com.adobe.symposium2017.model.joins.DynamicBannerSharedResource.class,
      com.adobe.symposium2017.model.joins.LayoutCardTemplate.class,
      com.adobe.symposium2017.model.joins.UnversionedReference.class,
      com.adobe.symposium2017.model.preflight.MasterAccount.class,
      com.adobe.symposium2017.model.preflight.PreflightPublication.class,
      com.adobe.symposium2017.preflightview.PreflightModel.class,
      com.adobe.symposium2017.proofing.ProofingService.class,
      com.adobe.symposium2017.signal.collection.SignalingArrayList.class,
      com.adobe.symposium2017.signal.collection.SignalingHashMap.class,
      com.adobe.symposium2017.utils.DpsActivity.class,
  };
  /**
   * Empty, so MainModule pulls in no other modules. A graph made from MainModule alone, as
   * MainApplication makes it, holds the five provides bindings below plus the bindings Dagger
   * builds for classes it can inject directly.
   */
  private static final Class<?>[] INCLUDES = { };

  /**
   * Dagger finds a module's adapter by appending $$ModuleAdapter to the module's class name and
   * builds it through this no-argument constructor. If the class is renamed, moved out of
   * MainModule's package or given constructor parameters, Dagger can no longer load the module and
   * graph creation fails.
   */
  public MainModule$$ModuleAdapter() {
    // The arguments follow ModuleAdapter's order. Overrides false means a binding here may not
    // replace one with the same key from another module in the graph, which makes such a clash an
    // error. Complete true declares that this module, together with Dagger's own class bindings,
    // satisfies every dependency. Library true keeps Dagger from reporting bindings that no
    // injected class uses. INJECTS keys carry Dagger's members/ prefix and binary class names,
    // which is why a nested class appears as OverlayActionTasks$OpenLinkActionTask.
    super(MainModule.class, INJECTS, STATIC_INJECTIONS, false /*overrides*/, INCLUDES, true /*complete*/, true /*library*/);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getBindings(BindingsGroup bindings, MainModule module) {
    // Each key must be spelled exactly as Dagger derives it from an injection point's type, the
    // fully qualified class name. A misspelled key matches no request, and that dependency goes
    // unresolved. A BindingsGroup rejects a second binding under a key it already holds, so each
    // of these types can be provided only once. This first binding lets a class ask for the
    // concrete application type rather than a plain Context.
    bindings.contributeProvidesBinding("com.adobe.symposium2017.MainApplication", new ProvideApplicationProvidesAdapter(module));
    // Context and MainApplication are separate keys. A request for one is never served by the
    // other's binding, even when both return the same object.
    bindings.contributeProvidesBinding("android.content.Context", new ProvideContextProvidesAdapter(module));
    // A class that declares a Resources dependency is served by this binding directly, without
    // first needing a Context.
    bindings.contributeProvidesBinding("android.content.res.Resources", new ProvideResourcesProvidesAdapter(module));
    // The graph itself is injectable, so an injected class can ask for the ObjectGraph. Unlike the
    // three bindings above, this one is not a singleton.
    bindings.contributeProvidesBinding("dagger.ObjectGraph", new ProvideObjectGraphProvidesAdapter(module));
    // This is the only binding whose adapter links another binding. An AuthenticationProvider
    // request therefore succeeds only if EntitlementService can be resolved in this graph.
    // EntitlementService is listed in INJECTS.
    bindings.contributeProvidesBinding("com.adobe.symposium2017.auth.AuthenticationProvider", new ProvideAuthenticationProviderProvidesAdapter(module));
  }

  /**
   * A {@code Binding<MainApplication>} implementation which satisfies
   * Dagger's infrastructure requirements including:
   *
   * Being a {@code Provider<MainApplication>} and handling creation and
   * preparation of object instances.
   */
  public static final class ProvideApplicationProvidesAdapter extends ProvidesBinding<MainApplication>
      implements Provider<MainApplication> {
    /**
     * The module instance that getBindings received. Every provides adapter keeps the same
     * MainModule, the one given to ObjectGraph.create, so all five provides methods run on that
     * one object.
     */
    private final MainModule module;

    /**
     * Built once per getBindings call, that is, once per graph created from a MainModule.
     */
    public ProvideApplicationProvidesAdapter(MainModule module) {
      // Because the binding is marked IS_SINGLETON, Dagger wraps it and calls provideApplication
      // at most once per graph. Every later request gets that first object back. The module class
      // name and method name only describe the binding in Dagger's messages.
      super("com.adobe.symposium2017.MainApplication", IS_SINGLETON, "com.adobe.symposium2017.MainModule", "provideApplication");
      this.module = module;
      // Because the binding is marked as library, Dagger's checks do not report it when no
      // injected class asks for a MainApplication.
      setLibrary(true);
    }


    /**
     * Returns the fully-configured instance of {@code MainApplication}.
     */
    @Override
    public MainApplication get() {
      // Delegates straight to the module. Because of the singleton wrapping, a second request for
      // MainApplication in the same graph gets the cached result and does not reach this line.
      return module.provideApplication();
    }
  }

  /**
   * A {@code Binding<Context>} implementation which satisfies
   * Dagger's infrastructure requirements including:
   *
   * Being a {@code Provider<Context>} and handling creation and
   * preparation of object instances.
   */
  public static final class ProvideContextProvidesAdapter extends ProvidesBinding<Context>
      implements Provider<Context> {
    /**
     * Same module instance as in every other adapter of this graph.
     */
    private final MainModule module;

    public ProvideContextProvidesAdapter(MainModule module) {
      // Also a singleton. The object from provideContext is fetched once per graph, and that one
      // object goes to every class that asks for a Context.
      super("android.content.Context", IS_SINGLETON, "com.adobe.symposium2017.MainModule", "provideContext");
      this.module = module;
      // A library binding, so an unused Context binding raises no complaint.
      setLibrary(true);
    }


    /**
     * Returns the fully-configured instance of {@code Context}.
     */
    @Override
    public Context get() {
      // Whatever provideContext returns on the first request is what every Context injection in
      // this graph receives afterwards.
      return module.provideContext();
    }
  }

  /**
   * A {@code Binding<Resources>} implementation which satisfies
   * Dagger's infrastructure requirements including:
   *
   * Being a {@code Provider<Resources>} and handling creation and
   * preparation of object instances.
   */
  public static final class ProvideResourcesProvidesAdapter extends ProvidesBinding<Resources>
      implements Provider<Resources> {
    /**
     * Same module instance as in every other adapter of this graph.
     */
    private final MainModule module;

    public ProvideResourcesProvidesAdapter(MainModule module) {
      // A singleton, so one Resources object serves the whole graph. Dagger does not call
      // provideResources again for this graph later, for example after the device configuration
      // changes.
      super("android.content.res.Resources", IS_SINGLETON, "com.adobe.symposium2017.MainModule", "provideResources");
      this.module = module;
      // Marked as library so that it goes unreported when unused, like the other provides bindings
      // here.
      setLibrary(true);
    }


    /**
     * Returns the fully-configured instance of {@code Resources}.
     */
    @Override
    public Resources get() {
      // Reached only on the first Resources request in a graph. Later requests get the cached
      // object.
      return module.provideResources();
    }
  }

  /**
   * A {@code Binding<ObjectGraph>} implementation which satisfies
   * Dagger's infrastructure requirements including:
   *
   * Being a {@code Provider<ObjectGraph>} and handling creation and
   * preparation of object instances.
   */
  public static final class ProvideObjectGraphProvidesAdapter extends ProvidesBinding<ObjectGraph>
      implements Provider<ObjectGraph> {
    /**
     * Same module instance as in every other adapter of this graph.
     */
    private final MainModule module;

    public ProvideObjectGraphProvidesAdapter(MainModule module) {
      // Marked NOT_SINGLETON, so Dagger does not cache the result. Each injection or get call for
      // ObjectGraph calls provideObjectGraph again. Whether the same graph comes back each time
      // depends only on what that method returns.
      super("dagger.ObjectGraph", NOT_SINGLETON, "com.adobe.symposium2017.MainModule", "provideObjectGraph");
      this.module = module;
      // Marked as library, so a graph in which nothing injects ObjectGraph still passes Dagger's
      // checks.
      setLibrary(true);
    }


    /**
     * Returns the fully-configured instance of {@code ObjectGraph}.
     */
    @Override
    public ObjectGraph get() {
      // Runs on every request. An injected class receives whatever provideObjectGraph returns at
      // the moment it is injected.
      return module.provideObjectGraph();
    }
  }

  /**
   * A {@code Binding<AuthenticationProvider>} implementation which satisfies
   * Dagger's infrastructure requirements including:
   *
   * Being a {@code Provider<AuthenticationProvider>} and handling creation and
   * preparation of object instances.
   */
  public static final class ProvideAuthenticationProviderProvidesAdapter extends ProvidesBinding<AuthenticationProvider>
      implements Provider<AuthenticationProvider> {
    /**
     * Same module instance as in every other adapter of this graph.
     */
    private final MainModule module;

    public ProvideAuthenticationProviderProvidesAdapter(MainModule module) {
      // Marked NOT_SINGLETON, so every class that gets an AuthenticationProvider injected causes a
      // fresh call to provideAuthenticationProvider. Whether those calls return distinct objects
      // is decided by that module method.
      super("com.adobe.symposium2017.auth.AuthenticationProvider", NOT_SINGLETON, "com.adobe.symposium2017.MainModule", "provideAuthenticationProvider");
      this.module = module;
      // Marked as library, so no error is raised if nothing injects an AuthenticationProvider.
      setLibrary(true);
    }

    /**
     * Null until attach runs. The linker calls attach while linking this binding, before it is
     * ever asked to provide, which is the order that get relies on.
     */
    private Binding<EntitlementService> service;

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
    public void attach(Linker linker) {
      // requestBinding looks up, or schedules for linking, the binding under the
      // EntitlementService key. MainModule.class is passed as the class that requires it, so a
      // failure to resolve names this module. The class loader lets the linker load that type's
      // adapter. The cast is needed because the linker returns an untyped Binding.
      service = (Binding<EntitlementService>) linker.requestBinding("com.adobe.symposium2017.entitlement.EntitlementService", MainModule.class, getClass().getClassLoader());
    }

    /**
     * Returns the fully-configured instance of {@code AuthenticationProvider}.
     */
    @Override
    public AuthenticationProvider get() {
      // Each call first asks the linked binding for an EntitlementService and passes it to the
      // module method. Because neither binding here is cached, one service fetch and one
      // provideAuthenticationProvider call happen per injected AuthenticationProvider. Whether the
      // same service object recurs depends on how EntitlementService is bound.
      return module.provideAuthenticationProvider(service.get());
    }
  }
}
