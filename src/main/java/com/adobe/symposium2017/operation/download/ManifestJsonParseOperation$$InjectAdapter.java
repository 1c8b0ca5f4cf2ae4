package com.adobe.symposium2017.operation.download;

import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.entitlement.EntitlementHelper;
import com.adobe.symposium2017.model.factory.EntityFactory;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.purge.PurgeManager;
import com.adobe.symposium2017.utils.NetworkUtils;
import com.adobe.symposium2017.utils.SharedResourceUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A Dagger Adapter for com.adobe.symposium2017.operation.download.ManifestJsonParseOperation
 */
public final class ManifestJsonParseOperation$$InjectAdapter extends Binding<ManifestJsonParseOperation> implements MembersInjector<ManifestJsonParseOperation> {
  private Binding<SettingsService> _settingsService;
  private Binding<EntityFactory> _entityFactory;
  private Binding<PurgeManager> _purgeManager;
  private Binding<SharedResourceUtils> _sharedResourceUtils;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<EntitlementHelper> _entitlementHelper;
  private Binding<Operation> supertype;

  public ManifestJsonParseOperation$$InjectAdapter() {
    // The null provide key and the "members/" key make this a members-only binding. Dagger never
    // constructs the operation; it only fills the fields of one built through its constructor.
    super(null, "members/com.adobe.symposium2017.operation.download.ManifestJsonParseOperation", false, ManifestJsonParseOperation.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _settingsService = (Binding<SettingsService>)linker.requestBinding("com.adobe.symposium2017.configuration.SettingsService", ManifestJsonParseOperation.class, getClass().getClassLoader());
    _entityFactory = (Binding<EntityFactory>)linker.requestBinding("com.adobe.symposium2017.model.factory.EntityFactory", ManifestJsonParseOperation.class, getClass().getClassLoader());
    _purgeManager = (Binding<PurgeManager>)linker.requestBinding("com.adobe.symposium2017.operation.purge.PurgeManager", ManifestJsonParseOperation.class, getClass().getClassLoader());
    _sharedResourceUtils = (Binding<SharedResourceUtils>)linker.requestBinding("com.adobe.symposium2017.utils.SharedResourceUtils", ManifestJsonParseOperation.class, getClass().getClassLoader());
    _networkUtils = (Binding<NetworkUtils>)linker.requestBinding("com.adobe.symposium2017.utils.NetworkUtils", ManifestJsonParseOperation.class, getClass().getClassLoader());
    _entitlementHelper = (Binding<EntitlementHelper>)linker.requestBinding("com.adobe.symposium2017.entitlement.EntitlementHelper", ManifestJsonParseOperation.class, getClass().getClassLoader());
    // Passing false for mustHaveInjections lets the superclass binding resolve even if Operation
    // declares no @Inject fields of its own.
    supertype = (Binding<Operation>)linker.requestBinding("members/com.adobe.symposium2017.operation.Operation", ManifestJsonParseOperation.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Returns the binding's dependencies. Should only be called after the
   * method {@link Binding#attach} has been invoked on all this
   * binding's dependencies.
   * 
   * @param getBindings the list to which this binding's dependencies must be added
   * @param injectMembersBindings the list to which this binding's members' dependencies must be added
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Everything goes into injectMembersBindings and nothing into getBindings, because this
    // adapter never constructs the object.
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_purgeManager);
    injectMembersBindings.add(_sharedResourceUtils);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_entitlementHelper);
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * ordering dependencies using the ordering provided to {@link #getDependencies}.
   */
  @Override
  public void injectMembers(ManifestJsonParseOperation object) {
    // Fields are assigned directly, so they must stay non-private in ManifestJsonParseOperation.
    // Superclass members are injected last.
    object._settingsService = _settingsService.get();
    object._entityFactory = _entityFactory.get();
    object._purgeManager = _purgeManager.get();
    object._sharedResourceUtils = _sharedResourceUtils.get();
    object._networkUtils = _networkUtils.get();
    object._entitlementHelper = _entitlementHelper.get();
    supertype.injectMembers(object);
  }

}
