/*
 * Fills the seven injected fields of an entity refresh operation that was created elsewhere, then
 * delegates to the members binding of the base Operation class. The linker calls attach to resolve
 * one binding per field type, plus the parent's members binding. getDependencies reports them so
 * the graph can link them. injectMembers then copies each binding's value into the matching
 * package-visible field.
 */
package com.adobe.symposium2017.operation.refresh;

import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.entitlement.EntitlementHelper;
import com.adobe.symposium2017.logging.LoggingService;
import com.adobe.symposium2017.model.factory.EntityFactory;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.VersionedEntityMimeTypes;
import com.adobe.symposium2017.utils.EntityDeliveryServiceParser;
import com.adobe.symposium2017.utils.HttpUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class EntityRefreshOperation$$InjectAdapter extends Binding<EntityRefreshOperation> implements MembersInjector<EntityRefreshOperation> {
  private Binding<HttpUtils> _httpUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<EntityFactory> _entityFactory;
  private Binding<LoggingService> _loggingService;
  private Binding<VersionedEntityMimeTypes> _versionedMimeTypes;
  private Binding<EntitlementHelper> _entitlementHelper;
  private Binding<EntityDeliveryServiceParser> _entityParser;
  private Binding<Operation> supertype;

  public EntityRefreshOperation$$InjectAdapter() {
    // A null provide key marks this as a members-only binding, because the operation is built
    // through its own constructor with an entity argument.
    super(null, "members/com.adobe.symposium2017.operation.refresh.EntityRefreshOperation", false, EntityRefreshOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.adobe.symposium2017.utils.HttpUtils", EntityRefreshOperation.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.adobe.symposium2017.configuration.SettingsService", EntityRefreshOperation.class, getClass().getClassLoader());
    _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.adobe.symposium2017.model.factory.EntityFactory", EntityRefreshOperation.class, getClass().getClassLoader());
    _loggingService = (Binding<LoggingService>) linker.requestBinding("com.adobe.symposium2017.logging.LoggingService", EntityRefreshOperation.class, getClass().getClassLoader());
    _versionedMimeTypes = (Binding<VersionedEntityMimeTypes>) linker.requestBinding("com.adobe.symposium2017.operation.VersionedEntityMimeTypes", EntityRefreshOperation.class, getClass().getClassLoader());
    _entitlementHelper = (Binding<EntitlementHelper>) linker.requestBinding("com.adobe.symposium2017.entitlement.EntitlementHelper", EntityRefreshOperation.class, getClass().getClassLoader());
    _entityParser = (Binding<EntityDeliveryServiceParser>) linker.requestBinding("com.adobe.symposium2017.utils.EntityDeliveryServiceParser", EntityRefreshOperation.class, getClass().getClassLoader());
    // The parent is requested by its members key, so the fields Operation declares are injected on
    // the same object once this class's fields are set.
    supertype = (Binding<Operation>) linker.requestBinding("members/com.adobe.symposium2017.operation.Operation", EntityRefreshOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding goes into the members-injection set and none into getBindings, because no
    // constructor parameters are injected.
    injectMembersBindings.add(_httpUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_loggingService);
    injectMembersBindings.add(_versionedMimeTypes);
    injectMembersBindings.add(_entitlementHelper);
    injectMembersBindings.add(_entityParser);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(EntityRefreshOperation object) {
    // Each field takes its value from its own binding. The supertype call comes last, so one call
    // fully injects the object from this class up to Operation.
    object._httpUtils = _httpUtils.get();
    object._settingsService = _settingsService.get();
    object._entityFactory = _entityFactory.get();
    object._loggingService = _loggingService.get();
    object._versionedMimeTypes = _versionedMimeTypes.get();
    object._entitlementHelper = _entitlementHelper.get();
    object._entityParser = _entityParser.get();
    supertype.injectMembers(object);
  }

}
