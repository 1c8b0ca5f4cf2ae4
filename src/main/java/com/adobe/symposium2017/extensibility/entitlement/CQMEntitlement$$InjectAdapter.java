/*
 * Dagger binding that builds CQMEntitlement objects and fills their injected fields. attach must
 * run first: it asks the linker for one binding per dependency, four by type key and one members
 * binding for the CQMCordovaPlugin superclass. getDependencies reports all five as
 * members-injection dependencies so the graph can check them. get constructs an instance with the
 * no-argument constructor and injects it. injectMembers copies each binding's value into the
 * matching field, then lets the superclass binding inject inherited members.
 */
package com.adobe.symposium2017.extensibility.entitlement;

import com.adobe.symposium2017.entitlement.EntitlementService;
import com.adobe.symposium2017.extensibility.CQMCordovaPlugin;
import com.adobe.symposium2017.purchasing.PurchasingService;
import com.adobe.symposium2017.utils.DatabaseUtils;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link CQMEntitlement} that provides instances and injects their members.
 */
public final class CQMEntitlement$$InjectAdapter extends Binding<CQMEntitlement> implements MembersInjector<CQMEntitlement>, Provider<CQMEntitlement> {
  private Binding<EntitlementService> _entitlementService;
  private Binding<PurchasingService> _purchasingService;
  private Binding<BackgroundExecutor> _executor;
  private Binding<DatabaseUtils> _databaseUtils;
  private Binding<CQMCordovaPlugin> cordovaPluginBinding;

  public CQMEntitlement$$InjectAdapter() {
    // The first key is used to provide instances and the members/ key to inject into existing
    // objects; false marks the binding as not a singleton.
    super("com.adobe.symposium2017.extensibility.entitlement.CQMEntitlement", "members/com.adobe.symposium2017.extensibility.entitlement.CQMEntitlement", false, CQMEntitlement.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.adobe.symposium2017.entitlement.EntitlementService", CQMEntitlement.class, getClass().getClassLoader());
    _purchasingService = (Binding<PurchasingService>) linker.requestBinding("com.adobe.symposium2017.purchasing.PurchasingService", CQMEntitlement.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.adobe.symposium2017.utils.concurrent.BackgroundExecutor", CQMEntitlement.class, getClass().getClassLoader());
    _databaseUtils = (Binding<DatabaseUtils>) linker.requestBinding("com.adobe.symposium2017.utils.DatabaseUtils", CQMEntitlement.class, getClass().getClassLoader());
    // The members/ key asks only for injection of the superclass's members, not for a way to
    // construct a CQMCordovaPlugin.
    cordovaPluginBinding = (Binding<CQMCordovaPlugin>) linker.requestBinding("members/com.adobe.symposium2017.extensibility.CQMCordovaPlugin", CQMEntitlement.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally retrieve dependency information, for example, for cycle
   * detection and Provider assignment.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_purchasingService);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_databaseUtils);
    injectMembersBindings.add(cordovaPluginBinding);
  }

  @Override
  public CQMEntitlement get() {
    CQMEntitlement result = new CQMEntitlement();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(CQMEntitlement object) {
    object._entitlementService = _entitlementService.get();
    object._purchasingService = _purchasingService.get();
    object._executor = _executor.get();
    object._databaseUtils = _databaseUtils.get();
    // Runs after the fields above, so inherited members are injected last.
    cordovaPluginBinding.injectMembers(object);
  }

}
