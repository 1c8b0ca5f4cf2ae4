/*
 * Connects ViewFactory to Dagger's object graph. attach looks up one binding for each of the
 * factory's ten injected fields, and getDependencies reports them all as members-injection
 * dependencies. get builds a factory with its no-argument constructor and then fills those fields
 * through injectMembers. attach therefore has to run before getDependencies, get or injectMembers,
 * because until then every binding field is null.
 */
package com.adobe.symposium2017.utils.factories;

import com.adobe.symposium2017.analytics.CollectionEvents;
import com.adobe.symposium2017.auth.AuthenticationModel;
import com.adobe.symposium2017.chrome.ChromeCustomization;
import com.adobe.symposium2017.collectionview.pinning.PinManager;
import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.entitlement.EntitlementService;
import com.adobe.symposium2017.purchasing.PurchasingService;
import com.adobe.symposium2017.utils.DeviceUtils;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ViewFactory$$InjectAdapter extends Binding<ViewFactory> implements MembersInjector<ViewFactory>, Provider<ViewFactory> {
  /**
   * Holds one binding per injected ViewFactory field, in the same order as the assignments in
   * injectMembers; only attach sets them.
   */
  private Binding<EntitlementService> _entitlementService;
  private Binding<AuthenticationModel> _authModel;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<BackgroundExecutor> _executor;
  private Binding<SettingsService> _settingsService;
  private Binding<PinManager> _pinManager;
  private Binding<CollectionEvents> _collectionEvents;
  private Binding<PurchasingService> _purchasingService;
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<ChromeCustomization> _chromeCustomization;

  public ViewFactory$$InjectAdapter() {
    // Registers the provide key and members key for ViewFactory; the true flag marks the binding
    // as a singleton, matching the class's @Singleton annotation.
    super("com.adobe.symposium2017.utils.factories.ViewFactory", "members/com.adobe.symposium2017.utils.factories.ViewFactory", true, ViewFactory.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each key is the dependency's fully qualified class name with no qualifier, requested on
    // behalf of ViewFactory through this adapter's class loader; the unchecked casts rely on the
    // linker returning a binding of the named type.
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.adobe.symposium2017.entitlement.EntitlementService", ViewFactory.class, getClass().getClassLoader());
    _authModel = (Binding<AuthenticationModel>) linker.requestBinding("com.adobe.symposium2017.auth.AuthenticationModel", ViewFactory.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.adobe.symposium2017.utils.concurrent.ThreadUtils", ViewFactory.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.adobe.symposium2017.utils.concurrent.BackgroundExecutor", ViewFactory.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.adobe.symposium2017.configuration.SettingsService", ViewFactory.class, getClass().getClassLoader());
    _pinManager = (Binding<PinManager>) linker.requestBinding("com.adobe.symposium2017.collectionview.pinning.PinManager", ViewFactory.class, getClass().getClassLoader());
    _collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("com.adobe.symposium2017.analytics.CollectionEvents", ViewFactory.class, getClass().getClassLoader());
    _purchasingService = (Binding<PurchasingService>) linker.requestBinding("com.adobe.symposium2017.purchasing.PurchasingService", ViewFactory.class, getClass().getClassLoader());
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.adobe.symposium2017.utils.DeviceUtils", ViewFactory.class, getClass().getClassLoader());
    _chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("com.adobe.symposium2017.chrome.ChromeCustomization", ViewFactory.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All ten bindings go to the members set and none to getBindings, because the constructor
    // takes no parameters and every dependency is a field.
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_authModel);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_pinManager);
    injectMembersBindings.add(_collectionEvents);
    injectMembersBindings.add(_purchasingService);
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_chromeCustomization);
  }

  @Override
  public ViewFactory get() {
    // Construction and injection happen in one call, so callers receive a factory with every field
    // already assigned.
    ViewFactory result = new ViewFactory();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ViewFactory object) {
    // Each line asks its binding for a value, so whether a field gets a shared or a fresh instance
    // depends on that dependency's own scope.
    object._entitlementService = _entitlementService.get();
    object._authModel = _authModel.get();
    object._threadUtils = _threadUtils.get();
    object._executor = _executor.get();
    object._settingsService = _settingsService.get();
    object._pinManager = _pinManager.get();
    object._collectionEvents = _collectionEvents.get();
    object._purchasingService = _purchasingService.get();
    object._deviceUtils = _deviceUtils.get();
    object._chromeCustomization = _chromeCustomization.get();
  }
}
