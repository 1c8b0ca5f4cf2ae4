/*
 * Fills the injected fields of an existing RefreshEntitlementsOperation; its provide key is null,
 * so it never constructs instances itself. The linker first calls attach, which looks up bindings
 * for the entitlement and logging services and the members binding of the Operation superclass.
 * getDependencies lists those three for member injection. injectMembers then sets both service
 * fields and delegates to the Operation binding, so inherited fields are injected as well.
 */
package com.adobe.symposium2017.operation;

import com.adobe.symposium2017.entitlement.EntitlementService;
import com.adobe.symposium2017.logging.LoggingService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/** This is generated code. **/
public final class RefreshEntitlementsOperation$$InjectAdapter extends Binding<RefreshEntitlementsOperation>
    implements MembersInjector<RefreshEntitlementsOperation> {
  private Binding<EntitlementService> _entitlementService;
  private Binding<LoggingService> _loggingService;
  private Binding<Operation> operationBinding;

  public RefreshEntitlementsOperation$$InjectAdapter() {
    super(null, "members/com.adobe.symposium2017.operation.RefreshEntitlementsOperation", false, RefreshEntitlementsOperation.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.adobe.symposium2017.entitlement.EntitlementService", RefreshEntitlementsOperation.class, getClass().getClassLoader());
    _loggingService = (Binding<LoggingService>) linker.requestBinding("com.adobe.symposium2017.logging.LoggingService", RefreshEntitlementsOperation.class, getClass().getClassLoader());
    // Requested by members key with injections optional, so an Operation with no injectable fields
    // still links.
    operationBinding = (Binding<Operation>) linker.requestBinding("members/com.adobe.symposium2017.operation.Operation", RefreshEntitlementsOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_loggingService);
    injectMembersBindings.add(operationBinding);
  }

  @Override
  public void injectMembers(RefreshEntitlementsOperation object) {
    // Relies on attach having run; each binding field is null before that.
    object._entitlementService = _entitlementService.get();
    object._loggingService = _loggingService.get();
    operationBinding.injectMembers(object);
  }
}
