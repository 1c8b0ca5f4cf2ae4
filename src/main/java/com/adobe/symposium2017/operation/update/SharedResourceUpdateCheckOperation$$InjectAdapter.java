/*
 * Fills the two injected fields of SharedResourceUpdateCheckOperation, then the fields Operation
 * declares. attach requests bindings for the settings service, the entitlement helper and the
 * Operation members binding. getDependencies reports those three to the graph. injectMembers reads
 * a value from each field binding and then delegates to the Operation binding. attach has to run
 * first, since the bindings are null until then.
 */
package com.adobe.symposium2017.operation.update;

import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.entitlement.EntitlementHelper;
import com.adobe.symposium2017.operation.Operation;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class SharedResourceUpdateCheckOperation$$InjectAdapter extends Binding<SharedResourceUpdateCheckOperation> implements MembersInjector<SharedResourceUpdateCheckOperation> {
  private Binding<SettingsService> _settingsService;
  private Binding<EntitlementHelper> _entitlementHelper;
  private Binding<Operation> supertype;

  public SharedResourceUpdateCheckOperation$$InjectAdapter() {
    // Only a members key is given, so this adapter injects fields into an operation built
    // elsewhere; false marks it as not a singleton.
    super(null, "members/com.adobe.symposium2017.operation.update.SharedResourceUpdateCheckOperation", false, SharedResourceUpdateCheckOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.adobe.symposium2017.configuration.SettingsService", SharedResourceUpdateCheckOperation.class, getClass().getClassLoader());
    _entitlementHelper = (Binding<EntitlementHelper>) linker.requestBinding("com.adobe.symposium2017.entitlement.EntitlementHelper", SharedResourceUpdateCheckOperation.class, getClass().getClassLoader());
    supertype = (Binding<Operation>) linker.requestBinding("members/com.adobe.symposium2017.operation.Operation", SharedResourceUpdateCheckOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_entitlementHelper);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(SharedResourceUpdateCheckOperation object) {
    object._settingsService = _settingsService.get();
    object._entitlementHelper = _entitlementHelper.get();
    supertype.injectMembers(object);
  }
}
