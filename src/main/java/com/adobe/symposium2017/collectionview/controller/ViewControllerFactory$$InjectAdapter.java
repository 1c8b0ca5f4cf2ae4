/*
 * Wires dependency injection for ViewControllerFactory under Dagger 1's runtime linking model. The
 * linker first calls attach, which looks up one binding per injected field by its fully qualified
 * type key. getDependencies then reports those twenty bindings so the graph can be checked and
 * linked. After linking, get builds a new factory with its no-argument constructor and hands it to
 * injectMembers, which copies each binding's value into the matching field. The bindings live in
 * instance fields, so attach must run before get or injectMembers, or each lookup dereferences
 * null.
 */
package com.adobe.symposium2017.collectionview.controller;

import com.adobe.symposium2017.analytics.ArticleEvents;
import com.adobe.symposium2017.analytics.BannerEvents;
import com.adobe.symposium2017.analytics.CollectionEvents;
import com.adobe.symposium2017.analytics.SearchEvents;
import com.adobe.symposium2017.analytics.metrics.ReferralMetrics;
import com.adobe.symposium2017.auth.AuthenticationModel;
import com.adobe.symposium2017.chrome.ChromeCustomization;
import com.adobe.symposium2017.collectionview.pinning.PinManager;
import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.entitlement.EntitlementService;
import com.adobe.symposium2017.operation.purge.PurgeManager;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.utils.DeviceUtils;
import com.adobe.symposium2017.utils.FontUtils;
import com.adobe.symposium2017.utils.NetworkUtils;
import com.adobe.symposium2017.utils.PreferencesService;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;
import com.adobe.symposium2017.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * One object serves three roles. As a Binding it takes part in graph linking, as a Provider it
 * creates instances, and as a MembersInjector it fills the fields of an instance made elsewhere.
 * It sits in the factory's package because it writes the factory's package-private fields
 * directly.
 */
public final class ViewControllerFactory$$InjectAdapter extends Binding<ViewControllerFactory> implements Provider<ViewControllerFactory>, MembersInjector<ViewControllerFactory> {
  /**
   * Each field holds the binding for one injected field of the factory and stays null until attach
   * runs. The names mirror the target fields, so renaming a field in the factory means editing the
   * field, attach, getDependencies and injectMembers here.
   */
  private Binding<SignalFactory> _signalFactory;
  private Binding<ArticleViewUtils> _articleViewUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<BackgroundExecutor> _executor;
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<ViewFactory> _viewFactory;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<CollectionEvents> _collectionEvents;
  private Binding<ArticleEvents> _articleEvents;
  private Binding<BannerEvents> _bannerEvents;
  private Binding<ReferralMetrics> _referralMetrics;
  private Binding<EntitlementService> _entitlementService;
  private Binding<AuthenticationModel> _authenticationModel;
  private Binding<PreferencesService> _preferencesService;
  private Binding<PurgeManager> _purgeManager;
  private Binding<SearchEvents> _searchEvents;
  private Binding<PinManager> _pinManager;
  private Binding<FontUtils> _fontUtils;
  private Binding<ChromeCustomization> _chromeCustomization;

  public ViewControllerFactory$$InjectAdapter() {
    super("com.adobe.symposium2017.collectionview.controller.ViewControllerFactory", "members/com.adobe.symposium2017.collectionview.controller.ViewControllerFactory", true, ViewControllerFactory.class);
  }

