/*
 * Wires dependencies into an EntityUpdateCheckOperation by field injection for Dagger 1. attach
 * looks up one binding for each injected field plus the members binding of Operation.
 * getDependencies reports those same seven bindings to the graph. injectMembers copies an instance
 * from each binding into the matching field, then hands the object to the Operation binding.
 * attach must run before injectMembers, since the binding fields stay null until then.
 */
package com.adobe.symposium2017.operation.update;

import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.entitlement.EntitlementHelper;
import com.adobe.symposium2017.model.factory.EntityFactory;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.VersionedEntityMimeTypes;
import com.adobe.symposium2017.utils.EntityDeliveryServiceParser;
import com.adobe.symposium2017.utils.HttpUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class EntityUpdateCheckOperation$$InjectAdapter extends Binding<EntityUpdateCheckOperation> implements MembersInjector<EntityUpdateCheckOperation> {
  private Binding<HttpUtils> _httpUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<EntityFactory> _entityFactory;
  private Binding<VersionedEntityMimeTypes> _versionedMimeTypes;
  private Binding<EntitlementHelper> _entitlementHelper;
  private Binding<EntityDeliveryServiceParser> _entityParser;
  /**
   * Members binding of the superclass, so the fields Operation declares are filled too; unlike the
   * six field bindings it injects into the object instead of yielding a value to assign.
   */
  private Binding<Operation> supertype;

  public EntityUpdateCheckOperation$$InjectAdapter() {
    // Only a members key is given and the provide key is null, so this adapter injects fields into
    // an operation built elsewhere rather than constructing one; false marks the binding as not a
    // singleton.
    super(null, "members/com.adobe.symposium2017.operation.update.EntityUpdateCheckOperation", false, EntityUpdateCheckOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each key is the fully qualified type name, resolved through this adapter's class loader,
    // with the operation class passed as the type that requires the binding.
    _httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.adobe.symposium2017.utils.HttpUtils", EntityUpdateCheckOperation.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.adobe.symposium2017.configuration.SettingsService", EntityUpdateCheckOperation.class, getClass().getClassLoader());
    _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.adobe.symposium2017.model.factory.EntityFactory", EntityUpdateCheckOperation.class, getClass().getClassLoader());
    _versionedMimeTypes = (Binding<VersionedEntityMimeTypes>) linker.requestBinding("com.adobe.symposium2017.operation.VersionedEntityMimeTypes", EntityUpdateCheckOperation.class, getClass().getClassLoader());
    _entitlementHelper = (Binding<EntitlementHelper>) linker.requestBinding("com.adobe.symposium2017.entitlement.EntitlementHelper", EntityUpdateCheckOperation.class, getClass().getClassLoader());
    _entityParser = (Binding<EntityDeliveryServiceParser>) linker.requestBinding("com.adobe.symposium2017.utils.EntityDeliveryServiceParser", EntityUpdateCheckOperation.class, getClass().getClassLoader());
    // The members/ prefix asks for the binding that injects Operation's own fields rather than one
    // that provides an Operation instance.
    supertype = (Binding<Operation>) linker.requestBinding("members/com.adobe.symposium2017.operation.Operation", EntityUpdateCheckOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding goes into the members-injection set and none into the get set, so the graph
    // checks that all seven are linked before injection.
    injectMembersBindings.add(_httpUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_versionedMimeTypes);
    injectMembersBindings.add(_entitlementHelper);
    injectMembersBindings.add(_entityParser);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(EntityUpdateCheckOperation object) {
    // A value is read from each binding on every call, so whether instances are shared is up to
    // those bindings; the superclass fields are injected after this class's own.
    object._httpUtils = _httpUtils.get();
    object._settingsService = _settingsService.get();
    object._entityFactory = _entityFactory.get();
    object._versionedMimeTypes = _versionedMimeTypes.get();
    object._entitlementHelper = _entitlementHelper.get();
    object._entityParser = _entityParser.get();
    supertype.injectMembers(object);
  }
}
