/*
 * Dagger member-injection binding for RefreshProductIdsOperation. attach looks up bindings for the
 * settings, HTTP, logging, entity parser and entitlement services, plus the Operation supertype's
 * members binding, each by its fully qualified key. getDependencies reports all six bindings to
 * the graph as members-injection dependencies. injectMembers assigns the five service fields and
 * then delegates to the supertype. attach has to run first, because every binding field is null
 * before it does.
 */
package com.adobe.symposium2017.operation.download;

import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.entitlement.EntitlementHelper;
import com.adobe.symposium2017.logging.LoggingService;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.utils.EntityDeliveryServiceParser;
import com.adobe.symposium2017.utils.HttpUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class RefreshProductIdsOperation$$InjectAdapter extends Binding<RefreshProductIdsOperation> implements MembersInjector<RefreshProductIdsOperation> {
  private Binding<EntitlementHelper> _entitlementHelper;
  private Binding<EntityDeliveryServiceParser> _entityParser;
  private Binding<HttpUtils> _httpUtils;
  private Binding<LoggingService> _loggingService;
  private Binding<SettingsService> _settingsService;
  /**
   * Members binding of Operation, used to inject the fields declared in the superclass.
   */
  private Binding<Operation> supertype;

  public RefreshProductIdsOperation$$InjectAdapter() {
    // A null provide key with a members key means this binding injects fields into an existing
    // instance; the false flag means it is not a singleton.
    super(null, "members/com.adobe.symposium2017.operation.download.RefreshProductIdsOperation", false, RefreshProductIdsOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.adobe.symposium2017.configuration.SettingsService", RefreshProductIdsOperation.class, getClass().getClassLoader());
    _httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.adobe.symposium2017.utils.HttpUtils", RefreshProductIdsOperation.class, getClass().getClassLoader());
    _loggingService = (Binding<LoggingService>) linker.requestBinding("com.adobe.symposium2017.logging.LoggingService", RefreshProductIdsOperation.class, getClass().getClassLoader());
    _entityParser = (Binding<EntityDeliveryServiceParser>) linker.requestBinding("com.adobe.symposium2017.utils.EntityDeliveryServiceParser", RefreshProductIdsOperation.class, getClass().getClassLoader());
    _entitlementHelper = (Binding<EntitlementHelper>) linker.requestBinding("com.adobe.symposium2017.entitlement.EntitlementHelper", RefreshProductIdsOperation.class, getClass().getClassLoader());
    // Requested by the members key so Operation's own fields go through its binding rather than
    // being set here.
    supertype = (Binding<Operation>) linker.requestBinding("members/com.adobe.symposium2017.operation.Operation", RefreshProductIdsOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_httpUtils);
    injectMembersBindings.add(_loggingService);
    injectMembersBindings.add(_entityParser);
    injectMembersBindings.add(_entitlementHelper);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(RefreshProductIdsOperation object) {
    // Each get() asks the resolved binding for an instance, which is then written straight into
    // the package-visible field.
    object._settingsService = _settingsService.get();
    object._httpUtils = _httpUtils.get();
    object._loggingService = _loggingService.get();
    object._entityParser = _entityParser.get();
    object._entitlementHelper = _entitlementHelper.get();
    // The subclass's fields are filled first, and then the supertype binding fills the fields
    // declared in Operation.
    supertype.injectMembers(object);
  }
}