  /**
   * Every lookup passes the factory class as the requester and this adapter's class loader. Each
   * key string is a fully qualified type name, so a typo or a moved class shows up as a missing
   * binding when the graph is linked, not at compile time. The casts are unchecked because
   * requestBinding returns a wildcard-typed binding.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.adobe.symposium2017.signal.SignalFactory", ViewControllerFactory.class, getClass().getClassLoader());
    _articleViewUtils = (Binding<ArticleViewUtils>) linker.requestBinding("com.adobe.symposium2017.collectionview.controller.ArticleViewUtils", ViewControllerFactory.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.adobe.symposium2017.configuration.SettingsService", ViewControllerFactory.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.adobe.symposium2017.utils.concurrent.ThreadUtils", ViewControllerFactory.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.adobe.symposium2017.utils.concurrent.BackgroundExecutor", ViewControllerFactory.class, getClass().getClassLoader());
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.adobe.symposium2017.utils.DeviceUtils", ViewControllerFactory.class, getClass().getClassLoader());
    _viewFactory = (Binding<ViewFactory>) linker.requestBinding("com.adobe.symposium2017.utils.factories.ViewFactory", ViewControllerFactory.class, getClass().getClassLoader());
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.adobe.symposium2017.utils.NetworkUtils", ViewControllerFactory.class, getClass().getClassLoader());
    _collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("com.adobe.symposium2017.analytics.CollectionEvents", ViewControllerFactory.class, getClass().getClassLoader());
    _articleEvents = (Binding<ArticleEvents>) linker.requestBinding("com.adobe.symposium2017.analytics.ArticleEvents", ViewControllerFactory.class, getClass().getClassLoader());
    _bannerEvents = (Binding<BannerEvents>) linker.requestBinding("com.adobe.symposium2017.analytics.BannerEvents", ViewControllerFactory.class, getClass().getClassLoader());
    _referralMetrics = (Binding<ReferralMetrics>) linker.requestBinding("com.adobe.symposium2017.analytics.metrics.ReferralMetrics", ViewControllerFactory.class, getClass().getClassLoader());
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.adobe.symposium2017.entitlement.EntitlementService", ViewControllerFactory.class, getClass().getClassLoader());
    _authenticationModel = (Binding<AuthenticationModel>) linker.requestBinding("com.adobe.symposium2017.auth.AuthenticationModel", ViewControllerFactory.class, getClass().getClassLoader());
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.adobe.symposium2017.utils.PreferencesService", ViewControllerFactory.class, getClass().getClassLoader());
    _purgeManager = (Binding<PurgeManager>) linker.requestBinding("com.adobe.symposium2017.operation.purge.PurgeManager", ViewControllerFactory.class, getClass().getClassLoader());
    _searchEvents = (Binding<SearchEvents>) linker.requestBinding("com.adobe.symposium2017.analytics.SearchEvents", ViewControllerFactory.class, getClass().getClassLoader());
    _pinManager = (Binding<PinManager>) linker.requestBinding("com.adobe.symposium2017.collectionview.pinning.PinManager", ViewControllerFactory.class, getClass().getClassLoader());
    _fontUtils = (Binding<FontUtils>) linker.requestBinding("com.adobe.symposium2017.utils.FontUtils", ViewControllerFactory.class, getClass().getClassLoader());
    _chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("com.adobe.symposium2017.chrome.ChromeCustomization", ViewControllerFactory.class, getClass().getClassLoader());
  }

  /**
   * All twenty bindings go into the members-injection set and none into the get set, because the
   * factory's constructor takes no arguments and every dependency arrives through a field. A field
   * added to the factory needs its binding added here too, or graph validation will not see that
   * dependency.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_articleViewUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_viewFactory);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_collectionEvents);
    injectMembersBindings.add(_articleEvents);
    injectMembersBindings.add(_bannerEvents);
    injectMembersBindings.add(_referralMetrics);
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_authenticationModel);
    injectMembersBindings.add(_preferencesService);
    injectMembersBindings.add(_purgeManager);
    injectMembersBindings.add(_searchEvents);
    injectMembersBindings.add(_pinManager);
    injectMembersBindings.add(_fontUtils);
    injectMembersBindings.add(_chromeCustomization);
  }

  /**
   * The constructor runs before any field is set, so code inside the factory's constructor would
   * see every injected field as null. Injection happens before the instance is returned, so
   * callers of get always receive a fully populated factory.
   */
  @Override
  public ViewControllerFactory get() {
    ViewControllerFactory result = new ViewControllerFactory();
    injectMembers(result);
    return result;
  }

  /**
   * Each assignment calls get on the stored binding and writes the result straight into the
   * factory's field. The assignments follow attach order, not the factory's declaration order, and
   * none depends on another. Fields not listed here are left untouched.
   */
  @Override
  public void injectMembers(ViewControllerFactory object) {
    object._signalFactory = _signalFactory.get();
    object._articleViewUtils = _articleViewUtils.get();
    object._settingsService = _settingsService.get();
    object._threadUtils = _threadUtils.get();
    object._executor = _executor.get();
    object._deviceUtils = _deviceUtils.get();
    object._viewFactory = _viewFactory.get();
    object._networkUtils = _networkUtils.get();
    object._collectionEvents = _collectionEvents.get();
    object._articleEvents = _articleEvents.get();
    object._bannerEvents = _bannerEvents.get();
    object._referralMetrics = _referralMetrics.get();
    object._entitlementService = _entitlementService.get();
    object._authenticationModel = _authenticationModel.get();
    object._preferencesService = _preferencesService.get();
    object._purgeManager = _purgeManager.get();
    object._searchEvents = _searchEvents.get();
    object._pinManager = _pinManager.get();
    object._fontUtils = _fontUtils.get();
    object._chromeCustomization = _chromeCustomization.get();
  }
}
