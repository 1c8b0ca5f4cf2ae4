/*
 * Fills the seven @Inject fields of a DrawerView through Dagger. attach asks the Linker for one
 * binding per field type, keyed by its fully qualified class name; getDependencies reports those
 * bindings as member-injection dependencies; injectMembers copies each binding's value into the
 * view. attach has to run before the other two methods, because until then every binding field is
 * null and they would add nulls or throw.
 */
package com.adobe.symposium2017.collectionview.drawer;

import com.adobe.symposium2017.auth.AuthenticationModel;
import com.adobe.symposium2017.chrome.ChromeCustomization;
import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.entitlement.EntitlementHelper;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding that injects the members of a DrawerView.
 */
public final class DrawerView$$InjectAdapter extends Binding<DrawerView> implements MembersInjector<DrawerView> {
  private Binding<AuthenticationModel> _authModel;
  private Binding<ChromeCustomization> _chromeCustomization;
  private Binding<EntitlementHelper> _entitlementHelper;
  private Binding<SettingsService> _settingsService;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<BackgroundExecutor> _executor;
  private Binding<SignalFactory> _signalFactory;

  public DrawerView$$InjectAdapter() {
    // The null provide key means this binding can only inject members of an existing view, never
    // construct one; false marks it as not a singleton, and DrawerView.class is the type that
    // requires it.
    super(null, "members/com.adobe.symposium2017.collectionview.drawer.DrawerView", false, DrawerView.class);
  }

  @Override
  public void attach(Linker linker) {
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.adobe.symposium2017.configuration.SettingsService", DrawerView.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.adobe.symposium2017.utils.concurrent.ThreadUtils", DrawerView.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.adobe.symposium2017.utils.concurrent.BackgroundExecutor", DrawerView.class, getClass().getClassLoader());
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.adobe.symposium2017.signal.SignalFactory", DrawerView.class, getClass().getClassLoader());
    _authModel = (Binding<AuthenticationModel>) linker.requestBinding("com.adobe.symposium2017.auth.AuthenticationModel", DrawerView.class, getClass().getClassLoader());
    _chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("com.adobe.symposium2017.chrome.ChromeCustomization", DrawerView.class, getClass().getClassLoader());
    _entitlementHelper = (Binding<EntitlementHelper>) linker.requestBinding("com.adobe.symposium2017.entitlement.EntitlementHelper", DrawerView.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // These go in the members set rather than getBindings because their values are written into
    // fields of an already built view, not passed to a constructor.
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_authModel);
    injectMembersBindings.add(_chromeCustomization);
    injectMembersBindings.add(_entitlementHelper);
  }

  @Override
  public void injectMembers(DrawerView object) {
    // Writes DrawerView's package-private fields directly, so those fields must stay non-private
    // and keep these names for this to compile.
    object._settingsService = _settingsService.get();
    object._threadUtils = _threadUtils.get();
    object._executor = _executor.get();
    object._signalFactory = _signalFactory.get();
    object._authModel = _authModel.get();
    object._chromeCustomization = _chromeCustomization.get();
    object._entitlementHelper = _entitlementHelper.get();
  }
}
